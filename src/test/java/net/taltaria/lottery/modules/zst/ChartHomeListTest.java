/*
 * Exercises the chart home screen and the per-lottery chart list against the server that
 * ServerRule provides. Both screens lay out their groups in one LinearLayout as pairs of children,
 * a title row and then a grid, which the title and grid helpers map from a group index. The
 * collect helper long-presses a grid item and answers the dialog, and each title shows an expand
 * marker and an item count. The tests cover expanding and collapsing groups, adding and removing
 * favourites, opening the next screen, and keeping cached groups and their expanded state when the
 * request fails or returns an error object.
 */
package net.taltaria.lottery.modules.zst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.zst.activity.ChartActivity;
import net.taltaria.lottery.modules.zst.activity.ChartHomeActivity;
import net.taltaria.lottery.modules.zst.activity.ChartListActivity;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartHomeItem;
import net.taltaria.server.Draws;
import net.taltaria.server.Screens;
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
public class ChartHomeListTest {

    /**
     * Supplies the server the screens call; offline makes later requests fail, and routes can be
     * replaced per test.
     */
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Grid position of jlk3 in the high-frequency group, which assumes that grid lists the
     * lotteries in the key order of Draws.LOTTERIES.
     */
    private static final int HIGH = new ArrayList<String>(Draws.LOTTERIES.keySet()).indexOf("jlk3");

    @Test
    public void chartHomeGroupsExpandAndFavouritesOpenTheChartList() {
        ChartHomeActivity home = Robolectric.buildActivity(ChartHomeActivity.class).setup().get();
        LinearLayout groups = home.findViewById(R.id.ll_container);
        // Eight children are four groups, favourites and three lottery groups; the wait ends once
        // the reply has been laid out.
        ServerRule.idleUntil(() -> groups.getChildCount() == 8);
        assertEquals("▷ 我的收藏(0)", title(groups, 0));
        assertEquals("▷ 福利彩票(3)", title(groups, 1));
        assertEquals("▷ 体育彩票(4)", title(groups, 2));
        assertEquals("▷ 高频彩票(" + Draws.LOTTERIES.size() + ")", title(groups, 3));

        // Child 6 is the title row of group 3. The first tap expands it, the second hides its grid
        // again, and the third leaves it expanded for the steps below.
        groups.getChildAt(6).performClick();
        assertEquals("▽ 高频彩票(" + Draws.LOTTERIES.size() + ")", title(groups, 3));
        assertEquals(View.VISIBLE, groups.getChildAt(7).getVisibility());
        groups.getChildAt(6).performClick();
        assertEquals(View.GONE, groups.getChildAt(7).getVisibility());
        groups.getChildAt(6).performClick();

        collect(grid(groups, 3), HIGH, "收藏");
        // After saving, the favourites count rises to 1 while group 3 is still shown expanded.
        assertEquals("▷ 我的收藏(1)", title(groups, 0));
        assertEquals("▽ 高频彩票(" + Draws.LOTTERIES.size() + ")", title(groups, 3));
        assertEquals("吉林快三", ((ChartHomeItem) grid(groups, 0).getAdapter().getItem(0)).getV());

        // Tapping a favourite opens the chart list for that lottery, passing its id and name.
        grid(groups, 0).performItemClick(null, 0, 0);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ChartListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("jlk3", list.getStringExtra("lotid"));
        assertEquals("吉林快三", list.getStringExtra("lotname"));

        // The same dialog on the favourites grid offers 移除收藏 instead, and confirming it drops the
        // count back to 0.
        collect(grid(groups, 0), 0, "移除收藏");
        assertEquals("▷ 我的收藏(0)", title(groups, 0));
    }

