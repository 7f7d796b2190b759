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
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.ProfileFragment;
import net.taltaria.ks.activity.fragment.RecordExpertFragment;
import net.taltaria.ks.activity.fragment.RecordPlanFragment;
import net.taltaria.ks.activity.fragment.RecordRechargeFragment;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        chooseLottery("jlk3", "吉林快三");
    }

    private static View profile(FragmentActivity main) {
        return fragment(main.getSupportFragmentManager(), ProfileFragment.class).getView();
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
        savePlans(21);
        rule.server.creditCoins(user.uid, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTabSelected(4);
        ProfileFragment profile = fragment(main.getSupportFragmentManager(), ProfileFragment.class);
        ViewPager tabs = (ViewPager) profile.getView().findViewById(R.id.viewPager);
        assertTrue(fragment(profile.getChildFragmentManager(), RecordExpertFragment.class).getUserVisibleHint());

        tabs.setCurrentItem(1);
        PullToRefreshListView pull = (PullToRefreshListView) fragment(profile.getChildFragmentManager(), RecordPlanFragment.class).getView().findViewById(R.id.lv_results);
        ListView plans = pull.getRefreshableView();
        ServerRule.idleUntil(() -> rows(plans) == 20);
        ServerRule.settle();
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(plans) == 21);

        tabs.setCurrentItem(3);
        ListView recharges = list(fragment(profile.getChildFragmentManager(), RecordRechargeFragment.class).getView());
        ServerRule.idleUntil(() -> rows(recharges) == 1);
        assertEquals("5", text(row(recharges, 0), R.id.tv_no));

        tabs.setCurrentItem(1);
        ServerRule.idleUntil(() -> rows(plans) == 20);
        ServerRule.settle();
        assertEquals(20, rows(plans));
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(plans) == 21);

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
}
