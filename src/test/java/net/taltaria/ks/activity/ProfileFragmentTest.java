package net.taltaria.ks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.ProfileFragment;
import net.taltaria.ks.activity.fragment.RecordExpertFragment;
import net.taltaria.ks.activity.fragment.RecordPlanFragment;
import net.taltaria.ks.activity.fragment.RecordRechargeFragment;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTID", "jlk3");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_LOTNAME", "吉林快三");
    }

    private static <T extends Fragment> T child(FragmentActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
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

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView pull) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
    }

    private static void savePlans(int count) {
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        ((EditText) plan.findViewById(R.id.et_field1)).setText("10");
        ((EditText) plan.findViewById(R.id.et_field2)).setText("20");
        ((EditText) plan.findViewById(R.id.et_field3)).setText("50");
        ((EditText) plan.findViewById(R.id.et_field5)).setText("4");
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
        ProfileFragment profile = child(main, ProfileFragment.class);
        ViewPager tabs = (ViewPager) profile.getView().findViewById(R.id.viewPager);
        assertTrue(child(profile, RecordExpertFragment.class).getUserVisibleHint());

        tabs.setCurrentItem(1);
        PullToRefreshListView pull = (PullToRefreshListView) child(profile, RecordPlanFragment.class).getView().findViewById(R.id.lv_results);
        ListView plans = pull.getRefreshableView();
        ServerRule.idleUntil(() -> rows(plans) == 20);
        ServerRule.settle();
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(plans) == 21);

        tabs.setCurrentItem(3);
        ListView recharges = ((PullToRefreshListView) child(profile, RecordRechargeFragment.class).getView()
                .findViewById(R.id.lv_results)).getRefreshableView();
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
