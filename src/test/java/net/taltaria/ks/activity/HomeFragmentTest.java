/*
 * Tests the tool tiles on the home tab of MainActivity and the tiles of AppsActivity, checking
 * each click by the intent it starts. The first test shows that the lottery switch opens the
 * picker and that the plan tile sends a logged-out user to login, while the promotion tile opens
 * without login. It then shows that after a login result every tool tile opens its own screen. The
 * second test checks that the forum tile passes the app's from value, that each link tile starts a
 * view intent for its address, and that the image tile shows an enlarged-picture dialog.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.HomeFragment;
import net.taltaria.lottery.modules.bbs.activity.BBSHomeActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        // The lottery is chosen before MainActivity is built, so the screens start with a current
        // lottery and its name.
        chooseLottery("jlk3", "吉林快三");
    }

    private static View home(FragmentActivity main) {
        // Finds the HomeFragment attached to MainActivity and returns its root view, which holds
        // the tiles.
        return fragment(main.getSupportFragmentManager(), HomeFragment.class).getView();
    }

    /**
     * Clicks a tile and returns the class name of the activity it started. getNextStartedActivity
     * takes the oldest queued intent, so no older intent may still be waiting.
     */
    private static String opened(FragmentActivity main, View home, int id) {
        home.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void theToolsOpenTheirScreensBehindLogin() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents started during setup, so the reads that follow see only the intents
        // the clicks start.
        shadowOf(main).clearNextStartedActivities();
        View home = home(main);
        home.findViewById(R.id.bt_switch).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(LotListActivity.class.getName(), pick.getComponent().getClassName());
        // The switch tile opens the picker with type 0.
        assertEquals(0, pick.getIntExtra("type", -1));
        // While logged out, form1 opens LoginActivity instead of its own screen.
        home.findViewById(R.id.form1).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PromotionActivity.class.getName(), opened(main, home, R.id.form2));

        Store.User user = rule.login("tooler", "abc12345");
        // Feeding RESULT_OK back for the login intent makes the screen react to the new session.
        // Settling then lets the push registration reach the server, which records the device os
        // on the user.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        ServerRule.settle();
        assertEquals("the push registration is kept for the user", "android", user.device.get("device_os"));
        // After login, form1 reaches PlanActivity, and the other tiles open their screens
        // directly.
        assertEquals(PlanActivity.class.getName(), opened(main, home, R.id.form1));
        assertEquals(RemindListActivity.class.getName(), opened(main, home, R.id.form3));
        assertEquals(ExpertActivity.class.getName(), opened(main, home, R.id.form4));
        assertEquals(AppsActivity.class.getName(), opened(main, home, R.id.form5));
    }

    @Test
    public void appsTilesOpenTheForumTheirLinksAndEnlargedImages() {
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        apps.findViewById(R.id.ll_bbs).performClick();
        Intent bbs = shadowOf(apps).getNextStartedActivity();
        assertEquals(BBSHomeActivity.class.getName(), bbs.getComponent().getClassName());
        // The forum screen receives the same from value that LoginRegisterUtils gives for this
        // app.
        assertEquals(LoginRegisterUtils.getFrom(apps), bbs.getStringExtra("from"));
        // tiles and links are parallel arrays: tile i must open links[i], so both arrays must
        // change together.
        int[] tiles = {R.id.ll_applebi, R.id.ll_appmng, R.id.ll_appcaihuang, R.id.ll_cqssc, R.id.ll_taihu, R.id.ll_tuganjue};
        String[] links = {"https://www.lotto-portal.example/app/lcapp.html", "https://www.lotto-portal.example/app/lcmng.html",
                "https://lotto-news.example/app", "https://draws.lotto-portal.example", "https://lake.lotto-portal.example",
                "https://tb.chart-tools.example"};
        for (int i = 0; i < tiles.length; i++) {
            apps.findViewById(tiles[i]).performClick();
            Intent view = shadowOf(apps).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        // Clicking the image opens a dialog that holds the enlarged image view.
        apps.findViewById(R.id.iv_lebi).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageview_head_big));
    }
}
