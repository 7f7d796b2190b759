/*
 * Covers MainActivity's tabs and its startup work against the fake server from ServerRule, with
 * the server clock fixed for every test. Tests build the activity with open, read the tab
 * fragments from the support fragment manager and wait for server data with ServerRule.idleUntil.
 * They check the five tab titles and the two-way link between the tab bar and the ViewPager, and
 * when the update dialog appears and whether it can be skipped. They also check the first-launch
 * lottery picker, the draw tab's own lottery switch, and paging of the draw list twenty issues at
 * a time. The last tests cover the page the pager shows when moved before start, and the exit
 * after pressing back twice. issues turns an adapter's data into issue numbers that can be
 * compared with Draws.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.fragment;
import static net.taltaria.server.Screens.pullUp;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.DatasFragment;
import net.taltaria.ks.activity.fragment.HomeFragment;
import net.taltaria.ks.activity.fragment.LotteryNumberListFragment;
import net.taltaria.ks.activity.fragment.ZSTFragment;
import net.taltaria.ks.model.KSNumber;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.Draws;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void fixClock() {
        // A fixed instant makes the draw issue lists and the same-day update rule deterministic.
        rule.server.setClock(Clock.fixed(Instant.parse("2026-12-16T06:00:00Z"), ZoneOffset.UTC));
    }

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the work started during setup to settle before returning, so each test begins
        // from a loaded screen.
        ServerRule.settle();
        return main;
    }

    private static String title(Fragment fragment) {
        // Each tab fragment shows its heading in tv_title, with the lottery name in brackets.
        return text(fragment.getView(), R.id.tv_title);
    }

    @Test
    public void opensWithFiveTabsThatSwitchBothWays() {
        chooseLottery("jlk3", "吉林快三");
        MainActivity main = open();
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.commonTabLayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is a group whose second child is the title TextView.
            titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals("[工具, 开奖, 图表, 数据, 我的]", titles.toString());
        assertEquals(5, pager.getAdapter().getCount());

        // Clicking a tab moves the pager, and setting the pager below moves the tab bar, so the
        // link works in both directions.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        final LinearLayout charts = (LinearLayout) fragment(main.getSupportFragmentManager(), ZSTFragment.class).getView().findViewById(R.id.ll_container);
        // The chart list fills after a server round trip; its first entry is the basic trend
        // chart.
        ServerRule.idleUntil(() -> charts.getChildCount() > 0);
        assertEquals("基本走势", text(charts.getChildAt(0), R.id.tv_title));

        pager.setCurrentItem(4);
        assertEquals(4, tabs.getCurrentTab());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());

        // Startup stores the payment types and a server address in preferences; the address
        // arrives later, so the test waits for it.
        assertTrue(PreferencesUtils.getString(main, "PREFERENCE_PAYTYPES").contains("支付宝"));
        ServerRule.idleUntil(() -> "127.0.0.1".equals(PreferencesUtils.getString(main, "ip_17500")));
    }

    /**
     * Counts the shown alert dialogs titled as a version update, so a test can tell how many
     * update prompts appeared between two points.
     */
    private static int updateDialogs() {
        int count = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "版本更新:".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void updateDialogOnlyForHigherVersionForcedWhenForce() {
        chooseLottery("jlk3", "吉林快三");
        // At the server's default version no update dialog appears.
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 2 without force shows the dialog with its negative button visible, so it can be
        // skipped.
        rule.server.setAppVersion(2, false);
        open();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();

        // once a day unless forced: the next start the same day shows only the forced update
        ShadowAlertDialog.reset();
        // The count is taken before the next two launches. The unforced version 2 is not offered
        // again the same day, but the forced version 3 is, so exactly one dialog is added.
        int shown = updateDialogs();
        open();
        rule.server.setAppVersion(3, true);
        open();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ServerRule.settle();
        assertEquals(shown + 1, updateDialogs());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A forced update hides the negative button and cannot be cancelled, which leaves no way
        // to skip it.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void firstLaunchPicksLotteryAndTabsFollow() {
        // No lottery has been chosen yet, so opening MainActivity starts the picker first.
        MainActivity main = open();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(LotListActivity.class.getName(), picker.getComponent().getClassName());

        LotListActivity lots = Robolectric.buildActivity(LotListActivity.class, picker).setup().get();
        final ListView list = (ListView) lots.findViewById(R.id.lv_results);
        // Waits until every lottery in Draws is listed and rows are laid out, since a click needs
        // a child view.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == Draws.LOTTERIES.size() && list.getChildCount() > 0);
        int jsk3 = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("jsk3".equals(((KSType) list.getAdapter().getItem(i)).getLotid())) {
                jsk3 = i;
            }
        }
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition; the jsk3 row must be on screen.
        list.getChildAt(jsk3 - list.getFirstVisiblePosition()).performClick();
        lots.findViewById(R.id.bt_confirm).performClick();
        assertTrue(lots.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lots).getResultCode());
        // Confirming the pick stores the lottery id in preferences.
        assertEquals("jsk3", PreferencesUtils.getString(main, "PREFERENCE_LOTID"));

        // Returning the picker's result updates the main screen: the switch label and each tab
        // heading now name the picked lottery.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals("江苏快三", text(main, R.id.bt_switch));
        pager.setCurrentItem(1);
        assertEquals("开奖(江苏快三)", title(fragment(main.getSupportFragmentManager(), LotteryNumberListFragment.class)));
        pager.setCurrentItem(2);
        assertEquals("图表(江苏快三)", title(fragment(main.getSupportFragmentManager(), ZSTFragment.class)));
    }

    @Test
    public void drawTabSwitchesItsOwnLottery() {
        chooseLottery("jlk3", "吉林快三");
        MainActivity main = open();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        LotteryNumberListFragment draws = fragment(main.getSupportFragmentManager(), LotteryNumberListFragment.class);
        final ListView list = ((PullToRefreshListView) draws.getView().findViewById(R.id.listView_awardDetail)).getRefreshableView();
        @SuppressWarnings("unchecked")
        final LCBaseAdapter<KSNumber> adapter = (LCBaseAdapter<KSNumber>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ServerRule.idleUntil(() -> adapter.getCount() == 20);

        draws.getView().findViewById(R.id.bt_switch).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(LotListActivity.class.getName(), picker.getComponent().getClassName());
        // The draw tab opens the picker with type 1 instead of the home tab's type 0.
        assertEquals(1, picker.getIntExtra("type", 0));
        LotListActivity lots = Robolectric.buildActivity(LotListActivity.class, picker).setup().get();
        final ListView lotList = (ListView) lots.findViewById(R.id.lv_results);
        ServerRule.idleUntil(() -> lotList.getAdapter().getCount() > 0 && lotList.getChildCount() > 0);
        for (int i = 0; i < lotList.getAdapter().getCount(); i++) {
            if ("jsk3".equals(((KSType) lotList.getAdapter().getItem(i)).getLotid())) {
                lotList.getChildAt(i - lotList.getFirstVisiblePosition()).performClick();
            }
        }
        lots.findViewById(R.id.bt_confirm).performClick();
        // Unlike the type 0 pick, this confirm leaves the stored lottery id as it was. After the
        // result only the draw tab shows the new lottery, while the home tab keeps the old name.
        assertEquals("jlk3", PreferencesUtils.getString(main, "PREFERENCE_LOTID"));

        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("开奖(江苏快三)", title(draws));
        List<String> expected = new ArrayList<String>();
        // The list must end up matching the first 20 issues that Draws gives for jsk3 at the
        // server's current time.
        for (Draws.Draw draw : Draws.LOTTERIES.get("jsk3").latest(rule.server.now(), 0, 20)) {
            expected.add(draw.issue);
        }
        ServerRule.idleUntil(() -> issues(adapter).equals(expected));
        assertEquals("吉林快三", text(fragment(main.getSupportFragmentManager(), HomeFragment.class).getView(), R.id.bt_switch));
    }

    @Test
    public void drawListPagesThroughServerDraws() throws Exception {
        chooseLottery("jsk3", "江苏快三");
        MainActivity main = open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        final PullToRefreshListView pull = (PullToRefreshListView) fragment(main.getSupportFragmentManager(), LotteryNumberListFragment.class)
                .getView().findViewById(R.id.listView_awardDetail);
        final ListView list = pull.getRefreshableView();
        @SuppressWarnings("unchecked")
        final LCBaseAdapter<KSNumber> adapter = (LCBaseAdapter<KSNumber>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> expected = new ArrayList<String>();
        for (Draws.Draw draw : Draws.LOTTERIES.get("jsk3").latest(rule.server.now(), 0, 40)) {
            expected.add(draw.issue);
        }
        // The first load shows 20 issues, matching the first 20 of the 40 expected.
        ServerRule.idleUntil(() -> adapter.getCount() == 20);
        assertEquals(expected.subList(0, 20), issues(adapter));

        // The first load settles before the pull-up, so the pull-up fetches the next 20 and the
        // list grows to 40 in the order Draws gives.
        ServerRule.settle();
        pullUp(pull);
        ServerRule.idleUntil(() -> adapter.getCount() == 40);
        assertEquals(expected, issues(adapter));

        // Leaving the draw tab and coming back drops it to the first page, and paging must then
        // work again from there.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        ServerRule.idleUntil(() -> adapter.getCount() == 20);
        ServerRule.settle();
        pullUp(pull);
        ServerRule.idleUntil(() -> adapter.getCount() == 40);
        assertEquals(expected, issues(adapter));

        // A pull-down refresh discards the extra page and shows only the first 20 issues.
        pull.setRefreshing(true);
        ServerRule.idleUntil(() -> adapter.getCount() == 20);
        assertEquals(expected.subList(0, 20), issues(adapter));
    }

    @Test
    public void aTabThePagerOpensOnIsMarkedVisibleBeforeItExistsAndShowsItsPage() {
        chooseLottery("jlk3", "吉林快三");
        for (int tab = 1; tab <= 3; tab++) {
            // The pager is moved after create but before start, while the tab's fragment does not
            // yet exist; the chosen page must still show its heading and load its data.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
            ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(tab);
            MainActivity main = controller.start().postCreate(null).resume().visible().get();
            ServerRule.settle();
            assertEquals(tab, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            if (tab == 1) {
                LotteryNumberListFragment draws = fragment(main.getSupportFragmentManager(), LotteryNumberListFragment.class);
                assertEquals("开奖(吉林快三)", title(draws));
                ListView list = ((PullToRefreshListView) draws.getView().findViewById(R.id.listView_awardDetail)).getRefreshableView();
                // On the draw tab, the adapter wrapped under the list header must fill with the
                // first page of 20.
                ServerRule.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
            } else if (tab == 2) {
                assertEquals("图表(吉林快三)", title(fragment(main.getSupportFragmentManager(), ZSTFragment.class)));
                LinearLayout charts = main.findViewById(R.id.ll_container);
                ServerRule.idleUntil(() -> charts.getChildCount() > 0);
            } else {
                assertEquals("数据(吉林快三)", title(fragment(main.getSupportFragmentManager(), DatasFragment.class)));
            }
        }
    }

    @Test
    public void backTwiceExits() {
        chooseLottery("jlk3", "吉林快三");
        MainActivity main = open();
        // The first back press only shows the exit hint and keeps the activity; the second one
        // finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.back_again_and_exit_app), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Maps the adapter's data to issue numbers in display order, so a whole page can be compared
     * with the Draws list in one assertEquals.
     */
    private static List<String> issues(LCBaseAdapter<KSNumber> adapter) {
        List<String> issues = new ArrayList<String>();
        for (KSNumber number : adapter.getData()) {
            issues.add(number.getIssue());
        }
        return issues;
    }
}
