/*
 * Exercises LoginActivity against ServerRule's server. A good login saves the reply and the typed
 * credentials and finishes with RESULT_OK and no data. A wrong password or an empty field keeps
 * the screen open with nothing saved. A fragment that starts login through gotoLogin hears the
 * outcome on its LoginListener once the host activity receives the result.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.fragment.LotteryListFragment;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void loginSavesTheStateAndFinishesWithoutData() {
        rule.server.getStore().addUser("lucky88", "abc12345");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("lucky88");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        ServerRule.idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
        // There is no result Intent: callers learn the outcome from the result code and read the
        // user from the saved state.
        assertNull(org.robolectric.Shadows.shadowOf(login).getResultIntent());
        assertEquals("lucky88", LoginRegisterUtils.getUser(login).getUsername());
        // getInputUser keeps the password as typed, apart from the server reply that getUser
        // reads.
        assertEquals("abc12345", LoginRegisterUtils.getInputUser(login).getPassword());
    }

    @Test
    public void aFragmentsListenerHearsHowLoginEnded() {
        rule.server.getStore().addUser("lucky88", "abc12345");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotteryListFragment fragment = new LotteryListFragment();
        // commitNow attaches the fragment at once, so gotoLogin can start an activity from it
        // straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final List<String> heard = new ArrayList<String>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onLoginSuccess(User user) {
                heard.add(user.getUsername());
            }

            @Override
            public void onLoginFailed(String msg) {
                heard.add(msg);
            }
        };

        // The login screen is never run on this path: a cancelled result delivered to the host
        // reaches the fragment, which reports it to onLoginFailed with 登录失败.
        fragment.gotoLogin(listener);
        Intent cancelled = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        org.robolectric.Shadows.shadowOf(host).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("登录失败"), heard);

        fragment.gotoLogin(listener);
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        // The Intent the fragment started builds the real LoginActivity. Its actual result code is
        // then fed back to the host, so the listener adds the username after the earlier failure.
        Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("lucky88");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        ServerRule.idleUntil(login::isFinishing);
        org.robolectric.Shadows.shadowOf(host).receiveResult(started, org.robolectric.Shadows.shadowOf(login).getResultCode(), null);
        assertEquals(Arrays.asList("登录失败", "lucky88"), heard);
    }

    @Test
    public void wrongPasswordOrEmptyFieldStays() {
        rule.server.getStore().addUser("lucky88", "abc12345");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        login.findViewById(R.id.btn_login).performClick();
        // An empty username is refused on the field, with no request sent.
        assertTrue(name.getError() != null);

        name.setText("lucky88");
        password.setText("wrong123");
        login.findViewById(R.id.btn_login).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed login leaves no saved user.
        assertNull(LoginRegisterUtils.getUser(login));
    }
}
