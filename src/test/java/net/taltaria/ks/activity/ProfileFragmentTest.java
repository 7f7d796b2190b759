package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.ProfileFragment;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTID", "jlk3");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTNAME", "吉林快三");
    }

    private static View profile(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheLoginEntryLoggedInTheServersAccount() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerRule.settle();
        assertEquals(View.VISIBLE, profile(main).findViewById(R.id.tv_login).getVisibility());

        Store.User user = rule.login("profiler", "abc12345");
        rule.server.creditCoins(user.uid, 12);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainActivity) main).setTabSelected(4);
        View view = profile(main);
        ServerRule.idleUntil(() -> text(view, R.id.iv_user_lebi).equals("乐币：12"));
        assertEquals("profiler", text(view, R.id.iv_user_name));
        assertEquals("用户编号(UID)：" + user.uid, text(view, R.id.iv_user_id));
    }
}
