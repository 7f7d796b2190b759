/*
 * Drives MainActivity's charts and data pages under Robolectric with ServerRule, choosing a
 * lottery before each test. The tests open a favourite and a plain chart and check the intents
 * they start and the favourites left saved, tap a data cell for its statistics dialog, take the
 * charts page offline for the same and then another lottery, and rebuild the data page's view to
 * see its pages laid out again. Waiting goes through ServerRule.settle or idleUntil.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.fragment;
import static net.taltaria.server.Screens.saveDxzsFavourite;
import static net.taltaria.server.Screens.savedFavourites;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.taltaria.ks.KSConstant;
import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.DataFragment;
import net.taltaria.ks.activity.fragment.DatasFragment;
import net.taltaria.ks.activity.fragment.ZSTFragment;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.zst.activity.ChartActivity;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 图表 and 数据 tabs as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class ChartAndDataTabsTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        chooseLottery("jlk3", "吉林快三");
    }

    @Test
    public void aFavouriteOpenedFromTheChartsTabKeepsItsGroup() {
        // A saved favourite makes the charts page show six groups instead of the four in the
        // offline test, the first being the favourites group.
        saveDxzsFavourite();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        LinearLayout groups = main.findViewById(R.id.ll_container);
        ServerRule.idleUntil(() -> groups.getChildCount() == 6);
        assertEquals("我的收藏", text(groups.getChildAt(0), R.id.tv_title));

        ((GridView) groups.getChildAt(1).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Clicking the first chart of the second group must start ChartActivity with that group's
        // name.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("形态走势", intent.getStringExtra("groupname"));

        // Built from a parcelled copy so the extras go through the same serialisation as a real
        // launch.
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, parcelled(intent)).setup().get();
        ImageView star = chart.findViewById(R.id.iv_updown);
        // The star starts filled because this chart is a saved favourite; clicking it must empty
        // the saved list.
        assertEquals(R.drawable.icon_star_yes, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(0, savedFavourites().getChartList().size());

        chart.onBackPressed();
        // Delivers the chart's result code to MainActivity as a return from the started activity
        // would.
        shadowOf(main).receiveResult(intent, shadowOf(chart).getResultCode(), null);
        ((GridView) groups.getChildAt(groups.getChildCount() - 3).findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("跨度走势", intent.getStringExtra("cnname"));
        chart = Robolectric.buildActivity(ChartActivity.class, parcelled(intent)).setup().get();
        chart.findViewById(R.id.iv_updown).performClick();
        // Starring a chart that is not a favourite adds exactly one entry to the now empty list.
        assertEquals(1, savedFavourites().getChartList().size());
    }

    /** The intent as the started activity gets it on a device: written to a Parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it has to go back to zero before the intent
        // is read.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void theDataTabShowsTheStatisticsOfATappedNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        ServerRule.settle();
        DataFragment numbers = null;
        // Picks, among the data tab's child pages, the one whose KSType index is 0.
        for (Fragment page : fragment(main.getSupportFragmentManager(), DatasFragment.class).getChildFragmentManager().getFragments()) {
            if (page instanceof DataFragment && ((KSType) page.getArguments().getSerializable("ksType")).getIndex() == 0) {
                numbers = (DataFragment) page;
            }
        }
        GridView grid = numbers.getView().findViewById(R.id.gridview2);
        grid.performItemClick(null, 0, 0);
        // Passing 0 makes any statistics dialog shown in this test count.
        ServerRule.idleUntil(() -> DataTabTest.statistics(0) != null);
        Dialog dialog = DataTabTest.statistics(0);
        assertEquals("123", text(dialog, R.id.tv_title));
        assertEquals("36", text(dialog, R.id.tv_3));
    }

    @Test
    public void theChartsTabAsksForAnotherLotterysChartsAndRedrawsTheSameLotterysOwn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        LinearLayout groups = main.findViewById(R.id.ll_container);
        // Without a saved favourite the charts page shows four groups.
        ServerRule.idleUntil(() -> groups.getChildCount() == 4);
        ServerRule.settle();

        // Offline, only a request fails: the same lottery is drawn again without one, another asks.
        rule.offline();
        // Clears earlier toasts so the check below sees only what this return to the page shows.
        ShadowToast.reset();
        pager.setCurrentItem(0);
        // Leaving the page and coming back makes it load again.
        pager.setCurrentItem(2);
        ServerRule.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(4, groups.getChildCount());
        assertEquals("基本走势", text(groups.getChildAt(0), R.id.tv_title));

        pager.setCurrentItem(0);
        chooseLottery("jsk3", "江苏快三");
        pager.setCurrentItem(2);
        // With another lottery chosen while offline, the page asks for its charts and shows the
        // network error toast, yet its title already names the new lottery.
        ServerRule.idleUntil(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图表(江苏快三)", text(fragment(main.getSupportFragmentManager(), ZSTFragment.class).getView(), R.id.tv_title));
    }

    @Test
    public void theDataTabShowsItsPagesAgainWhenTheHostPagerBuildsItsViewAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        ServerRule.settle();
        DatasFragment datas = fragment(main.getSupportFragmentManager(), DatasFragment.class);
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching destroys and rebuilds the fragment's view while keeping the
        // fragment itself; commitNow makes both steps happen at once.
        fm.beginTransaction().detach(datas).commitNow();
        fm.beginTransaction().attach(datas).commitNow();
        ServerRule.settle();

        // The tab strip's first child holds one view per title, one for each data type.
        ViewGroup titles = (ViewGroup) ((ViewGroup) datas.getView().findViewById(R.id.tl_tab)).getChildAt(0);
        assertEquals(KSConstant.ALLDATATYPES.length, titles.getChildCount());
        titles.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) datas.getView().findViewById(R.id.viewPager)).getCurrentItem());
        ServerRule.settle();
        for (Fragment page : datas.getChildFragmentManager().getFragments()) {
            if (((KSType) page.getArguments().getSerializable("ksType")).getIndex() == 1) {
                // A positive width shows the second page's view was laid out again after the
                // rebuild.
                assertTrue(page.getView().getWidth() > 0);
            }
        }
    }
}
