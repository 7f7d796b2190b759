/*
 * Opens the 胜负彩 list through LotteryNumberSingleListActivityTest's helpers, taps a row and builds
 * the detail screen from the intent that tap started. It checks that the detail repeats the row's
 * issue, date and winning string, shows both prize lines and lists 14 matches. For each match it
 * checks that the result word and the matching character of the winning string agree with the
 * score.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.time.Clock;
import java.time.ZoneOffset;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberSFCDetailActivity;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberSFCDetailActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void showsTheIssueWithItsPrizesAndFourteenMatches() {
        rule.server.setClock(Clock.fixed(LotteryNumberSingleListActivityTest.NOW, ZoneOffset.UTC));
        Activity list = LotteryNumberSingleListActivityTest.openList("{\"lotid\":\"sfc\",\"lotteryName\":\"胜负彩\"}");
        ListView rows = LotteryNumberSingleListActivityTest.pullList(list).getRefreshableView();
        ServerRule.idleUntil(() -> rows.getAdapter().getCount() > 2);
        // Position 2 is the second draw, since position 0 of the list is not a draw.
        rows.performItemClick(null, 2, 2);
        Activity activity = Robolectric.buildActivity(LotteryNumberSFCDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        String issue = Screens.text(rows, 2, R.id.tv_term_no);
        ListView matches = activity.findViewById(R.id.listView_detail);
        // The detail is complete once all 14 matches are listed.
        ServerRule.idleUntil(() -> matches.getAdapter().getCount() == 14);

        assertEquals("胜负彩/任选9", Screens.text(activity, R.id.tv_name));
        assertEquals(issue, Screens.text(activity, R.id.tv_term_no));
        assertEquals(Screens.text(rows, 2, R.id.tv_date), Screens.text(activity, R.id.tv_date));
        String winnum = Screens.text(activity, R.id.tv_number);
        assertEquals(Screens.text(rows, 2, R.id.tv_number), winnum);
        assertTrue(Screens.text(activity, R.id.tv_sfc_1).matches("\\d+注 每注[\\d,]+元"));
        assertTrue(Screens.text(activity, R.id.tv_rx9_1).matches("\\d+注 每注[\\d,]+元"));
        // For each match, home goals minus away goals decide the result: 2:1 gives 1, so 胜 and
        // '3'; 1:1 gives 平 and '1'; 0:2 gives 负 and '0'. Character i of the winning string belongs
        // to match i.
        for (int i = 0; i < 14; i++) {
            String[] score = Screens.text(matches, i, R.id.tv_score).split(":");
            int diff = Integer.parseInt(score[0]) - Integer.parseInt(score[1]);
            String result = diff > 0 ? "胜" : diff == 0 ? "平" : "负";
            assertEquals(result, Screens.text(matches, i, R.id.tv_result));
            assertEquals(diff > 0 ? '3' : diff == 0 ? '1' : '0', winnum.charAt(i));
        }
    }
}
