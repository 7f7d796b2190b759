/*
 * Drives BindActivity with Robolectric against ServerRule's in-process server, which each test
 * uses to create or log in the account and to read back SMS codes and stored user fields. open()
 * flags the account so the login reply asks for binding and hands needRealName's model to the
 * screen as the LoginBaseModel extra. sendCode and bindAndWaitForSuccess are the shared steps the
 * tests chain, and BindPhoneActivityTest reuses sendCode. Every wait goes through
 * ServerRule.idleUntil on a server or UI condition, because replies arrive asynchronously.
 */
package net.taltaria.lottery.modules.loginregister;

import static net.taltaria.server.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.BindActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

    private static final String PHONE = "13611112222";

    @Rule
    public final ServerRule rule = new ServerRule();

    /** Logs in an account the server asks to bind; opens BindActivity as ProfileFragment does. */
    private Activity open() {
        // Setting bindRequired on the stored user is what makes the login reply ask for binding.
        // The assertion after login confirms needRealName returns a model before the screen is
        // opened with it.
        Store.User user = rule.server.getStore().addUser("lucky88", "abc12345");
        user.bindRequired = true;
        rule.login("lucky88", "abc12345");
        assertNotNull(LoginRegisterUtils.needRealName(RuntimeEnvironment.getApplication()));
        return Robolectric.buildActivity(BindActivity.class, new Intent().putExtra("LoginBaseModel",
                LoginRegisterUtils.needRealName(RuntimeEnvironment.getApplication()))).setup().get();
    }

    /** Types the phone, taps 发送验证码 and waits until the server has sent the code and the screen has settled. */
    static void sendCode(ServerRule rule, Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.btn_sendcode).performClick();
        // The server records the code per phone, so a non-null code means the request went
        // through. settle then runs the screen's pending work, so later steps start from a quiet
        // screen.
        ServerRule.idleUntil(() -> rule.server.smsCode(phone) != null);
        ServerRule.settle();
    }

    /** Sends a code, fills every row with valid values, submits and waits for 实名认证成功. */
    private void bindAndWaitForSuccess(Activity bind) {
        sendCode(rule, bind, PHONE);
        // The server's own code is typed, so only the bind itself is under test.
        type(bind, R.id.et_yzm, rule.server.smsCode(PHONE));
        type(bind, R.id.et_name, "张三");
        type(bind, R.id.et_ID, "11010519491231002X");
        bind.findViewById(R.id.btn_submit).performClick();
        // The wait checks the message, not just that an alert exists, so it cannot end on some
        // other alert.
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "实名认证成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void bindPhoneAndRealName() {
        Activity bind = open();
        bindAndWaitForSuccess(bind);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证成功", shadowOf(done).getMessage().toString());

        Store.User user = rule.server.getStore().find("lucky88");
        assertEquals(PHONE, user.phone);
        assertEquals("张三", user.realname);
        assertEquals("11010519491231002X", user.idcard);
        // getInputUser holds the typed credentials, so a successful bind also writes the phone
        // into the local record.
        assertEquals(PHONE, LoginRegisterUtils.getInputUser(bind).getPhone());
        // This is waited for rather than asserted, because the refreshed login state lands after
        // the success alert.
        ServerRule.idleUntil(() -> LoginRegisterUtils.needRealName(bind) == null);

        // Only confirming the alert finishes the screen, and it hands RESULT_OK back to the
        // caller.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    @Test
    public void skipHoldsOffTheBindingAndAFailedSkipStays() {
        Activity bind = open();
        View skip = bind.findViewById(R.id.btn_skip);
        // No field takes focus when the screen opens.
        assertNull(bind.getCurrentFocus());
        assertEquals(View.VISIBLE, skip.getVisibility());

        // With the server offline the skip request fails. The screen shows the error toast,
        // dismisses its progress dialog and stays open. online() is restored before the assertions
        // so that later requests reach the server.
        rule.offline();
        skip.performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        rule.online();
        assertEquals("跳过出错", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(bind.isFinishing());

        // Zero in this key means no local skip is recorded, so the next skip is stored fresh.
        PreferencesUtils.putLong(bind, "preference_skip_realname_hours", 0);
        skip.performClick();
        ServerRule.idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // A successful skip is recorded on the server as a non-zero skiptime.
        assertTrue(rule.server.getStore().find("lucky88").skiptime > 0);
        // With the local record zeroed again, needRealName can only turn null through the server's
        // skiptime in the refreshed login reply.
        PreferencesUtils.putLong(bind, "preference_skip_realname_hours", 0);
        ServerRule.idleUntil(() -> LoginRegisterUtils.needRealName(bind) == null);
    }

    @Test
    public void withoutTheModelEveryRowIsAskedAndSent() {
        // No bindRequired and no model extra: with nothing to say which rows are needed, the
        // screen asks for all of them.
        rule.login("lucky88", "abc12345");
        Activity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        bind.findViewById(R.id.btn_submit).performClick();
        // An empty form is refused on the phone field before any request is sent.
        assertEquals("手机号不能为空", ((EditText) bind.findViewById(R.id.et_phone)).getError().toString());

        bindAndWaitForSuccess(bind);
        assertEquals(PHONE, rule.server.getStore().find("lucky88").phone);
        assertEquals("张三", rule.server.getStore().find("lucky88").realname);
    }

    @Test
    public void wrongCodeAndNameRuleAreRefusedAndTheDialogGoes() {
        Activity bind = open();
        sendCode(rule, bind, PHONE);
        // Picks a code that cannot match: if the server sent 000000, 111111 is typed, and
        // otherwise 000000.
        type(bind, R.id.et_yzm, "000000".equals(rule.server.smsCode(PHONE)) ? "111111" : "000000");
        type(bind, R.id.et_name, "张");
        type(bind, R.id.et_ID, "11010519491231002X");
        bind.findViewById(R.id.btn_submit).performClick();
        // A one-character name fails the 2-4 character rule locally, as a field error.
        assertEquals("真实姓名长度2-4个汉字", ((EditText) bind.findViewById(R.id.et_name)).getError().toString());

        type(bind, R.id.et_name, "张三");
        // Resetting first means the wait below can end only on this submit's toast.
        ShadowToast.reset();
        bind.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The server refused the bind, so no real name is stored.
        assertNull(rule.server.getStore().find("lucky88").realname);

        // bound on the server, but no typed credentials kept: the screen stops, without leaving the dialog up
        PreferencesUtils.putString(bind, "preference_user", "");
        sendCode(rule, bind, PHONE);
        type(bind, R.id.et_yzm, rule.server.smsCode(PHONE));
        bind.findViewById(R.id.btn_submit).performClick();
        // The progress dialog is captured right after the tap, so the later check tests the same
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        ServerRule.idleUntil(() -> rule.server.getStore().find("lucky88").realname != null);
        ServerRule.settle();
        // Once the server has stored the real name and the screen has settled, that dialog must be
        // gone.
        assertFalse(progress.isShowing());
    }
}
