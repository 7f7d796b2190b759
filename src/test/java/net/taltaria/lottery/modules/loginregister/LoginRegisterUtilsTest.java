/*
 * Writes JSON strings straight into the preference_login key and reads them back through
 * LoginRegisterUtils, so getUser, saveLoginPreference, Logout and needRealName are checked without
 * any server. The tests cover which stored replies count as logged in, that saving and then
 * logging out empties every login key including the invite code, and when real-name binding is
 * asked for.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login state every screen reads: LoginRegisterUtils over the stored preferences. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores the string as the saved login reply and returns what getUser makes of it.
     */
    private User loggedInUserFor(String storedReply) {
        PreferencesUtils.putString(context, "preference_login", storedReply);
        return LoginRegisterUtils.getUser(context);
    }

    @Test
    public void loggedInOnlyWithASuccessfulReplyWhoseUserHasUsernameAndPassword() {
        assertNull("nothing stored", LoginRegisterUtils.getUser(context));

        // Both "1" and "true" count as a successful status.
        User user = loggedInUserFor("{\"status\":\"1\",\"user\":{\"uid\":\"9\",\"username\":\"alice\",\"password\":\"tok\"}}");
        assertNotNull(user);
        assertEquals("9", user.getUid());
        assertEquals("alice", user.getUsername());

        // If the user object is absent, it is taken from the data field instead.
        user = loggedInUserFor("{\"status\":\"true\",\"data\":{\"uid\":\"10\",\"username\":\"bob\",\"password\":\"tok\"}}");
        assertNotNull("user taken from data when user is absent", user);
        assertEquals("10", user.getUid());

        // Each of these must give null rather than throw: a blank password, a missing username, a
        // failed status, no user, truncated JSON and an empty record.
        assertNull("blank password", loggedInUserFor("{\"status\":\"1\",\"user\":{\"uid\":\"9\",\"username\":\"alice\",\"password\":\" \"}}"));
        assertNull("no username", loggedInUserFor("{\"status\":\"1\",\"user\":{\"uid\":\"9\",\"password\":\"tok\"}}"));
        assertNull("failed reply", loggedInUserFor("{\"status\":\"-1\",\"msg\":\"x\",\"user\":{\"uid\":\"9\",\"username\":\"alice\",\"password\":\"tok\"}}"));
        assertNull("no user", loggedInUserFor("{\"status\":\"1\"}"));
        assertNull("broken record", loggedInUserFor("{\"status\":\"1\",\"user\":"));
        assertNull("logged out", loggedInUserFor(""));
    }

    @Test
    public void savedLoginHoldsForTodayAndLogoutClearsEveryKey() {
        LoginBaseModel reply = GsonUtils.fromJson(
                "{\"status\":\"1\",\"user\":{\"uid\":\"9\",\"username\":\"alice\",\"password\":\"tok\"}}", LoginBaseModel.class);
        // The typed user has only a phone and a password, which is what saveLoginPreference stores
        // as the input user.
        User typed = GsonUtils.fromJson("{\"phone\":\"13800000000\",\"password\":\"secret12\"}", User.class);
        // The invite code is set beforehand so the test can check that Logout clears it too.
        PreferencesUtils.putString(context, "preference_invitedcode", "INV1");

        LoginRegisterUtils.saveLoginPreference(reply, typed, context);

        assertEquals("alice", LoginRegisterUtils.getUser(context).getUsername());
        assertEquals("secret12", LoginRegisterUtils.getInputUser(context).getPassword());
        // Saving also stamps today as the login day. Other tests set that day to the past to force
        // a re-login.
        assertTrue(TimeUtils.isToday(PreferencesUtils.getString(context, "preference_login_day")));

        LoginRegisterUtils.Logout(context);

        assertNull(LoginRegisterUtils.getUser(context));
        assertNull(LoginRegisterUtils.getInputUser(context));
        assertEquals("", PreferencesUtils.getString(context, "preference_login"));
        assertEquals("", PreferencesUtils.getString(context, "preference_user"));
        assertEquals("", PreferencesUtils.getString(context, "preference_login_day"));
        assertEquals("", PreferencesUtils.getString(context, "preference_invitedcode"));
    }

    @Test
    public void realNameIsAskedForUntilBoundOrSkipped() {
        // needsPhone leaves the outer brace open, so each case appends fields to the top level of
        // the reply and then closes it.
        String needsPhone = "{\"status\":\"1\",\"bindpower\":\"1\",\"mbpower\":\"1\",\"user\":{\"uid\":\"9\",\"username\":\"alice\",\"password\":\"tok\"}";
        PreferencesUtils.putString(context, "preference_login", needsPhone + "}");
        LoginBaseModel model = LoginRegisterUtils.needRealName(context);
        assertNotNull(model);
        // With both powers set to 1 and no phone, a model is returned and it reports that a phone
        // must be bound.
        assertTrue(model.needBindPhone());

        PreferencesUtils.putString(context, "preference_login", needsPhone + ",\"phone\":\"13800000000\"}");
        assertNull("phone bound", LoginRegisterUtils.needRealName(context));

        // skiptime is in seconds. A skip 60 s ago with 3600 s to live is still running, while one
        // 7200 s ago has run out.
        long nowSeconds = System.currentTimeMillis() / 1000;
        PreferencesUtils.putString(context, "preference_login", needsPhone
                + ",\"skiptime\":\"" + (nowSeconds - 60) + "\",\"skiplivetime\":\"3600\"}");
        assertNull("server skip still running", LoginRegisterUtils.needRealName(context));

        PreferencesUtils.putString(context, "preference_login", needsPhone
                + ",\"skiptime\":\"" + (nowSeconds - 7200) + "\",\"skiplivetime\":\"3600\"}");
        assertNotNull("server skip over", LoginRegisterUtils.needRealName(context));

        // The local skip key holds a millisecond time. A skip one second ago suppresses the
        // request even though the server's skip has expired.
        PreferencesUtils.putLong(context, "preference_skip_realname_hours", System.currentTimeMillis() - 1000);
        assertNull("skipped a moment ago", LoginRegisterUtils.needRealName(context));
    }
}
