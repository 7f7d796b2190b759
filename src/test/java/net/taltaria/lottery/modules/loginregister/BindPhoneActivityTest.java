/*
 * Binds a phone through BindPhoneActivity against ServerRule's server, reusing
 * BindActivityTest.sendCode. It checks that a wrong code is refused, that the bound phone works as
 * a login name, and that after the phone is changed again a forced re-login from MainActivity
 * still reaches the same account.
 */
package net.taltaria.lottery.modules.loginregister;

import static net.taltaria.server.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import net.taltaria.common.R;
import net.taltaria.ks.activity.MainActivity;
import net.taltaria.lottery.modules.loginregister.activity.BindPhoneActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    private static final String PHONE = "13522223333";

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void bindPhoneFromSettingsThenLogInWithIt() {
        rule.login("lucky88", "abc12345");
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        BindActivityTest.sendCode(rule, bind, PHONE);

        // Types a code that cannot be the one the server sent, so the server must refuse the bind.
        type(bind, R.id.et_yzm, "000000".equals(rule.server.smsCode(PHONE)) ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the server record without a phone.
        assertNull(rule.server.getStore().find("lucky88").phone);

        type(bind, R.id.et_yzm, rule.server.smsCode(PHONE));
        bind.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "手机绑定成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机绑定成功", shadowOf(done).getMessage().toString());
        assertEquals(PHONE, rule.server.getStore().find("lucky88").phone);
        // Success also updates the locally saved user, not just the server store.
        assertEquals(PHONE, LoginRegisterUtils.getUser(bind).getPhone());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(bind::isFinishing);

        // Logging in with the phone number resolves to the account that was bound.
        rule.login(PHONE, "abc12345");
        assertEquals("lucky88", LoginRegisterUtils.getUser(bind).getUsername());

        Activity change = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        BindActivityTest.sendCode(rule, change, "13544445555");
        type(change, R.id.et_yzm, rule.server.smsCode("13544445555"));
        change.findViewById(R.id.btn_submit).performClick();
        // The server updates the phone asynchronously, so the test waits for the new value there.
        ServerRule.idleUntil(() -> "13544445555".equals(rule.server.getStore().find("lucky88").phone));
        ServerRule.settle();
        // A past login day marks the saved login as stale. MainActivity is then opened on tab 4,
        // and the wait ends only when the login day is today again, which shows that a re-login
        // ran after the phone change and still found lucky88.
        PreferencesUtils.putString(change, "preference_login_day", "2000-01-01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTabSelected(4);
        ServerRule.idleUntil(() -> TimeUtils.isToday(PreferencesUtils.getString(main, "preference_login_day")));
        assertEquals("lucky88", LoginRegisterUtils.getUser(main).getUsername());
    }
}
