/*
 * Checks how the saved login ends or renews. Confirming logout in MoreActivity clears the reply,
 * the typed credentials and the login day. Resuming a screen on a new day logs in again silently:
 * it picks up fresh server values, or drops the login when the stored password no longer matches.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import net.taltaria.common.R;
import net.taltaria.ks.activity.MoreActivity;

import net.taltaria.lottery.modules.loginregister.activity.ModifyPasswordActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutAndDailyLoginTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void logoutClearsTheState() {
        rule.login("lucky88", "abc12345");
        Activity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ServerRule.settle();
        screen.findViewById(R.id.bt_logout).performClick();
        // The logout dialog confirms through its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.settle();
        assertNull(LoginRegisterUtils.getUser(screen));
        assertNull(LoginRegisterUtils.getInputUser(screen));
        assertEquals("", PreferencesUtils.getString(screen, "preference_login_day"));
    }

    @Test
    public void onResumeOfANewDayLogsInAgainSilently() {
        Store.User user = rule.login("lucky88", "abc12345");
        // The coins are credited after login, so the saved reply still shows 0 until a new login
        // fetches it.
        rule.server.creditCoins(user.uid, 5);
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        Activity screen = controller.get();
        ServerRule.settle();
        assertEquals("0", LoginRegisterUtils.getUser(screen).getLebi());

        // A past login day makes onResume log in again. Once the day reads today, the new reply
        // carries the 5 coins.
        PreferencesUtils.putString(screen, "preference_login_day", "2000-01-01");
        controller.pause().resume();
        ServerRule.idleUntil(() -> TimeUtils.isToday(PreferencesUtils.getString(screen, "preference_login_day")));
        assertEquals("5", LoginRegisterUtils.getUser(screen).getLebi());

        // Changing the password on the server makes the silent re-login fail, which clears both
        // the reply and the typed credentials.
        user.password = "changed1";
        PreferencesUtils.putString(screen, "preference_login_day", "2000-01-01");
        controller.pause().resume();
        ServerRule.idleUntil(() -> LoginRegisterUtils.getUser(screen) == null);
        assertNull(LoginRegisterUtils.getInputUser(screen));
    }
}