    @Test
    public void cachedGroupsStayWhenTheRequestFails() {
        // The first screen loads online and saves jlk3, so a favourite exists before the server
        // goes away.
        ChartHomeActivity home = Robolectric.buildActivity(ChartHomeActivity.class).setup().get();
        LinearLayout online = home.findViewById(R.id.ll_container);
        ServerRule.idleUntil(() -> online.getChildCount() == 8);
        collect(grid(online, 3), HIGH, "收藏");

        rule.offline();
        // Offline, the request fails with a toast, yet all eight children are still built from
        // what the online screen left behind.
        ChartHomeActivity offline = Robolectric.buildActivity(ChartHomeActivity.class).setup().get();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        LinearLayout cached = offline.findViewById(R.id.ll_container);
        assertEquals(8, cached.getChildCount());
        // Child 2 is the title of group 1; expanding it here must carry over into the next screen.
        cached.getChildAt(2).performClick();
        assertEquals("▽ 福利彩票(3)", title(cached, 1));

        // A third screen, still offline, shows the saved favourite and group 1 still expanded.
        LinearLayout again = Robolectric.buildActivity(ChartHomeActivity.class).setup().get().findViewById(R.id.ll_container);
        assertEquals(8, again.getChildCount());
        assertEquals("▷ 我的收藏(1)", title(again, 0));
        assertEquals("▽ 福利彩票(3)", title(again, 1));

        // A reply that holds no groups (an error object) leaves the cached groups and their state.
        rule.online();
        rule.server.route("https://tools.lottery-app.example/api/tubiao/nav", r -> "{\"status\":\"-1\",\"msg\":\"维护中\"}");
        LinearLayout refused = Robolectric.buildActivity(ChartHomeActivity.class).setup().get().findViewById(R.id.ll_container);
        // settle lets the error reply be handled before the tap below.
        ServerRule.settle();
        // Group 1 was expanded, so this tap collapses it; the error reply did not reset the stored
        // groups or their state.
        refused.getChildAt(2).performClick();
        assertEquals("▷ 福利彩票(3)", title(refused, 1));
        // The next screen still has eight children, one favourite and group 1 collapsed, so the
        // collapse was stored as well.
        LinearLayout last = Robolectric.buildActivity(ChartHomeActivity.class).setup().get().findViewById(R.id.ll_container);
        ServerRule.settle();
        assertEquals(8, last.getChildCount());
        assertEquals("▷ 我的收藏(1)", title(last, 0));
        assertEquals("▷ 福利彩票(3)", title(last, 1));
    }

    @Test
    public void chartListShowsFavouritesFirstAndOpensTheChart() {
        // One saved favourite, dxzs in 形态走势, makes the list open with a favourites group.
        Screens.saveDxzsFavourite();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartListActivity.class);
        intent.putExtra("lotid", "jlk3");
        intent.putExtra("lotname", "吉林快三");
        ChartListActivity list = Robolectric.buildActivity(ChartListActivity.class, intent).setup().get();
        LinearLayout groups = list.findViewById(R.id.ll_container);
        // Six children are three groups, in order: favourites, 基本走势 and 形态走势.
        ServerRule.idleUntil(() -> groups.getChildCount() == 6);
        assertEquals("我的收藏", Screens.text(groups.getChildAt(0), R.id.tv_title));
        assertEquals("基本走势", Screens.text(groups.getChildAt(2), R.id.tv_title));
        assertEquals("形态走势", Screens.text(groups.getChildAt(4), R.id.tv_title));

        grid(groups, 0).performItemClick(null, 0, 0);
        Intent chart = shadowOf(list).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("dxzs", chart.getStringExtra("enname"));
        assertEquals("形态走势", chart.getStringExtra("groupname"));
        assertEquals("jlk3", chart.getStringExtra("lotid"));

        // Position 1 of the 基本走势 grid is hzzs. The intent also carries the favourites collection,
        // which holds the one saved chart.
        grid(groups, 1).performItemClick(null, 1, 1);
        chart = shadowOf(list).getNextStartedActivity();
        assertEquals("hzzs", chart.getStringExtra("enname"));
        assertEquals("和值走势", chart.getStringExtra("cnname"));
        assertEquals("基本走势", chart.getStringExtra("groupname"));
        assertEquals(1, ((ChartCollection) chart.getSerializableExtra("chartCollection")).getChartList().size());

        // Another lottery chosen from the title's menu while the request fails: the menu stays usable.
        rule.offline();
        TextView title = list.findViewById(R.id.tv_title);
        // onClick is called directly with the title view to open the lottery menu; choosing
        // position 0 switches to 安徽快三 while offline.
        list.onClick(title);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) menu.getContentView()).performItemClick(null, 0, 0);
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("安徽快三", title.getText().toString());
        // After the failed request, the title and the star stay enabled, so another lottery can
        // still be chosen.
        assertTrue(title.isEnabled());
        assertTrue(list.findViewById(R.id.iv_updown).isEnabled());
    }

    /** Long-presses a lottery and answers the dialog with its 收藏 / 移除收藏 button. */
    private static void collect(GridView grid, int position, String button) {
        // The listener is called directly, with a null view and the position also passed as the
        // id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets any posted updates run before the caller checks titles and
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(LinearLayout groups, int group) {
        // Group g's title row is child 2g; for example, group 3 is at child 6.
        return Screens.text(groups.getChildAt(group * 2), R.id.tv_title);
    }

    private static GridView grid(LinearLayout groups, int group) {
        // The grid is the next child, 2g+1; for example, group 3 is at child 7.
        return groups.getChildAt(group * 2 + 1).findViewById(R.id.gridview);
    }
}
