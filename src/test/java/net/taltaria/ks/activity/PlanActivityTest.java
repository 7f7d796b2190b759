/*
 * Exercises the plan calculator. PlanActivity takes money per period, a prize, either a profit
 * rate or a fixed profit, and a period count; it computes multiples asynchronously and shows the
 * total on the compute button. One test computes two plans, saves one, and reads its rows back in
 * RecordPlanDetailActivity. The other test checks each field's error message and a goal that
 * cannot be met, and that saving while logged out opens LoginActivity. The @Before method picks
 * the jlk3 lottery before every test.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.error;
import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.rows;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import net.taltaria.ks.R;
import net.taltaria.ks.model.KSPlan;
import net.taltaria.ks.model.KSPlanDetail;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        chooseLottery("jlk3");
    }

    /** Types the plan form: money a period, prize, profit rate or fixed profit, periods. */
    static void fill(Activity plan, String money, String prize, String rate, String fixed, String periods) {
        ((EditText) plan.findViewById(R.id.et_field1)).setText(money);
        ((EditText) plan.findViewById(R.id.et_field2)).setText(prize);
        ((EditText) plan.findViewById(R.id.et_field3)).setText(rate);
        ((EditText) plan.findViewById(R.id.et_field4)).setText(fixed);
        ((EditText) plan.findViewById(R.id.et_field5)).setText(periods);
    }

    @Test
    public void computesAndSavesAPlanThenShowsItsRows() {
        rule.login("planner", "abc12345");
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        Button compute = plan.findViewById(R.id.bt_compute);

        // 10 元 a period, 20 元 a win, 50% profit: multiples 1, 3, 12, 48 (total 640)
        fill(plan, "10", "20", "50", "", "4");
        // The numbers fit a rate measured against the cumulative stake. In period 2 a multiple m
        // costs 10m and wins 20m, and 20m − (10 + 10m) ≥ 0.5 × (10 + 10m) first holds at m = 3.
        // The same rule gives 12 and 48, for a total of 10 + 30 + 120 + 480 = 640.
        compute.performClick();
        ServerRule.idleUntil(() -> compute.getText().toString().contains("640"));
        assertEquals("计算金额（结果：640）", compute.getText().toString());

        // a fixed profit of 100 with a prize of 12 for 10: multiples 50, 300 (total 3500)
        fill(plan, "10", "12", "", "100", "2");
        // Here each period's win must beat the cumulative stake by 100. 12m − 10m ≥ 100 gives 50,
        // then 12m − (500 + 10m) ≥ 100 gives 300, for a total of 500 + 3000 = 3500.
        compute.performClick();
        ServerRule.idleUntil(() -> compute.getText().toString().contains("3500"));

        // The 640 plan is typed again so that the saved plan is the one whose rows are checked
        // below.
        fill(plan, "10", "20", "50", "", "4");
        plan.findViewById(R.id.bt_save).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog added = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("添加成功", shadowOf(added).getMessage().toString());
        // Dismissing the success dialog with its negative button makes the screen finish with
        // RESULT_OK and start the detail screen for the saved plan.
        added.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.idleUntil(plan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        Intent detail = shadowOf(plan).getNextStartedActivity();
        assertEquals(RecordPlanDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity details = Robolectric.buildActivity(RecordPlanDetailActivity.class, detail).setup().get();
        ListView list = list(details);
        // The detail list must reach one row per period, 4 here.
        ServerRule.idleUntil(() -> rows(list) == 4);
        assertTrue(text(details, R.id.tv_no).startsWith("TZ"));
        assertEquals("10元", text(details, R.id.tv_money));
        assertEquals("20元", text(details, R.id.tv_award));
        // The adapter counts header views, so the fourth plan row sits at the header count plus 3.
        // Its figures are 48 × 10 = 480 staked, 48 × 20 = 960 won, and 960 − 640 = 320 profit,
        // which is half of the cumulative 640.
        KSPlanDetail last = (KSPlanDetail) list.getAdapter().getItem(list.getHeaderViewsCount() + 3);
        assertEquals("48", last.getMultiple());
        assertEquals("480", last.getCurinvest());
        assertEquals("640", last.getCuminvest());
        assertEquals("960", last.getProbonus());
        assertEquals("320", last.getProfit());
    }

    @Test
    public void checksTheFieldsRefusesImpossibleGoalsAndAsksForLoginToSave() {
        // There is no login in this test, so computing works but saving must send the user to
        // LoginActivity.
        Activity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        Button compute = plan.findViewById(R.id.bt_compute);

        // Each fill breaks one field and keeps the others valid, so the error lands on that field
        // alone. The values sit just outside each range: 1 under the money minimum of 2, 60001
        // over 60000, 151 over the 150% cap, 100001 over 100000, and 51 over 50 periods.
        fill(plan, "", "20", "50", "", "4");
        compute.performClick();
        assertEquals("不能为空", error(plan, R.id.et_field1));
        fill(plan, "1", "20", "50", "", "4");
        compute.performClick();
        assertEquals("正确取值范围2-10000", error(plan, R.id.et_field1));
        fill(plan, "10", "60001", "50", "", "4");
        compute.performClick();
        assertEquals("正确取值范围1-60000", error(plan, R.id.et_field2));
        fill(plan, "10", "20", "", "", "4");
        compute.performClick();
        assertEquals("不能为空", error(plan, R.id.et_field3));
        fill(plan, "10", "20", "151", "", "4");
        compute.performClick();
        assertEquals("正确取值范围1-150%", error(plan, R.id.et_field3));
        fill(plan, "10", "20", "", "100001", "4");
        compute.performClick();
        assertEquals("正确取值范围1-100000", error(plan, R.id.et_field4));
        fill(plan, "10", "20", "50", "", "51");
        compute.performClick();
        assertEquals("正确取值范围1-50", error(plan, R.id.et_field5));

        // a win of 12 for 10 cannot give 50% profit
        fill(plan, "10", "12", "50", "", "4");
        // With a prize of 12 per stake of 10, a multiple m leaves 2m of profit against the 5m that
        // 50% of its own stake needs. No multiple works, so the button reports failure.
        compute.performClick();
        ServerRule.idleUntil(() -> compute.getText().toString().contains("计算失败"));
        assertEquals("计算金额（结果：计算失败，请更换条件）", compute.getText().toString());

        plan.findViewById(R.id.bt_save).performClick();
        Intent login = shadowOf(plan).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
