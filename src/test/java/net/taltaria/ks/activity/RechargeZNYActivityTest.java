/*
 * Drives the recharge screen under Robolectric against the ServerRule test server, with a user
 * logged in before each test. The first test stores the server's pay types in preferences, as the
 * app does at start, and then places orders. The first order ends in a dialog that opens an
 * external browser. After another pay type is checked, the next order starts
 * RechargeWebViewActivity with the order attached. Resuming the screen then polls the order status
 * until a failure dialog appears, and no coins are credited. The other tests cover which amount is
 * preselected, the stored-login fallback, request failures and the logged-out redirect.
 */
package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.time.Duration;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.Recharge;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 乐彩支付: the server's pay types and amounts, the order, the gateway page, the status polling. */
@RunWith(RobolectricTestRunner.class)
public class RechargeZNYActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        // Runs before every test, so LoginRegisterUtils.getUser(app) in open() finds a stored
        // user, and the third test's null "user" extra still has a login to fall back on.
        rule.login("lucky88", "abc12345");
    }

    /**
     * Passes the stored user as the "user" extra and runs setup(), which creates, starts and
     * resumes the activity, so its views exist when this returns.
     */
    private ActivityController<RechargeZNYActivity> open() {
        return Robolectric.buildActivity(RechargeZNYActivity.class,
                new Intent().putExtra("user", LoginRegisterUtils.getUser(app))).setup();
    }

    /**
     * Callers pass the latest alert dialog, so the title read here belongs to the dialog most
     * recently shown.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void orderGatewayAndPollingEndUnpaid() {
        // A one-element array lets the callback lambda set the flag that idleUntil polls.
        boolean[] loaded = {false};
        // as MainActivity caches them at start
        KSServerAPI.loadAllPaytype(app, (code, id, body) -> {
            // The raw response body is stored unchanged under the key that the later tests fill by
            // hand to control the pay types and amounts.
            PreferencesUtils.putString(app, "PREFERENCE_PAYTYPES", body);
            loaded[0] = true;
        });
        ServerRule.idleUntil(() -> loaded[0]);
        ActivityController<RechargeZNYActivity> controller = open();
        RechargeZNYActivity zny = controller.get();
        RadioGroup types = zny.findViewById(R.id.rg_type);
        Spinner amounts = zny.findViewById(R.id.sp_number);
        // With the server's list, the screen shows two pay-type radio buttons and preselects 50元,
        // unlike withThreeAmountsNoneIsPreselected, where the first amount shows.
        assertEquals(2, types.getChildCount());
        assertEquals("50元", amounts.getSelectedItem());

        // With the pay type checked at start, a successful order is answered by a dialog titled
        // 订单创建成功 rather than by starting a page.
        zny.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单创建成功", title(created));
        // The negative button sends the payment address to an external browser as an ACTION_VIEW
        // intent, and idling the main looper lets the click's posted work run before the intent is
        // read.
        created.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(zny).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://coins.lottery.example/pay/"));

        // RadioGroup.check takes a view id, so this selects the button whose id is 1. With that
        // type, the order opens the in-app gateway activity directly.
        types.check(1);
        zny.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> shadowOf(zny).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(zny).getNextStartedActivity();
        assertEquals(RechargeWebViewActivity.class.getName(), gateway.getComponent().getClassName());
        // The order travels as a Serializable Recharge, with a price of "50" for the selected 50元
        // and istype set to the pay type's key.
        Recharge order = (Recharge) gateway.getSerializableExtra("recharge");
        assertEquals("50", order.getPrice());
        assertEquals("wxpay", order.getIstype());

        // back from the gateway page: the status is polled until the screen gives up
        controller.pause().resume();
        // Each poll moves the main looper's clock on by one second so that the screen's delayed
        // status checks can fire. The loop ends when the latest alert is titled 充值失败, and because
        // nothing was paid, the user's coins stay at 0.
        ServerRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "充值失败".equals(title(ShadowAlertDialog.getLatestAlertDialog()));
        });
        assertEquals(0, rule.server.getStore().find("lucky88").coins);
    }

    @Test
    public void withThreeAmountsNoneIsPreselected() {
        // A single pay type with three amounts, in which case the spinner shows the first, 10元.
        PreferencesUtils.putString(app, "PREFERENCE_PAYTYPES",
                "[{\"name\":\"支付宝\",\"type\":\"get\",\"key\":\"alipay\",\"money\":[\"10元\",\"20元\",\"30元\"]}]");
        Spinner amounts = open().get().findViewById(R.id.sp_number);
        assertEquals("10元", amounts.getSelectedItem());
    }

    @Test
    public void takesTheStoredLoginAndEndsTheProgressWhenARequestFails() {
        PreferencesUtils.putString(app, "PREFERENCE_PAYTYPES",
                "[{\"name\":\"微信支付\",\"type\":\"wx\",\"key\":\"wxpay\",\"money\":[\"10元\",\"20元\",\"50元\",\"100元\"]}]");
        // A null user extra makes the screen take the stored login, whose name ends the account
        // text.
        ActivityController<RechargeZNYActivity> controller = Robolectric.buildActivity(RechargeZNYActivity.class,
                new Intent().putExtra("user", (Serializable) null)).setup();
        RechargeZNYActivity zny = controller.get();
        assertTrue(((TextView) zny.findViewById(R.id.tv_account)).getText().toString().endsWith("lucky88"));

        // With the server offline, the order request fails, the network error is toasted, and the
        // progress wheel is hidden again.
        rule.offline();
        zny.findViewById(R.id.bt_recharege).performClick();
        ServerRule.idleUntil(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, RechargeActivitiesTest.wheel(zny).getVisibility());

        rule.online();
        zny.findViewById(R.id.bt_recharege).performClick();
        // Back online, the order with the only stored pay type succeeds and starts a page. Reading
        // that intent consumes it.
        ServerRule.idleUntil(() -> shadowOf(zny).getNextStartedActivity() != null);
        // back from the gateway page with the status query failing: the polling dialog closes
        rule.offline();
        // Clearing toasts keeps the earlier network toast from satisfying the wait below.
        ShadowToast.reset();
        // Resuming shows the polling dialog at once. With the status query failing, the screen
        // toasts the error and closes that dialog.
        controller.pause().resume();
        Dialog polling = ShadowDialog.getLatestDialog();
        assertTrue(polling.isShowing());
        ServerRule.idleUntil(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(polling.isShowing());

        // After logout, the screen opened without extras finishes itself and starts LoginActivity.
        LoginRegisterUtils.Logout(app);
        RechargeZNYActivity loggedOut = Robolectric.buildActivity(RechargeZNYActivity.class).setup().get();
        assertTrue(loggedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
