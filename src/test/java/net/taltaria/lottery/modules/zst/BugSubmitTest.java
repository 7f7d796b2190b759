/*
 * Exercises the error-report screen, which serves both as the report form and as the list of the
 * user's reports, against the in-process server. open() starts it with a chart title and URL in
 * the intent. adapterOf(), rows() and bug() read the list through its wrapping adapter, and
 * pullUp() starts a load from the list's end. The logged-in test sends 21 reports, pages through
 * them after a failed page and adds a supplement to one. The logged-out test checks the empty list
 * and the login button.
 */
package net.taltaria.lottery.modules.zst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.zst.activity.bug.BugSubmitActivity;
import net.taltaria.lottery.modules.zst.model.Bug;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BugSubmitTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void reportsAreSentListedInPagesAfterAFailedPageAndSupplemented() {
        // When logged in the login button is hidden.
        rule.login("reporter", "pass1234");
        BugSubmitActivity form = open();
        assertEquals(View.GONE, form.findViewById(R.id.bt_login).getVisibility());
        // The subject is prefilled from the "title" extra.
        assertEquals("乐彩安卓_走势图_吉林快三基本走势", ((EditText) form.findViewById(R.id.et_subject)).getText().toString());
        for (int i = 1; i <= 21; i++) {
            ((EditText) form.findViewById(R.id.et_subject)).setText("报错" + i);
            ((EditText) form.findViewById(R.id.et_content)).setText("第" + i + "期号码不对");
            // Keeps the current dialog so the wait below notices when a new dialog replaces it.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            form.findViewById(R.id.bt_save).performClick();
            ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals("感谢您反馈错误信息，我们会尽快处理。",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // The negative button of the thank-you dialog closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.idleUntil(form::isFinishing);

        BugSubmitActivity list = open();
        // The list loads 20 reports per page, newest first, so the 21st report sent is at position
        // 0.
        ServerRule.idleUntil(() -> rows(list) == 20);
        assertEquals("报错21", bug(list, 0).getTitle());
        PullToRefreshListView pull = list.findViewById(R.id.lv_results);
        rule.offline();
        // An offline load from the end shows the network toast and ends the pull; the retry then
        // adds the oldest report at position 20.
        pullUp(pull);
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络出现问题，请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertFalse(pull.isRefreshing());
        rule.online();
        pullUp(pull);
        ServerRule.idleUntil(() -> rows(list) == 21);
        assertEquals("报错1", bug(list, 20).getTitle());

        // The row is built straight from the adapter so the test can click its more button.
        View row = adapterOf(list).getView(0, null, pull.getRefreshableView());
        row.findViewById(R.id.bt_bug_more).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) more.findViewById(R.id.EditTextInput)).setText("开奖时间也不对");
        more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != more);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ServerRule.idleUntil(() -> bug(list, 0).getContent().contains("补充：开奖时间也不对"));
        // The supplement is appended to the stored content after a newline, with a 补充： prefix.
        assertEquals("第21期号码不对\n补充：开奖时间也不对", bug(list, 0).getContent());
    }

    @Test
    public void loggedOutShowsNoListAndOffersLogin() {
        BugSubmitActivity form = open();
        PullToRefreshListView pull = form.findViewById(R.id.lv_results);
        // Without a login the refresh ends at once, with no wait, and no reports are loaded.
        pull.setRefreshing(false);
        assertFalse(pull.isRefreshing());
        assertEquals(0, rows(form));
        form.findViewById(R.id.bt_login).performClick();
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static BugSubmitActivity open() {
        // Both the "title" and the "url" extras are put in the intent before the screen starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugSubmitActivity.class);
        intent.putExtra("title", "乐彩安卓_走势图_吉林快三基本走势");
        intent.putExtra("url", "https://tools.lottery-app.example/tb/jlk3/jbzs/t/out/?limit=30&from=android");
        return Robolectric.buildActivity(BugSubmitActivity.class, intent).setup().get();
    }

    /** The pull-up gesture: the list refreshes from its end. */
    private static void pullUp(PullToRefreshListView pull) {
        // Switching to PULL_FROM_END makes setRefreshing start a load from the end; the previous
        // mode is then put back.
        PullToRefreshBase.Mode mode = pull.getMode();
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing(false);
        pull.setMode(mode);
    }

    private static net.taltaria.lottery.modules.zst.adapter.BugAdapter adapterOf(BugSubmitActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_results)).getRefreshableView();
        // The ListView wraps BugAdapter in a HeaderViewListAdapter, so it has to be unwrapped to
        // reach the report data.
        return (net.taltaria.lottery.modules.zst.adapter.BugAdapter)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(BugSubmitActivity activity) {
        return adapterOf(activity).getCount();
    }

    private static Bug bug(BugSubmitActivity activity, int position) {
        return adapterOf(activity).getData(position);
    }
}
