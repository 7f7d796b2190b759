/*
 * Drives the expert-picks purchase screen against the fake server from ServerRule, with the server
 * clock pinned so the sale state of the current issue is fixed. Each test builds ExpertActivity
 * under Robolectric and uses ServerRule.idleUntil to wait until the three list rows and the header
 * texts have arrived. It then taps a row's join button through buy, which confirms the price
 * dialog and waits for the server's answer dialog. The first test covers a refusal for too few
 * coins, then a paid purchase that finishes the screen and opens RecordExpertDetailActivity. The
 * second covers refusals when logged out, when no issue is on sale or when the issue check fails,
 * and a pull-to-refresh that must stop while the server is down.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.row;
import static net.taltaria.server.Screens.rows;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpertActivityTest {

    /**
     * JUnit applies this public rule around every test; the tests reach the fake server through
     * rule.server and log in with rule.login.
     */
    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        // The lottery is chosen before any activity is built, so each screen created in the tests
        // loads this lottery's data.
        chooseLottery("jlk3");
        at("2026-12-16T04:03:00Z"); // 12:03 Beijing, issue 021 (12:10) on sale
    }

    private void at(String instant) {
        // A fixed server clock makes the issue numbers, the sale state and the countdown text
        // deterministic; tests call at again to move time before building a new screen.
        rule.server.setClock(Clock.fixed(Instant.parse(instant), ZoneOffset.UTC));
    }

    /**
     * Returns an empty string rather than null while no dialog has been shown, so the wait
     * condition in buy can call startsWith without a null check.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Taps 加入 on a row and confirms the 6 乐币 price; returns the answer's dialog. */
    private static AlertDialog buy(ListView list, int i) {
        row(list, i).findViewById(R.id.bt_join).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text must end with the six-coin price line; any other price fails here
        // before the purchase is sent.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith(", 需要支付6乐币，确定购买吗？"));
        // The negative button sends the purchase on this screen. The server's answer then becomes
        // the latest alert dialog in place of the confirm dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until the latest dialog is an answer: either an expert-play result, success or
        // failure, or the issue-not-on-sale refusal.
        ServerRule.idleUntil(() -> dialogMessage().startsWith("高手带打") || dialogMessage().startsWith("当前期次"));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buyingNeedsCoinsThenShowsThePicks() {
        // The new user has no coins and no free uses, as the two zeros asserted below show.
        Store.User user = rule.login("expert1", "abc12345");
        Activity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        ListView list = list(expert);
        // All three conditions are needed because the rows, the balance and the issue header may
        // fill in at different moments, and reading them earlier would give empty text.
        ServerRule.idleUntil(() -> rows(list) == 3 && text(expert, R.id.tv_balance).length() > 0
                && text(expert, R.id.tv_term_no).length() > 0);
        assertEquals("0", text(expert, R.id.tv_times));
        assertEquals("0", text(expert, R.id.tv_balance));
        assertEquals("距离20261216021开奖剩余", text(expert, R.id.tv_term_no));
        assertTrue(text(expert, R.id.tv_tip).startsWith("20261216021期(已开售) 截止时间："));
        assertEquals("二不同号冷热搭配", text(row(list, 1), R.id.tv_title));

        // With a balance of 0 the purchase is refused and the screen stays open.
        assertEquals("高手带打失败，乐币余额不足，购买需要6乐币，您的余额为0乐币，免费次数为0次", shadowOf(buy(list, 1)).getMessage().toString());
        assertFalse(expert.isFinishing());

        // After 10 coins are credited, paying 6 leaves 4, which is checked on the server-side user
        // object.
        rule.server.creditCoins(user.uid, 10);
        AlertDialog done = buy(list, 1);
        assertEquals("高手带打成功", shadowOf(done).getMessage().toString());
        assertEquals(4, user.coins);
        // Dismissing the success dialog finishes the screen with RESULT_OK and starts the detail
        // screen for the bought plan.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.idleUntil(expert::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(expert).getResultCode());
        Intent detail = shadowOf(expert).getNextStartedActivity();
        assertEquals(RecordExpertDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The started intent is replayed into a new activity, so the detail screen gets exactly
        // the extras that ExpertActivity sent.
        Activity picks = Robolectric.buildActivity(RecordExpertDetailActivity.class, detail).setup().get();
        ListView issues = list(picks);
        // The detail lists ten issues. The first is the current issue, still awaiting its draw,
        // with two picked numbers from 1 to 6.
        ServerRule.idleUntil(() -> rows(issues) == 10);
        assertTrue(text(picks, R.id.tv_no).endsWith("\n(二不同号冷热搭配)"));
        assertEquals("100元", text(picks, R.id.tv_money));
        assertEquals("进行中", text(picks, R.id.tv_award));
        String first = text(row(issues, 0), R.id.tv_issue);
        assertTrue(first, first.matches("20261216021期: [1-6] , [1-6]（待开奖）"));
    }

    @Test
    public void refusesWhenLoggedOutOrNotOnSaleAndStopsThePullAfterAFailure() {
        // This test never logs in, so the first purchase is refused with the login message.
        Activity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        ListView list = list(expert);
        ServerRule.idleUntil(() -> rows(list) == 3 && text(expert, R.id.tv_term_no).length() > 0);
        assertEquals("高手带打失败，请先登录", shadowOf(buy(list, 0)).getMessage().toString());

        at("2026-12-16T15:00:00Z"); // 23:00 Beijing: sales reopen at 08:40
        // A new screen is built after the clock moves, so that its load sees the closed period.
        Activity closed = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        ServerRule.idleUntil(() -> rows(list(closed)) == 3 && text(closed, R.id.tv_term_no).endsWith("(未开售)"));
        assertEquals("20261217001期(未开售)", text(closed, R.id.tv_term_no));
        // While no issue is on sale, the countdown is hidden and the header names the next day's
        // first issue.
        assertEquals(View.GONE, closed.findViewById(R.id.cv_countdownView).getVisibility());
        assertEquals("当前期次未开售，请稍后再试！", shadowOf(buy(list(closed), 0)).getMessage().toString());

        // the issue check fails while the list loads: buying is refused the same way
        at("2026-12-16T04:03:00Z");
        // The check route now throws, so the server fails that request and the screen shows the
        // network toast while its list still loads.
        rule.server.route(KSServerAPI.KS_EXPERT_CHECK, r -> {
            throw new IllegalStateException("issue check unavailable");
        });
        Activity unchecked = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        ServerRule.idleUntil(() -> rows(list(unchecked)) == 3 && "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the dialogs keeps buy from matching the refusal left by the closed screen,
        // which carries the same message.
        ShadowAlertDialog.reset();
        assertEquals("当前期次未开售，请稍后再试！", shadowOf(buy(list(unchecked), 0)).getMessage().toString());

        // With the server stopped, the refresh started on the closed screen fails, and the pull
        // view must still leave its refreshing state.
        rule.server.stop();
        PullToRefreshListView pull = closed.findViewById(R.id.lv_results);
        pull.setRefreshing(true);
        assertTrue(pull.isRefreshing());
        ServerRule.idleUntil(() -> !pull.isRefreshing());
    }
}
