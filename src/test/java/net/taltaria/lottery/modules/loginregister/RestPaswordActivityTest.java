/*
 * Drives the forgot-password flow in Robolectric against the in-process server that ServerRule
 * provides. On the login screen the forget link looks the typed account up, sends an SMS code and
 * starts the reset screen, where a code and a new password are submitted. forgot() and submit()
 * are the shared steps. forgot() keeps the started intent in resetIntent so a test can later hand
 * the reset result back to the login activity. The first test covers resending, a successful reset
 * and the login screen closing; the second covers an unknown account, the letters-only password
 * rule and a wrong code.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.RestPaswordActivity;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestPaswordActivityTest {

    private static final String PHONE = "13700001111";

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Overwritten by every forgot() call; null when the lookup started no activity.
     */
    private Intent resetIntent;

    /** From the login screen: 忘记密码 finds the account and sends the code; returns the reset screen. */
    private Activity forgot(Activity login, String input) {
        ((EditText) login.findViewById(R.id.et_username)).setText(input);
        login.findViewById(R.id.tv_forget).performClick();
        // The lookup is asynchronous, and both outcomes show a toast, so the first toast marks the
        // reply as handled whether or not the account exists.
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        resetIntent = shadowOf(login).getNextStartedActivity();
        Intent reset = resetIntent;
        // Returns null when no reset screen was started, which the second test asserts for an
        // unknown account.
        return reset == null ? null : Robolectric.buildActivity(RestPaswordActivity.class, reset).setup().get();
    }

    private void submit(Activity reset, String code, String password) {
        EditText et_yzm = reset.findViewById(R.id.et_yzm);
        et_yzm.setText(code);
        shadowOf(reset).setCurrentFocus(et_yzm);
        ((EditText) reset.findViewById(R.id.et_cz_password)).setText(password);
        // The letters-only password check is asserted right after this click without idling, so it
        // runs before any request is sent.
        reset.findViewById(R.id.bt_ljzh).performClick();
    }

    @Test
    public void forgotPasswordSendsTheCodeAndTheResetLogsIn() {
        Store.User user = rule.server.getStore().addUser("lucky88", "old12345");
        user.phone = PHONE;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity reset = forgot(login, "lucky88");
        assertEquals(PHONE, ((TextView) reset.findViewById(R.id.tv_tel_number)).getText().toString());
        // Keeps the code from the first send so the resend below can be shown to replace it.
        String first = rule.server.smsCode(PHONE);

        // Clears the toast from forgot() so the wait below sees only the resend's own toast.
        ShadowToast.reset();
        reset.findViewById(R.id.button_retry).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertNotEquals(first, rule.server.smsCode(PHONE));

        submit(reset, rule.server.smsCode(PHONE), "new12345");
        // The reset screen finishes only after the server accepts the code, so finishing is the
        // sign the request completed.
        ServerRule.idleUntil(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("new12345", user.password);
        // A successful reset also stores the user and the typed credentials through
        // LoginRegisterUtils, read back here from the reset activity.
        assertEquals("lucky88", LoginRegisterUtils.getUser(reset).getUsername());
        assertEquals("new12345", LoginRegisterUtils.getInputUser(reset).getPassword());

        // Hands RESULT_OK back to the login screen through the saved intent; login then finishes
        // without setting a result intent of its own.
        shadowOf(login).receiveResult(resetIntent, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getResultIntent());
    }

    @Test
    public void unknownAccountWrongCodeAndPasswordRuleAreRefused() {
        rule.server.getStore().addUser("lucky88", "old12345").phone = PHONE;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(forgot(login, "nobody"));
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The phone number also finds the account, so the reset screen opens this time.
        Activity reset = forgot(login, PHONE);
        EditText password = reset.findViewById(R.id.et_cz_password);
        submit(reset, rule.server.smsCode(PHONE), "abcdefgh");
        assertEquals("密码不能只为字母", password.getError().toString());

        ShadowToast.reset();
        // Picks a code that cannot match the real one: 111111 when the server's code is 000000,
        // otherwise 000000.
        submit(reset, "000000".equals(rule.server.smsCode(PHONE)) ? "111111" : "000000", "new12345");
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        // The refused code leaves the stored password unchanged.
        assertEquals("old12345", rule.server.getStore().find(PHONE).password);
    }
}
