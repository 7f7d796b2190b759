/*
 * Checks the records screen's three tabs, for plans, expert picks and coin consumption, against
 * the test server. The first test creates one record of each kind. It saves a plan through
 * PlanActivity, then joins an expert offer on ExpertActivity, which spends the 6 coins credited to
 * the user. It then opens RecordsActivity, waits until each tab's list has one row, checks the
 * rows' texts and follows rows to their detail activities. The second test opens the screen
 * without a login and finds a login prompt in every tab.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.fragment;
import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.row;
import static net.taltaria.server.Screens.rows;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.RecordConsumeFragment;
import net.taltaria.ks.activity.fragment.RecordExpertFragment;
import net.taltaria.ks.activity.fragment.RecordPlanFragment;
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
public class RecordsActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        // Picks the lottery the screens work on, and the plan row later shows its name, 吉林快三.
        chooseLottery("jlk3");
        // A fixed server clock makes the plan row's date predictable. The row shows it eight hours
        // ahead of the UTC instant, as 12:03 for 04:03.
        rule.server.setClock(Clock.fixed(Instant.parse("2026-12-16T04:03:00Z"), ZoneOffset.UTC));
    }

    /**
     * Looks up the tab's fragment by class in the support fragment manager and returns its root
     * view, which exists once setup() has run the activity.
     */
    private static View tab(FragmentActivity records, Class<? extends Fragment> type) {
        return fragment(records.getSupportFragmentManager(), type).getView();
    }

    /**
     * Waits for the dialog that follows the plan save, then presses its negative button.
     */
    private static void confirm() {
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void theTabsListPicksConsumptionAndPlansAndOpenTheirDetails() {
        Store.User user = rule.login("recorder", "abc12345");
        // The 6 coins match the single consumption row of -6 asserted below, and the balance ends
        // at 0.
        rule.server.creditCoins(user.uid, 6);
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        PlanActivityTest.fill(plan, "10", "20", "50", "", "4");
        plan.findViewById(R.id.bt_save).performClick();
        confirm();
        // Clears the plan's dialog so that the dialog read after the join click is the join's own.
        ShadowAlertDialog.reset();
        Activity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        // Joins only after the three offers and the term number have loaded.
        ServerRule.idleUntil(() -> rows(list(expert)) == 3 && text(expert, R.id.tv_term_no).length() > 0);
        row(list(expert), 0).findViewById(R.id.bt_join).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The join succeeds when the latest alert's message becomes 高手带打成功.
        ServerRule.idleUntil(() -> "高手带打成功".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        FragmentActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        assertEquals("记录查询", text(records, R.id.tv_title));
        ListView plans = list(tab(records, RecordPlanFragment.class));
        ListView picks = list(tab(records, RecordExpertFragment.class));
        ListView coins = list(tab(records, RecordConsumeFragment.class));
        // The three tabs load separately, so the test waits until each list has its one row.
        ServerRule.idleUntil(() -> rows(plans) == 1 && rows(picks) == 1 && rows(coins) == 1);

        // Clicks the position of the last header view, which comes just before the first data row.
        int titles = plans.getHeaderViewsCount() - 1;
        plans.performItemClick(plans.getAdapter().getView(titles, null, plans), titles, 0);
        View planRow = row(plans, 0);
        assertEquals("吉林快三", text(planRow, R.id.tv_lotname));
        assertTrue(text(planRow, R.id.tv_no).startsWith("TZ"));
        assertEquals("2026-12-16 12:03", text(planRow, R.id.tv_date));
        // Tapping a row's root view opens that record's detail activity.
        planRow.findViewById(R.id.ll_root).performClick();
        Intent planDetail = shadowOf(records).getNextStartedActivity();
        assertEquals(RecordPlanDetailActivity.class.getName(), planDetail.getComponent().getClassName());

        View pickRow = row(picks, 0);
        assertTrue(text(pickRow, R.id.tv_no).startsWith("GS"));
        // The joined pick is still in progress.
        assertEquals("进行中", text(pickRow, R.id.tv_type));
        pickRow.findViewById(R.id.ll_root).performClick();
        Intent pickDetail = shadowOf(records).getNextStartedActivity();
        assertEquals(RecordExpertDetailActivity.class.getName(), pickDetail.getComponent().getClassName());

        View coinRow = row(coins, 0);
        // The consumption row shows the amount as -6 and names the expert offer, and the same User
        // object from login ends with 0 coins.
        assertEquals("-6", text(coinRow, R.id.tv_no));
        assertEquals("高手带打-冷热胆码", text(coinRow, R.id.tv_type));
        assertEquals(0, user.coins);
    }

    @Test
    public void loggedOutTabsAskToLogIn() {
        // No login in this test, so each tab shows 登录后查看 in its no-data view.
        FragmentActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        for (Class<? extends Fragment> type : java.util.Arrays.asList(RecordPlanFragment.class,
                RecordExpertFragment.class, RecordConsumeFragment.class)) {
            assertEquals("登录后查看", text(tab(records, type), R.id.tv_nodata));
        }
    }
}
