/*
 * Covers the forum user-centre screens against the in-process test server. The first test walks
 * another user's centre: follow, coin gifts, the coin, digest, profile and fan lists, and the
 * @-user picker built from the viewer's follows. The second checks paging and coin answers that
 * arrive after a tab switch, a failure or a scroll. The third covers the owner's own centre, with
 * its favourites and the pick, crop and upload of a new avatar. Each screen is built by
 * Robolectric from the intent the previous screen started, and adapter counts include two extra
 * non-data positions, so data rows start at position 1.
 */
package net.taltaria.lottery.modules.bbs;

import static net.taltaria.server.Screens.list;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.activity.BBSAtActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSDigestListActivity;
import net.taltaria.lottery.modules.bbs.model.BBSUserIndexEntity;
import net.taltaria.lottery.modules.bbs.activity.BBSFollowGridActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSMobiListActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSUcenterActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSUprofileActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ForumRoutes;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BBSUcenterTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void othersCentreFollowsGivesCoinsAndOpensTheLists() {
        // The author is registered while the server clock runs 100 days behind, so the profile
        // later shows an account age of 3 months. The real clock is restored right after.
        rule.server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-100)));
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        rule.server.setClock(Clock.systemDefaultZone());
        ForumRoutes forum = ForumRoutes.of(rule.server);
        // The thread is posted in forum 119 and then flagged with setThread, so the digest list
        // opened later holds exactly this one thread.
        String tid = forum.post(author.uid, "119", "1", "精华帖", "内容");
        forum.setThread(tid, true, "");
        Store.User viewer = rule.login("viewer1", "abc12345");
        // Two coins let the viewer make one gift here and still hold one coin when the repeat gift
        // is refused.
        rule.server.creditCoins(viewer.uid, 2);

        Activity centre = Robolectric.buildActivity(BBSUcenterActivity.class, new Intent().putExtra("uid", author.uid)).setup().get();
        ListView threads = list(centre, R.id.lv_datalist);
        // Child 0 of the thread list is not a thread row, so more than one child means the first
        // thread is on screen.
        ServerRule.idleUntil(() -> text(centre, R.id.tv_title).equals("author1") && threads.getChildCount() > 1);
        // The thread tab label carries the author's thread count.
        assertEquals("主题 1", text(centre, R.id.rb_thread));

        centre.findViewById(R.id.ll_bg_tj).performClick();
        // Following is confirmed both by the button label and by the server's follow set for the
        // viewer.
        ServerRule.idleUntil(() -> text(centre, R.id.btn_guanzhu).equals("已关注"));
        assertTrue(forum.following.get(viewer.uid).contains(author.uid));

        // The coin icon on the first thread row gives one coin to that thread's author.
        threads.getChildAt(1).findViewById(R.id.iv_goldcoin).performClick();
        ServerRule.idleUntil(() -> "赠送魔币成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The row's counter updates in place, and the coin moves from the viewer's 2 to the
        // author's 0, leaving one each.
        assertEquals("1", text(threads.getChildAt(1), R.id.tv_goldcoin));
        assertEquals(1, viewer.coins);
        assertEquals(1, author.coins);

        centre.findViewById(R.id.ll_mobi).performClick();
        // The coin list is built from the intent the centre started, so its title names the author
        // whose centre it was.
        Intent mobiIntent = shadowOf(centre).getNextStartedActivity();
        Activity mobi = Robolectric.buildActivity(BBSMobiListActivity.class, mobiIntent).setup().get();
        ServerRule.idleUntil(() -> list(mobi, R.id.lv_mobilist).getAdapter().getCount() > 2);
        assertEquals("author1的魔币", text(mobi, R.id.tv_title));

        centre.findViewById(R.id.ll_jinghua).performClick();
        Activity digest = Robolectric.buildActivity(BBSDigestListActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ServerRule.idleUntil(() -> list(digest, R.id.lv_mobilist).getAdapter().getCount() > 2);
        // Only the one flagged thread is a digest.
        assertEquals(1 + 2, list(digest, R.id.lv_mobilist).getAdapter().getCount());
        // Offline, the digest pull-down fails, and its indicator must still stop.
        rule.offline();
        PullToRefreshListView digestPull = digest.findViewById(R.id.lv_mobilist);
        Screens.pull(digestPull, false);
        ServerRule.settle();
        assertFalse("a failed pull-down closes", digestPull.isRefreshing());
        rule.online();

        centre.findViewById(R.id.ll_bg_js).performClick();
        Activity profile = Robolectric.buildActivity(BBSUprofileActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        // The profile shows two medals, and tv_old reads 3月 for an account created 100 days ago.
        assertEquals(2, ((GridView) profile.findViewById(R.id.gv_medals)).getAdapter().getCount());
        assertEquals("added 100 days ago", "3月", text(profile, R.id.tv_old));

        centre.findViewById(R.id.ll_fensi).performClick();
        Activity fans = Robolectric.buildActivity(BBSFollowGridActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView fanList = list(fans, R.id.gv_results);
        ServerRule.idleUntil(() -> fanList.getAdapter().getCount() > 2);
        // The viewer, who followed above, is the author's only fan.
        assertEquals("viewer1", ((User) fanList.getAdapter().getItem(1)).getUsername());
        PullToRefreshListView fanPull = fans.findViewById(R.id.gv_results);
        // With a single fan there is no further page, so only pull-down is offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, fanPull.getMode());
        rule.offline();
        Screens.pull(fanPull, false);
        ServerRule.settle();
        rule.online();
        // A failed pull-down leaves both directions enabled. The pull-up that follows finds no
        // more fans, shows the all-loaded toast within 200 ms and stops refreshing.
        assertEquals("a failed pull-down opens pull-up again", PullToRefreshBase.Mode.BOTH, fanPull.getMode());
        Screens.pull(fanPull, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("数据已经全部加载", ShadowToast.getTextOfLatestToast());
        assertFalse(fanPull.isRefreshing());

        // A second gift to the same thread is refused with a dialog, and the viewer keeps one
        // coin.
        threads.getChildAt(1).findViewById(R.id.iv_goldcoin).performClick();
        ServerRule.idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, viewer.coins);
        ServerRule.settle();
        // The refusal dialog is kept so the next wait can tell a newer dialog from it.
        android.app.AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // A gift from the coin list is refused too, as a newer dialog saying a coin was already
        // given.
        list(mobi, R.id.lv_mobilist).getChildAt(1).findViewById(R.id.iv_goldcoin).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertEquals("您已经赠送过魔币了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Eleven more follows join author1 under the viewer, twelve users in all. Their first
        // letters fall under A (author1), L (李雷), W (王五) and Z (the nine 张 names).
        for (String name : "李雷 王五 张一 张二 张三 张四 张五 张六 张七 张八 张九".split(" ")) {
            forum.following.get(viewer.uid).add(rule.server.getStore().addUser(name, "abc12345").uid);
        }
        Activity at = Robolectric.buildActivity(BBSAtActivity.class).setup().get();
        ViewGroup index = at.findViewById(R.id.indexListView);
        ListView users = (ListView) index.getChildAt(0);
        // Each group gets a letter header: A, author1, L, 李雷, W, 王五, Z and nine 张 users make 16
        // positions, with the headers at 0, 2, 4 and 6.
        ServerRule.idleUntil(() -> users.getAdapter() != null && users.getAdapter().getCount() == 16);
        assertEquals("A", ((TextView) users.getAdapter().getView(0, null, users)).getText().toString());
        assertEquals("L", ((TextView) users.getAdapter().getView(2, null, users)).getText().toString());
        assertEquals("Z", ((TextView) users.getAdapter().getView(6, null, users)).getText().toString());
        ((ViewGroup) index.findViewById(R.id.ll_index_bar)).getChildAt('W' - 'A').performClick();
        ServerRule.settle();
        assertEquals(4, users.getFirstVisiblePosition());
        // Position 8 lies inside the Z group, so the floating header, child 1 of the index view,
        // reads Z.
        users.setSelection(8);
        ServerRule.settle();
        assertEquals("Z", ((TextView) index.getChildAt(1)).getText().toString());
        ((SearchView) at.findViewById(R.id.searchview)).setQuery("xyz", false);
        // A query that matches no user empties the adapter.
        assertEquals(0, users.getAdapter().getCount());
        ((SearchView) at.findViewById(R.id.searchview)).setQuery("auth", false);
        // Under the auth query, position 1, after the A header, is author1. The screen returns
        // that user in its result intent as indexUser.
        users.performItemClick(null, 1, 1);
        assertEquals("author1", ((BBSUserIndexEntity) shadowOf(at).getResultIntent().getSerializableExtra("indexUser")).getUsername());
    }

    @Test
    public void pagesAndCoinsAnsweredAfterATabSwitchOrAFailureStayRight() {
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(rule.server);
        // Twelve threads, and twelve fans each following only the author, give both lists a full
        // page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            forum.post(author.uid, "119", "1", "主题" + i, "内容");
            forum.following.put(rule.server.getStore().addUser("fan" + i, "abc12345").uid, new LinkedHashSet<String>(Arrays.asList(author.uid)));
        }
        Store.User viewer = rule.login("viewer1", "abc12345");
        rule.server.creditCoins(viewer.uid, 2);
        // Only uid and username are set on the user handed to the fan grid.
        User shown = new User();
        shown.setUid(author.uid);
        shown.setUsername("author1");

        // a failed page of fans is asked for again, not skipped
        Activity fans = Robolectric.buildActivity(BBSFollowGridActivity.class,
                new Intent().putExtra("type", "fensi").putExtra("user", shown)).setup().get();
        PullToRefreshListView fanPull = fans.findViewById(R.id.gv_results);
        // The first page shows 10 fans.
        ServerRule.idleUntil(() -> Screens.rows(fanPull.getRefreshableView()) == 10);
        rule.offline();
        Screens.pull(fanPull, true);
        // The offline pull-up fails. If the page number advanced anyway, the retry below would ask
        // for a third, empty page and stay at 10 rows.
        ServerRule.settle();
        rule.online();
        Screens.pull(fanPull, true);
        ServerRule.idleUntil(() -> Screens.rows(fanPull.getRefreshableView()) == 12);

        Activity centre = Robolectric.buildActivity(BBSUcenterActivity.class, new Intent().putExtra("uid", author.uid)).setup().get();
        PullToRefreshListView pull = centre.findViewById(R.id.lv_datalist);
        ListView threads = pull.getRefreshableView();
        // The author's thread tab shows the first 10 of 12 threads.
        ServerRule.idleUntil(() -> text(centre, R.id.tv_title).equals("author1") && Screens.rows(threads) == 10);

        // the second page answers after a switch to 回复: it stays out of that tab
        Screens.pull(pull, true);
        ((RadioButton) centre.findViewById(R.id.rb_reply)).setChecked(true);
        // Settling lets the second-page answer arrive while the reply tab is showing.
        ServerRule.settle();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_nodata).getVisibility());
        ((RadioButton) centre.findViewById(R.id.rb_thread)).setChecked(true);
        // Back on threads, a new pull-up loads the second page. The last row, 11, is 主题1, so
        // threads run newest first.
        Screens.pull(pull, true);
        ServerRule.idleUntil(() -> Screens.rows(threads) == 12);
        assertEquals("主题1", text(Screens.row(threads, 11), R.id.tv_subject));

        // a coin answered after a switch to 回复 counts for the thread given it
        ServerRule.settle();
        // getChildAt counts from the first visible position, so this subtraction finds the view of
        // adapter position 1, the first thread row.
        threads.getChildAt(1 - threads.getFirstVisiblePosition()).findViewById(R.id.iv_goldcoin).performClick();
        ((RadioButton) centre.findViewById(R.id.rb_reply)).setChecked(true);
        // The coin answer arrives while the reply tab is showing. Back on threads, row 0 must
        // still show the coin counted.
        ServerRule.idleUntil(() -> "赠送魔币成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) centre.findViewById(R.id.rb_thread)).setChecked(true);
        assertEquals("1", text(Screens.row(threads, 0), R.id.tv_goldcoin));

        // a coin answered after its row scrolled off the screen
        threads.setSelection(12);
        ServerRule.settle();
        threads.getChildAt(12 - threads.getFirstVisiblePosition()).findViewById(R.id.iv_goldcoin).performClick();
        threads.setSelection(0);
        ServerRule.settle();
        assertEquals("1", text(Screens.row(threads, 11), R.id.tv_goldcoin));
        // The two gifts have spent both of the viewer's coins.
        assertEquals(0, viewer.coins);

        // a failed pull-down closes
        rule.offline();
        Screens.pull(pull, false);
        ServerRule.settle();
        assertFalse(pull.isRefreshing());
        rule.online();
    }

    /**
     * Writes a blank size-by-size ARGB PNG at quality 100 into file and returns it. The avatar
     * test uses the two sizes, 400 for the picked image and 200 for the cropped one, to tell them
     * apart.
     */
    private static File png(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void ownCentreListsFavouritesAndChangesTheAvatar() throws Exception {
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(rule.server);
        // Two threads are posted but only the second becomes a favourite, so the favourites tab
        // must hold exactly that one.
        forum.post(author.uid, "119", "1", "别的帖子", "内容");
        String tid = forum.post(author.uid, "119", "1", "收藏的帖子", "内容");
        Store.User me = rule.login("owner1", "abc12345");
        forum.addFavourite(me.uid, tid);

        Activity centre = Robolectric.buildActivity(BBSUcenterActivity.class, new Intent().putExtra("uid", me.uid)).setup().get();
        ServerRule.idleUntil(() -> text(centre, R.id.tv_title).equals("owner1"));
        // The favourites tab label carries the count of one.
        assertEquals("收藏 1", text(centre, R.id.rb_shoucang));
        ((RadioButton) centre.findViewById(R.id.rb_shoucang)).setChecked(true);
        ListView threads = list(centre, R.id.lv_datalist);
        // Child 1 is the first favourite row; the null check covers child views that have no
        // subject field.
        ServerRule.idleUntil(() -> threads.getChildCount() > 1 && threads.getChildAt(1).findViewById(R.id.tv_subject) != null
                && "收藏的帖子".equals(text(threads.getChildAt(1), R.id.tv_subject)));
        assertEquals(1 + 2, threads.getAdapter().getCount());

        // Tapping the avatar starts a picker, whose result lists the path of a 400-pixel PNG under
        // select_result.
        centre.findViewById(R.id.iv_user_avatar).performClick();
        Intent pick = shadowOf(centre).getNextStartedActivity();
        ArrayList<String> selected = new ArrayList<String>();
        selected.add(png(new File(centre.getCacheDir(), "picked.png"), 400).getPath());
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        // The picked image then goes to the crop action, whose output extra is a file Uri. The
        // test writes a 200-pixel PNG there as the crop result.
        Intent crop = shadowOf(centre).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = png(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 200);
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent());

        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定提交新头像吗？", shadowOf(confirm).getTitle().toString());
        // The 200-pixel width shows the avatar preview comes from the cropped file, not the picked
        // one.
        assertEquals(200, ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.iv_user_avatar)).getDrawable()).getBitmap().getWidth());
        // Confirming uploads the file. Success shows as a new dialog, and the server then holds
        // exactly the cropped file's bytes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("提交图像成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), forum.avatars.get(me.uid)));
    }
}
