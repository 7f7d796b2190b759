/*
 * Checks the competitive-match results screen, opened on the day given by the "date" extra,
 * against the in-process server. The test reads the day's results, picks a day without results
 * through the date picker, then pulls to refresh once offline and once online. It checks that the
 * header and the date label follow each load and that the pull always ends, even on failure.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.Clock;
import java.time.ZoneOffset;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberJCListActivity;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberJCListActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void showsTheDaysResultsPicksAnotherDayAndEndsThePullOnFailure() {
        rule.server.setClock(Clock.fixed(LotteryNumberSingleListActivityTest.NOW, ZoneOffset.UTC));
        // The "date" extra picks the day the screen loads first.
        Activity activity = Robolectric.buildActivity(LotteryNumberJCListActivity.class,
                new Intent().putExtra("date", "2026-06-09")).setup().get();
        PullToRefreshListView pull = activity.findViewById(R.id.lv_jclist);
        ListView list = pull.getRefreshableView();
        ServerRule.idleUntil(() -> list.getAdapter().getCount() > 2);
        // The adapter count includes two rows that are not matches, so the header's count of drawn
        // matches is the count minus 2.
        int matches = list.getAdapter().getCount() - 2;
        assertEquals("2026-06-09 二 " + matches + "场比赛已经开奖", Screens.text(activity, R.id.tv_date_week));
        assertEquals("周二001", Screens.text(list, 1, R.id.tv_num));

        activity.findViewById(R.id.tv_date_pick).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 5 is the sixth month, shown as 06 in the
        // label.
        picker.updateDate(2026, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A day without results shows the no-data view and hides the list.
        ServerRule.idleUntil(() -> activity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals("2026-06-20", Screens.text(activity, R.id.tv_date_pick));
        assertEquals(View.GONE, pull.getVisibility());

        rule.offline();
        // After an offline pull the label falls back to its placeholder and the pull ends.
        Screens.pull(pull, false);
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("日期", Screens.text(activity, R.id.tv_date_pick));
        assertFalse(pull.isRefreshing());
        rule.online();
        // Once online again, the pull loads the day from the extra, not the day picked in the
        // dialog.
        Screens.pull(pull, false);
        ServerRule.idleUntil(() -> pull.getVisibility() == View.VISIBLE && !pull.isRefreshing());
        assertTrue(Screens.text(activity, R.id.tv_date_week).startsWith("2026-06-09 二 "));
    }
}
