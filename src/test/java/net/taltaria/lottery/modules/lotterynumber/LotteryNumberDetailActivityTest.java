/*
 * Checks the numbered-lottery detail screen against the draws that Draws generates for the clock
 * fixed at LotteryNumberSingleListActivityTest.NOW. draws() returns the expected draws, newest
 * first. open() builds the screen from a LotteryNumber that holds only a lotid and an issue.
 * awaitIssue() is the wait used after every load or step. The first test covers the header, the
 * prize table, next and previous steps and the issue search for 双色球; the second covers the group
 * prizes of 3D for a pair draw and for a draw with three different digits.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.time.Clock;
import java.util.List;

import java.time.ZoneOffset;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberDetailActivity;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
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
public class LotteryNumberDetailActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private List<Draws.Draw> draws(String lotid) {
        // Up to 60 draws before the fixed instant, newest at index 0; the tests step from index 1
        // to index 0 with next and to index 2 with previous, which relies on this order.
        return Draws.OTHERS.get(lotid).latest(LotteryNumberSingleListActivityTest.NOW.toEpochMilli(), 0, 60);
    }

    @Before
    public void fixClock() {
        // The server must use the same instant as draws(), or the issues it serves would not match
        // the expected list.
        rule.server.setClock(Clock.fixed(LotteryNumberSingleListActivityTest.NOW, ZoneOffset.UTC));
    }

    private static Activity open(String lotid, String issue) {
        // Only lotid and issue are set in the JSON; every other field of the row stays at Gson's
        // default.
        LotteryNumber row = new Gson().fromJson("{\"lotid\":\"" + lotid + "\",\"issue\":\"" + issue + "\"}", LotteryNumber.class);
        return Robolectric.buildActivity(LotteryNumberDetailActivity.class,
                new Intent().putExtra("lotteryNumber", row)).setup().get();
    }

    private static void awaitIssue(Activity activity, String issue) {
        // The header alone is not enough: the step button must be enabled again before the test
        // clicks next or previous.
        ServerRule.idleUntil(() -> Screens.text(activity, R.id.tv_term_no).equals(issue + "期")
                && activity.findViewById(R.id.bt_next).isEnabled());
    }

    @Test
    public void showsTheDrawWithItsPrizesAndStepsSearchesIssues() {
        List<Draws.Draw> draws = draws("ssq");
        Activity activity = open("ssq", draws.get(1).issue);
        awaitIssue(activity, draws.get(1).issue);
        ListView prizes = activity.findViewById(R.id.listView_detail);
        assertEquals("双色球", Screens.text(activity, R.id.tv_name));
        List<String> n = draws.get(1).numbers;
        // The shown number is the first six balls, then " + ", then the ball at index 7;
        // non-breaking spaces are turned into plain spaces before comparing.
        assertEquals(String.join(" ", n.subList(0, 6)) + " + " + n.get(7), Screens.text(activity, R.id.tv_number).replace('\u00a0', ' '));
        assertTrue(Screens.text(activity, R.id.tv_kj_salesmoney).matches("[\\d,]+元"));
        assertEquals(7, prizes.getAdapter().getCount());
        assertEquals("三等奖", Screens.text(prizes, 2, R.id.tv_awards));
        assertEquals("3,000元", Screens.text(prizes, 2, R.id.tv_amount));
        assertEquals("5元", Screens.text(prizes, 5, R.id.tv_amount));
        // The top prize row shows an amount of 0元 exactly when it shows 0注 winners, so either both
        // hold or neither does.
        assertEquals("0元".equals(Screens.text(prizes, 0, R.id.tv_amount)), "0注".equals(Screens.text(prizes, 0, R.id.tv_number)));

        activity.findViewById(R.id.bt_next).performClick();
        awaitIssue(activity, draws.get(0).issue);
        // Already on the newest draw, so this click only shows a toast and stays on the same
        // issue.
        activity.findViewById(R.id.bt_next).performClick();
        assertEquals("已经是最新一期啦", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_pre).performClick();
        awaitIssue(activity, draws.get(1).issue);
        activity.findViewById(R.id.bt_pre).performClick();
        awaitIssue(activity, draws.get(2).issue);

        EditText search = activity.findViewById(R.id.et_search);
        // A five-digit issue is refused locally with a toast, checked without idling.
        search.setText("20261");
        activity.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入正确的期号", ShadowToast.getTextOfLatestToast());
        search.setText(draws.get(30).issue);
        activity.findViewById(R.id.bt_search).performClick();
        awaitIssue(activity, draws.get(30).issue);
        // An issue with no draw shows a toast naming it, and the header keeps the issue shown
        // before the search.
        search.setText("2099001");
        activity.findViewById(R.id.bt_search).performClick();
        ServerRule.idleUntil(() -> "没有第2099001期的开奖信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(draws.get(30).issue + "期", Screens.text(activity, R.id.tv_term_no));
    }

    @Test
    public void threeDigitGroupPrizesFollowTheDrawnDigits() {
        Draws.Draw pair = null;
        Draws.Draw distinct = null;
        // Keeps the first draw with exactly two different digits and the first with three
        // different digits; later matches are ignored.
        for (Draws.Draw draw : draws("3d")) {
            long different = draw.numbers.stream().distinct().count();
            if (different == 2 && pair == null) {
                pair = draw;
            } else if (different == 3 && distinct == null) {
                distinct = draw;
            }
        }
        Activity activity = open("3d", pair.issue);
        awaitIssue(activity, pair.issue);
        ListView prizes = activity.findViewById(R.id.listView_detail);
        // For a pair draw the row at position 2 is 组选6, and it has no winners.
        assertEquals("组选6", Screens.text(prizes, 2, R.id.tv_awards));
        assertEquals("0注", Screens.text(prizes, 2, R.id.tv_number));
        // The row at position 0 always pays 1,040元.
        assertEquals("1,040元", Screens.text(prizes, 0, R.id.tv_amount));
        assertTrue(Screens.text(activity, R.id.tv_other).contains("试机号"));

        Activity other = open("3d", distinct.issue);
        awaitIssue(other, distinct.issue);
        // For a draw with three different digits the row at position 1 has no winners.
        assertEquals("0注", Screens.text(other.findViewById(R.id.listView_detail), 1, R.id.tv_number));
    }
}
