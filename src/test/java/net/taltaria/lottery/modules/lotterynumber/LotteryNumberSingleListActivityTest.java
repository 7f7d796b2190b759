/*
 * Checks the single-lottery draw list, opened from a LotteryNumber given as JSON, with the server
 * clock fixed at NOW. openList() and pullList() are also used by the 胜负彩 detail test, and NOW by
 * the other draw tests. The first test pages 排列三 draws in steps of 20, retries a failed page and
 * checks the detail intent of a row. The second checks that 胜负彩 rows open their own detail and
 * that high-frequency rows open nothing.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberDetailActivity;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberSFCDetailActivity;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberSingleListActivity;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.Draws;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberSingleListActivityTest {

    /** 2026-06-10 22:00 Beijing, a Wednesday. */
    static final Instant NOW = Instant.parse("2026-06-10T14:00:00Z");

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void fixClock() {
        rule.server.setClock(Clock.fixed(NOW, ZoneOffset.UTC));
    }

    /**
     * Gson turns the JSON into the LotteryNumber extra; fields missing from the JSON keep their
     * defaults.
     */
    static Activity openList(String lotteryNumber) {
        Intent intent = new Intent().putExtra("lotteryNumber", new Gson().fromJson(lotteryNumber, LotteryNumber.class));
        return Robolectric.buildActivity(LotteryNumberSingleListActivity.class, intent).setup().get();
    }

    static PullToRefreshListView pullList(Activity activity) {
        return activity.findViewById(R.id.listView_awardDetail);
    }

    @Test
    public void pagesThroughTheDrawsAgainAfterAFailedLoadMoreAndOpensTheDetail() {
        Activity activity = openList("{\"lotid\":\"pl3\",\"lotteryName\":\"排列三\"}");
        PullToRefreshListView pull = pullList(activity);
        ListView list = pull.getRefreshableView();
        // 22 rows are 20 draws plus 2 rows that are not draws, so draw i sits at position i + 1.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("开奖列表 － 排列三", Screens.text(activity, R.id.tv_title));
        // The screen is opened with lotid pl3, but its draws are read from Draws under p3, and
        // they are expected to match.
        List<Draws.Draw> draws = Draws.OTHERS.get("p3").latest(NOW.toEpochMilli(), 0, 40);
        assertEquals(draws.get(0).issue + "期", Screens.text(list, 1, R.id.tv_term_no));
        assertEquals(String.join(" ", draws.get(0).numbers), Screens.text(list, 1, R.id.tv_number));

        rule.offline();
        // A pull from the end while offline fails; the wait needs both the toast and the pull
        // having ended.
        Screens.pull(pull, true);
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null && !pull.isRefreshing());
        rule.online();
        Screens.pull(pull, true);
        // The failed page did not advance the paging: the retry adds draws 20 to 39 at positions
        // 21 to 40, giving 42 rows.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 42);
        assertEquals(draws.get(20).issue + "期", Screens.text(list, 21, R.id.tv_term_no));
        assertEquals(draws.get(39).issue + "期", Screens.text(list, 40, R.id.tv_term_no));

        // Position 3 is draw index 2, so the detail intent must carry that draw's issue.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotteryNumberDetailActivity.class.getName(), detail.getComponent().getClassName());
        LotteryNumber row = (LotteryNumber) detail.getSerializableExtra("lotteryNumber");
        assertEquals("p3", row.getLotid());
        assertEquals(draws.get(2).issue, row.getIssue());
    }

    @Test
    public void sfcRowsOpenTheSfcDetailAndHighFrequencyRowsNothing() {
        Activity sfc = openList("{\"lotid\":\"sfc\",\"lotteryName\":\"胜负彩\"}");
        ListView sfcList = pullList(sfc).getRefreshableView();
        ServerRule.idleUntil(() -> sfcList.getAdapter().getCount() == 22);
        // A 胜负彩 row shows 14 characters, each 3, 1 or 0.
        assertTrue(Screens.text(sfcList, 1, R.id.tv_number).matches("[310]{14}"));
        sfcList.performItemClick(null, 1, 1);
        Intent detail = shadowOf(sfc).getNextStartedActivity();
        assertEquals(LotteryNumberSFCDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries the bare issue; the row shows it with 期 appended.
        assertEquals(Screens.text(sfcList, 1, R.id.tv_term_no), detail.getStringExtra("issue") + "期");

        Activity ssc = openList("{\"lotid\":\"cqssc\",\"lotteryName\":\"重庆时时彩\",\"highFrequency\":true}");
        ListView sscList = pullList(ssc).getRefreshableView();
        ServerRule.idleUntil(() -> sscList.getAdapter().getCount() == 22);
        Draws.Draw newest = Draws.OTHERS.get("cqssc").latest(NOW.toEpochMilli(), 0, 1).get(0);
        assertEquals(newest.issue + "期", Screens.text(sscList, 1, R.id.tv_term_no));
        // NOW is 22:00 local, so the newest high-frequency draw shown is the one at 21:50.
        assertEquals("2026-06-10 21:50", Screens.text(sscList, 1, R.id.tv_date));
        sscList.performItemClick(null, 1, 1);
        // Tapping a high-frequency row starts no activity.
        assertNull(shadowOf(ssc).getNextStartedActivity());
    }
}
