/*
 * Hosts the two draw-list fragments in a plain support FragmentActivity and checks what they show,
 * using ServerRule's offline, online and route controls to make loads fail. host() attaches a
 * fragment and returns its inner ListView; every load is awaited through its row count or a toast.
 * The first test covers the latest draw of each lottery, the cached copy shown when offline, and
 * an error object in place of the array, either cached or as the reply. The second covers the
 * high-frequency list, a refresh after the clock moves, a failed refresh and an error reply.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.fragment.LNHighFrequencyListFragment;
import net.taltaria.lottery.modules.lotterynumber.fragment.LotteryListFragment;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.LCProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.Draws;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberFragmentsTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Error-shaped reply in place of the expected array, used as a cached value and as a routed
     * server reply.
     */
    private static final String ERROR = "{\"status\":\"-1\",\"msg\":\"维护中\"}";

    /** Hosts the fragment (made with its no-argument constructor) in a plain support FragmentActivity; returns its list. */
    private static ListView host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so getView() below already returns the
        // fragment's view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.listView_awardDetail)).getRefreshableView();
    }

    @Test
    public void latestDrawsOfEveryLotteryAreShownThenCached() {
        // Fixing the clock makes the server's draws match Draws.OTHERS read at the same instant.
        rule.server.setClock(Clock.fixed(LotteryNumberSingleListActivityTest.NOW, ZoneOffset.UTC));
        ListView list = host(new LotteryListFragment());
        // 3D (with the 试机号 folded in), 排列三, 排列五, 双色球, 大乐透, 七乐彩, 七星彩, then 胜负彩
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 10);
        Draws.Draw threeD = Draws.OTHERS.get("3d").latest(LotteryNumberSingleListActivityTest.NOW.toEpochMilli(), 0, 1).get(0);
        assertEquals("福彩3D 第" + threeD.issue + "期", Screens.text(list, 1, R.id.tv_name));
        // substring(4) drops the first four characters of the issue; the line shows that short
        // issue, the three test digits and two trailing spaces.
        assertTrue(Screens.text(list, 1, R.id.tv_other).matches(threeD.issue.substring(4) + "期试机号：\\d \\d \\d  "));
        assertEquals("双色球", Screens.text(list, 4, R.id.tv_name).split(" ")[0]);
        assertTrue(Screens.text(list, 4, R.id.tv_other).matches("奖池:\\d+亿元"));
        assertTrue(Screens.text(list, 8, R.id.tv_name).startsWith("胜负彩 第"));

        // With the server offline a second fragment falls back to the list cached by the first
        // load and shows a toast; it then has 9 rows instead of 10.
        rule.offline();
        ListView cached = host(new LotteryListFragment());
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(9, cached.getAdapter().getCount());
        assertEquals(Screens.text(list, 4, R.id.tv_other), Screens.text(cached, 4, R.id.tv_other));

        // An error object instead of the array, cached or as the reply, is not shown and does not stop the list.
        rule.online();
        // An error object stored as the cached list is ignored, and the fresh reply still fills
        // all 10 rows.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "preference_lottery_number", ERROR);
        ListView afterCachedError = host(new LotteryListFragment());
        ServerRule.idleUntil(() -> afterCachedError.getAdapter().getCount() == 10);
        // With the draw-list reply routed to the error object, row 4 still matches the first load,
        // so the rows from earlier stay in use.
        rule.server.route("https://www.lottery.example/interface/KJdata.php", r -> ERROR);
        ListView afterError = host(new LotteryListFragment());
        // There is no distinct state to wait for here, so the test lets all pending work run out.
        ServerRule.settle();
        assertEquals(Screens.text(list, 4, R.id.tv_other), Screens.text(afterError, 4, R.id.tv_other));
    }

    @Test
    public void highFrequencyDrawsAreShownAndRefreshed() {
        // 12:00 Beijing
        Instant noon = Instant.parse("2026-06-10T04:00:00Z");
        rule.server.setClock(Clock.fixed(noon, ZoneOffset.UTC));
        LNHighFrequencyListFragment fragment = new LNHighFrequencyListFragment();
        ListView list = host(fragment);
        // The list holds every lottery in Draws.LOTTERIES plus 8 more rows, and its count adds 2
        // rows on top of those.
        int lotteries = Draws.LOTTERIES.size() + 8;
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == lotteries + 2);
        // Draws up to ten minutes after noon: index 1 is the newest at noon, which the list shows
        // first, and index 0 appears once the clock moves 600 seconds on.
        List<Draws.Draw> ahk3 = Draws.LOTTERIES.get("ahk3").latest(noon.plusSeconds(600).toEpochMilli(), 0, 2);
        assertEquals("安徽快三 第" + ahk3.get(1).issue + "期", Screens.text(list, 1, R.id.tv_name));

        // Moving the clock 600 seconds makes the next refresh return one newer draw for the first
        // row.
        rule.server.setClock(Clock.fixed(noon.plusSeconds(600), ZoneOffset.UTC));
        fragment.getView().findViewById(R.id.ib_refresh).performClick();
        ServerRule.idleUntil(() -> Screens.text(list, 1, R.id.tv_name).equals("安徽快三 第" + ahk3.get(0).issue + "期"));
        assertEquals(String.join(" ", ahk3.get(0).numbers), Screens.text(list, 1, R.id.tv_number));

        rule.offline();
        // An offline refresh shows the network toast and keeps the earlier rows.
        fragment.getView().findViewById(R.id.ib_refresh).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络出现问题，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals(lotteries + 2, list.getAdapter().getCount());
        ViewGroup screen = (ViewGroup) fragment.getView();
        // The progress wheel is the fragment's last child; it must be hidden again after a failed
        // refresh.
        View wheel = screen.getChildAt(screen.getChildCount() - 1);
        assertTrue(wheel instanceof LCProgressWheel);
        assertEquals(View.GONE, wheel.getVisibility());

        // An error object instead of the array leaves the rows as they were.
        rule.online();
        rule.server.route("https://data.lottery.example/api/get_gaopin_list_first", r -> ERROR);
        // An error object as the refresh reply also leaves the row count unchanged and the wheel
        // hidden.
        fragment.getView().findViewById(R.id.ib_refresh).performClick();
        ServerRule.settle();
        assertEquals(lotteries + 2, list.getAdapter().getCount());
        assertEquals(View.GONE, wheel.getVisibility());
    }
}
