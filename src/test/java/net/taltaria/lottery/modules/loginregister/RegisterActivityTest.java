/*
 * Walks RegisterActivity against ServerRule's server through sending an SMS code, the resend
 * countdown, registering with an invite code, the terms and scan buttons, and the rules that
 * refuse a registration. open() starts the screen with an apiType extra. sendCode types a phone
 * and waits for the reply toast, and fillAndSubmit completes the form and taps register.
 * promotionCounts reads PromotionActivity for whoever is logged in, to see the invite reward on
 * both sides.
 */
package net.taltaria.lottery.modules.loginregister;

import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;

import net.taltaria.common.R;
import net.taltaria.ks.activity.PromotionActivity;
import net.taltaria.lottery.modules.loginregister.activity.RegisterActivity;
import net.taltaria.lottery.modules.loginregister.activity.WebViewActivity;
import net.taltaria.lottery.widget.zxing.ScanActivity;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13912345678";

    @Rule
    public final ServerRule rule = new ServerRule();

    private Activity open() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("apiType", "K3ZS_AND")).setup().get();
        // The screen's startup work is settled before a test touches it.
        ServerRule.settle();
        return register;
    }

    private void sendCode(Activity register, String phone) {
        // On this screen the phone is typed into the et_name field.
        EditText et_phone = register.findViewById(R.id.et_name);
        et_phone.setText(phone);
        shadowOf(register).setCurrentFocus(et_phone);
        register.findViewById(R.id.bt_yzm).performClick();
        // A sent code and a refused phone both end in a toast, so this wait covers either outcome.
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    private void fillAndSubmit(Activity register, String code, String password) {
        ((EditText) register.findViewById(R.id.et_sj_yzm)).setText(code);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.cB_daogouxieyi)).setChecked(true);
        register.findViewById(R.id.button_registration).performClick();
    }

    @Test
    public void registerWithTheSmsCodeLogsInUnderTheRandomName() {
        // The inviter's uid serves as the invite code.
        Store.User inviter = rule.server.getStore().addUser("inviter1", "abc12345");
        Activity register = open();
        Button bt_yzm = register.findViewById(R.id.bt_yzm);
        sendCode(register, PHONE);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The resend button counts down: it is still counting at 170 s and back to its default
        // label at 181 s, so the countdown ends between those two times.
        assertTrue(bt_yzm.getText().toString().trim().startsWith("重新发送("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertTrue(bt_yzm.getText().toString().trim().startsWith("重新发送("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("获取验证码", bt_yzm.getText().toString().trim());

        ((EditText) register.findViewById(R.id.et_invitedcode)).setText(inviter.uid);
        fillAndSubmit(register, rule.server.smsCode(PHONE), "lucky2024");
        ServerRule.idleUntil(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Store.User user = rule.server.getStore().find(PHONE);
        // The new account is found by its phone and carries a generated name of k3 followed by six
        // digits.
        assertTrue(user.username.matches("k3\\d{6}"));
        assertEquals("lucky2024", user.password);
        assertEquals(user.username, LoginRegisterUtils.getUser(register).getUsername());
        assertEquals(PHONE, LoginRegisterUtils.getInputUser(register).getPhone());
        assertEquals("registered with an invite code: one free pick", "0 1 1", promotionCounts());
        // promotionCounts reads the logged-in account, so logging in as the inviter switches whose
        // counts are shown.
        rule.login("inviter1", "abc12345");
        assertEquals("one user invited: one free pick", "1 1 1", promotionCounts());
    }

    /** 有奖推广's counts: users invited, free picks in all, free picks left. */
    private static String promotionCounts() {
        Activity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // Lets the screen's request finish before its counts are read.
        ServerRule.settle();
        return text(promotion, R.id.tv_share_times) + " " + text(promotion, R.id.tv_service_times) + " "
                + text(promotion, R.id.tv_reminder_times);
    }

    @Test
    public void termsPageAndInviteScan() throws Exception {
        Activity register = open();
        register.findViewById(R.id.TV_daigouxieyi).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/user_terms.html", terms.getStringExtra("url"));
        // The terms page is a bundled asset, and the test checks that the asset actually exists.
        assertNotNull(register.getAssets().open("user_terms.html"));

        register.findViewById(R.id.ib_scan).performClick();
        Intent scan = shadowOf(register).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is a link. The screen keeps only the trailing code, AB12CD here, and
        // locks the field against editing.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "https://h5.forum.example/invite/AB12CD"));
        EditText invite = register.findViewById(R.id.et_invitedcode);
        assertEquals("AB12CD", invite.getText().toString());
        assertFalse(invite.isEnabled());
    }

    @Test
    public void passwordRuleWrongCodeAndTakenPhoneAreRefused() {
        // An existing account already holds this phone, so sending a code to it is refused.
        rule.server.getStore().addUser("taken1", "abc12345").phone = "13800000000";
        Activity register = open();
        sendCode(register, "13800000000");
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
        // No countdown starts after a refusal.
        assertEquals("获取验证码", ((Button) register.findViewById(R.id.bt_yzm)).getText().toString().trim());

        ShadowToast.reset();
        sendCode(register, PHONE);
        EditText password = register.findViewById(R.id.et_password);
        // Both password rules are caught on the field before any request. The real code is typed,
        // so only the password is at fault.
        fillAndSubmit(register, rule.server.smsCode(PHONE), "12345678");
        assertEquals("密码不能只为数字", password.getError().toString());
        fillAndSubmit(register, rule.server.smsCode(PHONE), "abc123");
        assertEquals("密码长度必须大于8位", password.getError().toString());

        ShadowToast.reset();
        // A code that cannot match: 111111 if the server sent 000000, and otherwise 000000.
        fillAndSubmit(register, "000000".equals(rule.server.smsCode(PHONE)) ? "111111" : "000000", "lucky2024");
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // A refused code creates no account for the phone.
        assertEquals(null, rule.server.getStore().find(PHONE));
    }
}
