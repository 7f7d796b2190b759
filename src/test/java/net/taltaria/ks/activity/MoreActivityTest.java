/*
 * Drives the settings screen on Robolectric against the rule's server, clicking its rows and
 * reading the toasts, dialogs and started intents they leave behind. One test takes the version
 * check through three outcomes: already current, a failed download and a finished download. It
 * then opens the share panel. The other test logs in, follows each account row and the about and
 * pay rows, and confirms logout. ServerRule.idleUntil polls because server replies arrive
 * asynchronously, and ShadowAlertDialog keeps the latest dialog across calls, so it is reset
 * before waiting for a new one.
 */
package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;

import net.taltaria.ks.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.BindPhoneActivity;
import net.taltaria.lottery.modules.loginregister.activity.ModifyPasswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.ModifyUsernameActivity;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置: version check, share, account screens, about, other pay methods, logout. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Clicks the row and returns the class of the activity it started. getNextStartedActivity
     * hands out started intents in order, so each call reads the one intent this row's click
     * added.
     */
    private static String next(MoreActivity more, int row) {
        more.findViewById(row).performClick();
        return shadowOf(more).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void versionCheckBothWaysAndShare() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_check_version).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("恭喜您，您当前的版本已经是最新！", ShadowToast.getTextOfLatestToast());

        // Raising the server's version to 2 makes the next check find a newer build, so it shows
        // the update dialog instead of the up-to-date toast.
        rule.server.setAppVersion(2, false);
        more.findViewById(R.id.rl_check_version).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("版本更新:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Going offline before the positive button is pressed makes the download fail, which shows
        // only through the failure toast.
        rule.offline();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        rule.online();
        // Without this reset the wait below would pass at once on the dialog left by the previous
        // check.
        ShadowAlertDialog.reset();
        more.findViewById(R.id.rl_check_version).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        ServerRule.idleUntil(() -> (install[0] = shadowOf(more).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data URI names the downloaded file, which must not be empty.
        assertTrue(new File(install[0].getData().getPath()).length() > 0);

        more.findViewById(R.id.rl_share).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(panel).getTitle().toString());
        assertEquals(5, panel.getListView().getAdapter().getCount());
    }

    @Test
    public void pagesAccountScreensAndLogout() {
        // With a login the button reads as logout and the account rows are shown, so the second
        // half can check that logout hides them again.
        rule.login("lucky88", "abc12345");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Button logout = more.findViewById(R.id.bt_logout);
        assertEquals("退出登录", logout.getText().toString());
        assertEquals(BindPhoneActivity.class.getName(), next(more, R.id.rl_bindmobile));
        assertEquals(ModifyPasswordActivity.class.getName(), next(more, R.id.rl_modifypwd));
        assertEquals(ModifyUsernameActivity.class.getName(), next(more, R.id.rl_edituname));
        more.findViewById(R.id.rl_about_us).performClick();
        Intent about = shadowOf(more).getNextStartedActivity();
        assertEquals("extra_aboutus", about.getStringExtra("key"));
        LocalHtmlActivity page = Robolectric.buildActivity(LocalHtmlActivity.class, about).setup().get();
        assertEquals("关于我们", ((android.widget.TextView) page.findViewById(R.id.tv_title)).getText().toString());
        more.findViewById(R.id.rl_pay_type).performClick();
        assertEquals("其他支付方式", shadowOf(more).getNextStartedActivity().getStringExtra("title"));

        logout.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录吗？", shadowOf(confirm).getMessage().toString());
        // Here the negative button is the one that confirms logout. Idling the main looper lets
        // the logout finish before the checks.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LoginRegisterUtils.getUser(more));
        assertEquals("登 录", logout.getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.rl_modifypwd).getVisibility());
        assertTrue(more.findViewById(R.id.rl_bindmobile).getVisibility() == View.GONE);
    }
}
