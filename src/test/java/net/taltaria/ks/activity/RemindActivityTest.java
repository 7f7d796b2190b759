/*
 * Covers the reminder screens against the test server. RemindListActivity lists reminders and
 * opens RemindActivity. There, two spinners choose a project and a condition, two fields take
 * values, and OK either flags a field or sends the reminder and shows the server's answer in a
 * dialog. The first test adds two reminders and checks how the list shows them. It deletes one,
 * then deletes the same reminder again from a second, stale list screen to get the server's error.
 * The second test works through the field checks, the refusal while logged out and the limit of
 * five reminders.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.error;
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import net.taltaria.ks.R;
import net.taltaria.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void lottery() {
        // Passes the lottery code and its display name, and the name heads each condition text in
        // the list.
        chooseLottery("jlk3", "吉林快三");
    }

    /** Chooses the project and the condition, then types the values (empty: left as is). */
    private static void fill(Activity remind, int project, int condition, String k, String v) {
        ((Spinner) remind.findViewById(R.id.sp_1)).setSelection(project);
        ((Spinner) remind.findViewById(R.id.sp_2)).setSelection(condition);
        // Spinner selection callbacks are delivered through the main looper, so idling lets them
        // adjust the form before the fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) remind.findViewById(R.id.et_field1)).setText(k);
        ((EditText) remind.findViewById(R.id.et_field2)).setText(v);
    }

    /**
     * Clears earlier dialogs, presses OK and waits for the answer dialog. Callers use it only when
     * the fields pass the checks, since a field error brings no dialog and the wait would not end.
     */
    private static AlertDialog answer(Activity remind) {
        ShadowAlertDialog.reset();
        remind.findViewById(R.id.bt_OK).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses row i's delete button, asserts the confirmation text, confirms with the positive
     * button and idles so the posted delete request starts.
     */
    private static void delete(ListView list, int i) {
        ShadowAlertDialog.reset();
        row(list, i).findViewById(R.id.ib_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsRemindersListsThemAndDeletesOne() {
        rule.login("reminder", "abc12345");
        Activity listScreen = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        // Lets the list's first load finish before the new button is pressed.
        ServerRule.settle();
        listScreen.findViewById(R.id.bt_new).performClick();
        Intent add = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), add.getComponent().getClassName());

        Activity remind = Robolectric.buildActivity(RemindActivity.class, add).setup().get();
        // Project 1, condition 1 with values 11 and 5 shows in the list as 和值11 with 遗漏5期.
        fill(remind, 1, 1, "11", "5");
        AlertDialog done = answer(remind);
        assertEquals("提醒设置成功", shadowOf(done).getMessage().toString());
        // After the positive button the screen stays open for another reminder, with et_field1
        // hidden.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 添加下一个提醒
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, remind.findViewById(R.id.et_field1).getVisibility());
        // Project 4 with condition 0 needs no values, and the list shows it as 豹子通选 with 开出.
        fill(remind, 4, 0, "", "");
        done = answer(remind);
        assertEquals("提醒设置成功", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 返回列表
        // The negative button finishes the screen.
        ServerRule.idleUntil(remind::isFinishing);

        Activity reminders = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        ListView list = list(reminders);
        ServerRule.idleUntil(() -> rows(list) == 2);
        // Rows appear in the order the reminders were added.
        assertEquals("吉林快三\n和值11", text(row(list, 0), R.id.tv_condition));
        assertEquals("遗漏5期", text(row(list, 0), R.id.tv_option));
        assertEquals("吉林快三\n豹子通选", text(row(list, 1), R.id.tv_condition));
        assertEquals("开出", text(row(list, 1), R.id.tv_option));

        // This second list loads both reminders and is not refreshed by the delete below, so its
        // later delete targets a reminder the server no longer has.
        Activity stale = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        ServerRule.idleUntil(() -> rows(list(stale)) == 2);
        delete(list, 0);
        ServerRule.idleUntil(() -> rows(list) == 1);
        assertEquals("吉林快三\n豹子通选", text(row(list, 0), R.id.tv_condition));

        // The stale delete fails. The wait is for a non-empty title because the confirmation
        // dialog has only a message, while the failure dialog is titled 删除失败.
        delete(list(stale), 0);
        ServerRule.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除失败", shadowOf(failed).getTitle().toString());
        assertEquals("提醒不存在或已删除", shadowOf(failed).getMessage().toString());
    }

    @Test
    public void checksTheFieldsAndRefusesWhenLoggedOutOrFull() {
        // Opened without a login, and the checks below run before any request.
        Activity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        // With nothing chosen, the toasts ask for the project first and then for the condition.
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请选择你关注的项目", ShadowToast.getTextOfLatestToast());
        ((Spinner) remind.findViewById(R.id.sp_1)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请选择提醒条件", ShadowToast.getTextOfLatestToast());

        // Each project has its own range. Project 0 takes three digits from 1 to 6, so 127 fails
        // on the 7. Project 1 takes a sum from 3 to 18, so 19 fails. Project 2 takes two digits,
        // so 17 fails. Project 3 takes one digit, so 7 fails. Under condition 1 the second field
        // must be 1 to 9999, so 0 fails.
        fill(remind, 0, 0, "", "");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("不能为空", error(remind, R.id.et_field1));
        fill(remind, 0, 0, "127", "");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请输入三位号码，每位1-6，如356", error(remind, R.id.et_field1));
        fill(remind, 1, 0, "19", "");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请输入和值：3-18", error(remind, R.id.et_field1));
        fill(remind, 2, 0, "17", "");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请输入两码组合，每位1-6，如12", error(remind, R.id.et_field1));
        fill(remind, 3, 0, "7", "");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("请输入胆码：1-6", error(remind, R.id.et_field1));
        fill(remind, 3, 1, "6", "0");
        remind.findViewById(R.id.bt_OK).performClick();
        assertEquals("可输入：1-9999", error(remind, R.id.et_field2));

        // Valid fields but no login, so the server's answer is a refusal asking to log in first.
        fill(remind, 0, 0, "356", "");
        assertEquals("提醒设置失败，请先登录", shadowOf(answer(remind)).getMessage().toString());

        rule.login("reminder", "abc12345");
        // Five single-digit reminders, 1 to 5, fill the quota, and each positive press keeps the
        // form open for the next one.
        for (int i = 1; i <= 5; i++) {
            fill(remind, 3, 0, String.valueOf(i), "");
            AlertDialog done = answer(remind);
            assertEquals("提醒设置成功", shadowOf(done).getMessage().toString());
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A sixth reminder is refused with the limit message, and the screen stays open.
        fill(remind, 3, 0, "6", "");
        assertEquals("提醒设置失败，最多只能设置5个提醒", shadowOf(answer(remind)).getMessage().toString());
        assertTrue(!remind.isFinishing());
    }
}
