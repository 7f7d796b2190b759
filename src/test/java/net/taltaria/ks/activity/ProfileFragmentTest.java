/*
 * Tests the profile tab of MainActivity and the four record tabs in its ViewPager. Logged out it
 * shows the login entry; logged in it shows the account name, id and coin balance. Records are
 * made through the real screens: plans by saving from PlanActivity, the others by crediting coins
 * and buying expert picks. That leaves 21 rows per list, one more than a page of 20. The tests
 * check that pulling up loads row 21, that a failed page load can be asked for again, and that
 * showing a tab again or rebuilding the tabs starts over at page 1.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.fragment;
import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.pullUp;
import static net.taltaria.server.Screens.row;
import static net.taltaria.server.Screens.rows;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.ProfileFragment;
import net.taltaria.ks.activity.fragment.RecordConsumeFragment;
import net.taltaria.ks.activity.fragment.RecordExpertFragment;
import net.taltaria.ks.activity.fragment.RecordPlanFragment;
import net.taltaria.ks.activity.fragment.RecordRechargeFragment;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        chooseLottery("jlk3", "吉林快三");
    }

    /**
     * Finds the ProfileFragment held by MainActivity and returns its root view.
     */
    private static View profile(FragmentActivity main) {
        return fragment(main.getSupportFragmentManager(), ProfileFragment.class).getView();
    }

    @Test
    public void loggedOutShowsTheLoginEntryLoggedInTheServersAccount() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerRule.settle();
        assertEquals(View.VISIBLE, profile(main).findViewById(R.id.tv_login).getVisibility());

        Store.User user = rule.login("profiler", "abc12345");
        // The coins are credited before a new MainActivity is built, so its profile reads the
        // balance of 12 from the server.
        rule.server.creditCoins(user.uid, 12);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainActivity) main).setTabSelected(4);
        View view = profile(main);
        ServerRule.idleUntil(() -> text(view, R.id.iv_user_lebi).equals("乐币：12"));
        assertEquals("profiler", text(view, R.id.iv_user_name));
        assertEquals("用户编号(UID)：" + user.uid, text(view, R.id.iv_user_id));
    }

    /**
     * Saves the same 640 plan count times from one PlanActivity. Each save waits for its success
     * dialog, dismisses it, and resets the shadow so the next wait sees a fresh dialog.
     */
    private static void savePlans(int count) {
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        PlanActivityTest.fill(plan, "10", "20", "50", "", "4");
        for (int i = 0; i < count; i++) {
            plan.findViewById(R.id.bt_save).performClick();
            ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void recordTabsPageAndStartOverWhenShownAgainRowsAndEntriesOpenTheirScreens() throws Exception {
        Store.User user = rule.login("pager", "abc12345");
        // 21 saved plans fill one page of 20 and leave one row for page 2. The 5 credited coins
        // make a single recharge record.
        savePlans(21);
        rule.server.creditCoins(user.uid, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTabSelected(4);
        ProfileFragment profile = fragment(main.getSupportFragmentManager(), ProfileFragment.class);
        ViewPager tabs = (ViewPager) profile.getView().findViewById(R.id.viewPager);
        // The expert tab at index 0 is the visible one before any tab change.
        assertTrue(fragment(profile.getChildFragmentManager(), RecordExpertFragment.class).getUserVisibleHint());

        tabs.setCurrentItem(1);
        PullToRefreshListView pull = (PullToRefreshListView) fragment(profile.getChildFragmentManager(), RecordPlanFragment.class).getView().findViewById(R.id.lv_results);
        ListView plans = pull.getRefreshableView();
        // The first page shows 20 plans; pulling up asks for page 2, which adds the 21st.
        ServerRule.idleUntil(() -> rows(plans) == 20);
        ServerRule.settle();
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(plans) == 21);

        // Index 3 is the recharge tab, and its one row shows the 5 coins credited above.
        tabs.setCurrentItem(3);
        ListView recharges = list(fragment(profile.getChildFragmentManager(), RecordRechargeFragment.class).getView());
        ServerRule.idleUntil(() -> rows(recharges) == 1);
        assertEquals("5", text(row(recharges, 0), R.id.tv_no));

        // Showing the plan tab again reloads page 1, so the list drops back to 20. The assert
        // after settle confirms that no second page followed on its own, so page 2 must be loaded
        // again.
        tabs.setCurrentItem(1);
        ServerRule.idleUntil(() -> rows(plans) == 20);
        ServerRule.settle();
        assertEquals(20, rows(plans));
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(plans) == 21);

        // Earlier starts are cleared so the next read returns the detail screen that the row click
        // opens.
        shadowOf(main).clearNextStartedActivities();
        row(plans, 0).findViewById(R.id.ll_root).performClick();
        assertEquals(RecordPlanDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        profile.getView().findViewById(R.id.iv_user_recharge).performClick();
        Intent recharge = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeListActivity.class.getName(), recharge.getComponent().getClassName());
        assertNotNull(recharge.getSerializableExtra("user"));
        profile.getView().findViewById(R.id.iv_more).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Buys count expert picks, crediting their 6 乐币 before each (one recharge and one consumption each). */
    private void buyExperts(Store.User user, int count) {
        Activity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        // Waits for ExpertActivity to show its 3 picks and a term number before joining the first
        // pick.
        ServerRule.idleUntil(() -> rows(list(expert)) == 3 && text(expert, R.id.tv_term_no).length() > 0);
        for (int i = 0; i < count; i++) {
            rule.server.creditCoins(user.uid, 6);
            row(list(expert), 0).findViewById(R.id.bt_join).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ServerRule.idleUntil(() -> "高手带打成功".equals(String.valueOf(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ShadowAlertDialog.reset();
        }
    }

    /**
     * The four record tabs in pager order, so a setCurrentItem index picks the same entry from
     * this list.
     */
    private static final List<Class<? extends Fragment>> RECORD_TABS = Arrays.<Class<? extends Fragment>>asList(
            RecordExpertFragment.class, RecordPlanFragment.class, RecordConsumeFragment.class, RecordRechargeFragment.class);

    private static PullToRefreshListView pullList(ProfileFragment profile, int tab) {
        return (PullToRefreshListView) fragment(profile.getChildFragmentManager(), RECORD_TABS.get(tab)).getView().findViewById(R.id.lv_results);
    }

    @Test
    public void everyRecordTabAsksAgainForAPageThatFailedAndStartsOverWhenShownAgainOrRebuilt() {
        // A fixed clock gives the server the same time on every run.
        rule.server.setClock(Clock.fixed(Instant.parse("2026-12-16T04:03:00Z"), ZoneOffset.UTC));
        Store.User user = rule.login("pager", "abc12345");
        savePlans(21);
        // 21 purchases give 21 expert, 21 consumption and 21 recharge records, and savePlans gives
        // 21 plans, so every tab holds a full page plus one.
        buyExperts(user, 21);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTabSelected(4);
        ProfileFragment profile = fragment(main.getSupportFragmentManager(), ProfileFragment.class);
        ViewPager tabs = (ViewPager) profile.getView().findViewById(R.id.viewPager);

        for (int tab = 0; tab < RECORD_TABS.size(); tab++) {
            tabs.setCurrentItem(tab);
            PullToRefreshListView pull = pullList(profile, tab);
            ListView records = pull.getRefreshableView();
            ServerRule.idleUntil(() -> rows(records) == 20);
            ServerRule.settle();
            // Going offline and clearing old toasts means the failed load shows only through the
            // network toast. Back online, the same pull-up must fetch the page again and reach 21
            // rows.
            rule.offline();
            ShadowToast.reset();
            pullUp(pull);
            ServerRule.idleUntil(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
            rule.online();
            ServerRule.settle();
            pullUp(pull);
            ServerRule.idleUntil(() -> rows(records) == 21);

            // Moving to the next tab and back shows this tab again, which reloads page 1. The
            // modulo wraps from the last tab to the first.
            tabs.setCurrentItem((tab + 1) % RECORD_TABS.size());
            tabs.setCurrentItem(tab);
            ServerRule.idleUntil(() -> rows(records) == 20);
            ServerRule.settle();
            assertEquals(20, rows(records));
            pullUp(pull);
            ServerRule.idleUntil(() -> rows(records) == 21);
        }

        // Back from the settings the tabs are built again, each on page 2 before: each shows page 1.
        ServerRule.settle();
        profile.getView().findViewById(R.id.iv_more).performClick();
        // Returning the settings screen's start intent with RESULT_OK is what rebuilds the tabs.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        for (int tab = 0; tab < RECORD_TABS.size(); tab++) {
            ListView records = pullList(profile, tab).getRefreshableView();
            // Each rebuilt list first waits for any rows. After settle it must hold exactly 20, so
            // no tab kept or reloaded its second page.
            ServerRule.idleUntil(() -> rows(records) > 0);
        }
        ServerRule.settle();
        for (int tab = 0; tab < RECORD_TABS.size(); tab++) {
            // The tab's class name labels a failing assert.
            assertEquals(RECORD_TABS.get(tab).getSimpleName(), 20, rows(pullList(profile, tab).getRefreshableView()));
        }
    }
}
