/*
 * Covers the forum screens against the test server and its ForumRoutes. They include the home
 * screen's board groups and favourites, a board's thread list with its pinned thread, paging and
 * category tabs, and posting and replying with pictures. They also include editing one's own
 * threads, keyword search with coin gifts, and the bind requirement before replying. Users and
 * threads are seeded straight into the server's store and forum, and screens are driven through
 * clicks and started intents. Each asynchronous request is awaited with ServerRule.idleUntil or
 * settle. Helpers read group titles and grids by their position in the home container and read
 * thread rows from the pull-to-refresh list's adapter.
 */
package net.taltaria.lottery.modules.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.bbs.activity.BBSHomeActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSLesouActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSListActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSPostsActivity;
import net.taltaria.lottery.modules.bbs.activity.BBSUcenterActivity;
import net.taltaria.lottery.modules.bbs.model.BoardItem;
import net.taltaria.lottery.widget.NoDefaultSpinner;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.server.ForumRoutes;
import net.taltaria.server.Screens;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BBSBoardsTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Joins the tv_title text of each container child that has one, each followed by ';', and
     * skips children without a title. For example, "▷ 我的收藏(1);▷ 快三(2);▷ 综合(2);" is read as three
     * groups with a count in brackets, where ▷ turns to ▽ on the group that is expanded.
     */
    private static String titles(Activity home) {
        LinearLayout container = home.findViewById(R.id.ll_container);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView title = container.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                sb.append(title.getText()).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Reads the grid in container child group*2+1, so group 0 reads child 1 and group 2 reads
     * child 5.
     */
    private static GridView grid(Activity home, int group) {
        LinearLayout container = home.findViewById(R.id.ll_container);
        return container.getChildAt(group * 2 + 1).findViewById(R.id.gridview);
    }

    @Test
    public void homeShowsGroupsKeepsFavouritesAndOpensBoardsAndSearch() {
        Intent intent = new Intent().putExtra("from", "K3ZS_AND");
        Activity home = Robolectric.buildActivity(BBSHomeActivity.class, intent).setup().get();
        // Waits for the server's groups, at which point favourites already hold one board.
        ServerRule.idleUntil(() -> titles(home).contains("快三"));
        assertEquals("▷ 我的收藏(1);▷ 快三(2);▷ 综合(2);", titles(home));

        LinearLayout container = home.findViewById(R.id.ll_container);
        // Clicking container child 2 expands the 快三 group, and only its arrow changes.
        container.getChildAt(2).performClick();
        assertEquals("▷ 我的收藏(1);▽ 快三(2);▷ 综合(2);", titles(home));
        GridView boards = grid(home, 2);
        // Long-clicking the first board and pressing the dialog's neutral button adds it to
        // favourites. The count goes from 1 to 2 once the server answers.
        boards.getOnItemLongClickListener().onItemLongClick(boards, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ServerRule.idleUntil(() -> titles(home).startsWith("▷ 我的收藏(2)"));
        assertEquals("▷ 我的收藏(2);▽ 快三(2);▷ 综合(2);", titles(home));

        // offline, the screen is drawn from the cache, and a change keeps the saved boards
        rule.offline();
        // A new home screen built offline is drawn from the cache, with the same expanded group
        // and two favourites.
        Activity offline = Robolectric.buildActivity(BBSHomeActivity.class, intent).setup().get();
        ServerRule.settle();
        assertEquals("▷ 我的收藏(2);▽ 快三(2);▷ 综合(2);", titles(offline));
        GridView offlineBoards = grid(offline, 2);
        // Adding the second board while offline still raises favourites to 3 without dropping the
        // two saved ones.
        offlineBoards.getOnItemLongClickListener().onItemLongClick(offlineBoards, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ServerRule.settle();
        assertEquals("▷ 我的收藏(3);▽ 快三(2);▷ 综合(2);", titles(offline));
        rule.online();

        // On the first home screen, the first favourite opens BBSListActivity with a BoardItem
        // extra for board 119.
        GridView favourites = grid(home, 0);
        favourites.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BBSListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("119", ((BoardItem) open.getSerializableExtra("BoardItem")).getFid());

        home.findViewById(R.id.ib_search).performClick();
        assertEquals(BBSLesouActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the board's thread list as a tap on the board does. */
    private static Activity openBoard(String fid, String name) {
        // Only the fid and name are set, and these are what the list screen is opened with here.
        BoardItem board = new BoardItem();
        board.setFid(fid);
        board.setName(name);
        return Robolectric.buildActivity(BBSListActivity.class, new Intent().putExtra("BoardItem", board)).setup().get();
    }

    private static ListView threads(Activity board) {
        // The pull-to-refresh list may not be in the layout yet, in which case this returns null,
        // so callers test for null before use.
        PullToRefreshListView list = board.findViewById(R.id.listView_threadlist);
        return list == null ? null : list.getRefreshableView();
    }

    /**
     * Adapter position+1 skips the first adapter item, so row(list, 0) is the first thread.
     * Adapter counts below are thread counts plus 2.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position + 1, null, list).findViewById(R.id.tv_subject)).getText().toString();
    }

    @Test
    public void boardShowsPinnedThreadsPagesAndCategories() {
        // Twelve threads on board 119 alternate categories, "2" for even i and "1" for odd i, and
        // one more thread is then pinned with "top".
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(rule.server);
        for (int i = 1; i <= 12; i++) {
            forum.post(author.uid, "119", i % 2 == 0 ? "2" : "1", "主题" + i, "内容" + i);
        }
        forum.setThread(forum.post(author.uid, "119", "1", "置顶帖", "内容"), false, "top");
        Activity screen = openBoard("119", "快三助手");
        ServerRule.idleUntil(() -> threads(screen) != null && threads(screen).getAdapter().getCount() > 2);
        ListView list = threads(screen);
        // The first page holds 11 threads: the pinned one, shown with a [置顶] prefix, then the
        // newest ordinary threads starting with 主题12.
        assertEquals(11 + 2, list.getAdapter().getCount());
        assertEquals("[置顶] 置顶帖", row(list, 0));
        assertEquals("主题12", row(list, 1));

        PullToRefreshListView refresh = screen.findViewById(R.id.listView_threadlist);
        // A thread posted before page two would shift a plain offset by one. The next page must
        // still continue with 主题2 and 主题1 without repeating a row.
        forum.post(author.uid, "119", "1", "翻页前的新帖", "内容");
        // Setting PULL_FROM_END and calling onRefreshing(false) loads the next page as a pull-up
        // would, and afterwards the mode is back to PULL_FROM_START.
        refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refresh.onRefreshing(false);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() >= 13 + 2);
        assertEquals("a thread posted between pages repeats no row", "主题2,主题1", row(list, 11) + "," + row(list, 12));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refresh.getMode());

        // Tab 2 is labelled 晒单. Checking it replaces the list view, which is why the wait looks
        // for a different ListView instance. It then shows the 6 even-numbered threads, newest
        // first, and not the pinned thread.
        RadioGroup tabs = screen.findViewById(R.id.rg_types);
        assertEquals("晒单", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.check(tabs.getChildAt(2).getId());
        ServerRule.idleUntil(() -> threads(screen) != list && threads(screen) != null && threads(screen).getAdapter().getCount() > 2);
        assertEquals(6 + 2, threads(screen).getAdapter().getCount());
        assertEquals("主题12", row(threads(screen), 0));

        // a failed reload opens pull-up again; a pull-up then ends at once on the short page
        PullToRefreshListView category = screen.findViewById(R.id.listView_threadlist);
        // A reload that fails offline leaves the list in BOTH mode, so a pull-up is possible
        // again.
        rule.offline();
        screen.findViewById(R.id.ib_refresh).performClick();
        ServerRule.settle();
        rule.online();
        assertEquals(PullToRefreshBase.Mode.BOTH, category.getMode());
        // On this short category page the pull ends within 200 ms of looper time with the 数据已经全部加载
        // toast, and refreshing stops.
        Screens.pull(category, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("数据已经全部加载", ShadowToast.getTextOfLatestToast());
        assertFalse(category.isRefreshing());
    }

    @Test
    public void postingAThreadNeedsLoginSendsCategoryAndPictures() throws Exception {
        // Board 131 has no threads, so its adapter holds just the 2 extra items. Logged out, the
        // post button starts LoginActivity.
        Activity screen = openBoard("131", "建议反馈");
        ServerRule.idleUntil(() -> threads(screen) != null);
        screen.findViewById(R.id.bt_post).performClick();
        assertEquals("net.taltaria.lottery.modules.loginregister.activity.LoginActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Store.User me = rule.login("poster1", "abc12345");
        Activity logged = openBoard("131", "建议反馈");
        ServerRule.idleUntil(() -> threads(logged) != null);
        assertTrue(threads(logged).getAdapter().getCount() == 2);
        logged.findViewById(R.id.bt_post).performClick();
        Intent postIntent = shadowOf(logged).getNextStartedActivity();
        // The editor is built from the intent the board screen started.
        BBSPostsActivity posts = Robolectric.buildActivity(BBSPostsActivity.class, postIntent).setup().get();
        ServerRule.settle();
        // Opening the emoji panel gives it a height of 170, and the second click closes it again.
        posts.findViewById(R.id.ib_face).performClick();
        assertEquals("the emoji panel takes the keyboard's default height, not the system bar's",
                170, posts.findViewById(R.id.emojicons).getLayoutParams().height);
        posts.findViewById(R.id.ib_face).performClick();

        // The album button starts the multi-image selector, whose result is fed back as
        // "select_result" paths through receiveResult.
        posts.findViewById(R.id.ib_album).performClick();
        Intent pick = shadowOf(posts).getNextStartedActivity();
        assertEquals("net.taltaria.lottery.widget.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        ArrayList<String> pictures = new ArrayList<String>();
        List<byte[]> picked = new ArrayList<byte[]>();
        for (int i = 0; i < 2; i++) {
            File file = new File(posts.getCacheDir(), "p" + i + ".jpg");
            // One picture is 40x30 and the other 3000x2000. The large one is shown decoded at
            // width 750, a quarter of 3000.
            picked.add(jpeg(i == 0 ? 40 : 3000, i == 0 ? 30 : 2000));
            Files.write(file.toPath(), picked.get(i));
            pictures.add(file.getPath());
        }
        shadowOf(posts).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pictures));
        LinearLayout row = posts.findViewById(R.id.ll_pictures);
        assertEquals(2, row.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.getChildAt(1).findViewById(R.id.iv_picture)).getDrawable()).getBitmap();
        assertEquals("a camera-sized photo is decoded at a fraction of its size", 750, shown.getWidth());
        // The picked files keep their exact bytes after being shown and attached.
        for (int i = 0; i < 2; i++) {
            assertTrue("the picked file stays as it is", Arrays.equals(picked.get(i), Files.readAllBytes(new File(pictures.get(i)).toPath())));
        }

        ((EditText) posts.findViewById(R.id.et_subject)).setText("新功能建议");
        ((EditText) posts.findViewById(R.id.et_content)).setText(""); // pictures without text
        // NoDefaultSpinner starts with no category, so sending first toasts a request to choose
        // one.
        posts.findViewById(R.id.ll_send).performClick();
        assertEquals("请选择主题对应的分类", ShadowToast.getTextOfLatestToast());
        ((NoDefaultSpinner) posts.findViewById(R.id.sp_category)).setSelection(0);
        // With category position 0, pictures and an empty content, the post still succeeds.
        posts.findViewById(R.id.ll_send).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发帖成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The board had no threads, so the only thread in the forum map is the new one. It was
        // posted with typeid "3" for position 0, by the logged-in user, with both pictures
        // attached.
        ForumRoutes.Thread thread = ForumRoutes.of(rule.server).threads.values().iterator().next();
        assertEquals("新功能建议", thread.subject);
        assertEquals("3", thread.typeid);
        assertEquals(me.uid, thread.posts.get(0).authorid);
        assertEquals(2, thread.posts.get(0).attachments.size());
    }

    @Test
    public void searchFindsThreadsOfAllBoardsAndGivesCoins() {
        // Two threads on different boards, and only the first subject contains the keyword 和值.
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        // The viewer is logged in with the single coin it will give away.
        rule.server.creditCoins(rule.login("viewer1", "abc12345").uid, 1);
        ForumRoutes.of(rule.server).post(author.uid, "119", "1", "和值走势:ls118", "今天的和值");
        ForumRoutes.of(rule.server).post(author.uid, "130", "0", "闲聊", "吃了吗");
        Activity search = Robolectric.buildActivity(BBSLesouActivity.class).setup().get();
        // An empty keyword is refused with a toast before any search.
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("和值");
        search.findViewById(R.id.bt_search).performClick();
        ListView results = search.findViewById(R.id.lv_results);
        ServerRule.idleUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        // The subject's :ls118 is shown as an ImageSpan whose drawable comes from
        // R.drawable.s_ls118.
        Spanned subject = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.tv_subject)).getText();
        assertEquals(R.drawable.s_ls118, shadowOf(subject.getSpans(0, subject.length(), ImageSpan.class)[0].getDrawable()).getCreatedFromResId());

        ServerRule.settle();
        // Tapping the gold coin gives one coin. The toast confirms it, the row's count shows 1,
        // and the author's coins go from 0 to 1.
        results.getChildAt(0).findViewById(R.id.iv_goldcoin).performClick();
        ServerRule.idleUntil(() -> "赠送魔币成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) results.getChildAt(0).findViewById(R.id.tv_goldcoin)).getText().toString());
        assertEquals(1, author.coins);
    }

    /**
     * Compresses a blank ARGB bitmap of the given size to JPEG at quality 90, giving picture bytes
     * for uploads and attachments.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        return picture.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<String> pictures(BBSPostsActivity posts) {
        try {
            Field field = BBSPostsActivity.class.getDeclaredField("pathPictures");
            field.setAccessible(true);
            return (List<String>) field.get(posts);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowsOpenReplyAndEditOfOwnThreads() {
        // Two users with a thread each, and the user's own thread gets a 40x30 JPEG attachment
        // directly in the store.
        Store.User other = rule.server.getStore().addUser("author1", "abc12345");
        Store.User me = rule.server.getStore().addUser("poster1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(rule.server);
        String otherTid = forum.post(other.uid, "119", "1", "别人的帖子", "内容");
        String myTid = forum.post(me.uid, "119", "2", "我的帖子", "旧内容");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        forum.threads.get(myTid).posts.get(0).attachments.add(picture.toByteArray());
        Activity out = openBoard("119", "快三助手");
        // The list shows threads newest first, so child 1 is the user's own thread and child 2 the
        // other author's.
        ServerRule.idleUntil(() -> threads(out) != null && threads(out).getChildCount() > 2);
        // Logged out, the reply link starts LoginActivity.
        threads(out).getChildAt(2).findViewById(R.id.tv_comment).performClick();
        assertEquals("net.taltaria.lottery.modules.loginregister.activity.LoginActivity",
                shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        rule.login("poster1", "abc12345");
        Activity screen = openBoard("119", "快三助手");
        ServerRule.idleUntil(() -> threads(screen) != null && threads(screen).getChildCount() > 2);
        ListView list = threads(screen);
        // The edit link is hidden on another author's thread.
        assertEquals(android.view.View.GONE, list.getChildAt(2).findViewById(R.id.tv_edit).getVisibility());

        list.getChildAt(2).findViewById(R.id.tv_comment).performClick();
        BBSPostsActivity reply = Robolectric.buildActivity(BBSPostsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.et_content)).setText("顶一下");
        reply.findViewById(R.id.ll_send).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("回复成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The reply is stored as post 1 of the other thread.
        assertEquals("顶一下", forum.threads.get(otherTid).posts.get(1).message);

        // The editor opens prefilled. The wait lasts until the category sits at position 1 and the
        // stored picture has been downloaded to a local path.
        list.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        BBSPostsActivity edit = Robolectric.buildActivity(BBSPostsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ServerRule.idleUntil(() -> ((NoDefaultSpinner) edit.findViewById(R.id.sp_category)).getSelectedItemPosition() == 1
                && !pictures(edit).get(0).startsWith("http"));
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.ll_pictures)).getChildCount());
        ((EditText) edit.findViewById(R.id.et_subject)).setText("改过的帖子");
        ((EditText) edit.findViewById(R.id.et_content)).setText("新内容");
        edit.findViewById(R.id.ll_send).performClick();
        ServerRule.idleUntil(() -> "修改成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("改过的帖子", forum.threads.get(myTid).subject);
        assertEquals("新内容", forum.threads.get(myTid).posts.get(0).message.trim());
        // The untouched picture is sent back with the same bytes it was stored with.
        assertTrue(Arrays.equals(picture.toByteArray(), forum.threads.get(myTid).posts.get(0).attachments.get(0)));
    }

    /**
     * Waits up to 20 seconds without checking whether the latch reached zero, and an interrupt
     * fails the test.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editingSendsThePicturesLeftAfterADeleteDuringTheirDownloadAndCopesWithAGoneBoard() throws Exception {
        // The user's thread has two attachments, and the second, 30x40, is the one that must
        // survive.
        Store.User me = rule.server.getStore().addUser("poster1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(rule.server);
        String tid = forum.post(me.uid, "119", "2", "我的帖子", "内容");
        byte[] kept = jpeg(30, 40);
        forum.threads.get(tid).posts.get(0).attachments.addAll(Arrays.asList(jpeg(40, 30), kept));
        rule.login("poster1", "abc12345");
        Activity screen = openBoard("119", "快三助手");
        ServerRule.idleUntil(() -> threads(screen) != null && threads(screen).getChildCount() > 1
                && threads(screen).getChildAt(1).findViewById(R.id.tv_edit) != null);

        // a slow network: the attachment downloads wait, one at a time, behind a held task
        CountDownLatch network = new CountDownLatch(1);
        // With a network limit of 1, AjaxCallback runs one task at a time. The first task holds
        // the queue until network is counted down, so the editor's downloads wait behind it. A
        // second task, queued after the editor starts, signals once the downloads ahead of it have
        // run and then holds the queue again.
        CountDownLatch later = new CountDownLatch(1);
        CountDownLatch firstDownloadsDone = new CountDownLatch(1);
        AjaxCallback.setNetworkLimit(1);
        try {
            AjaxCallback.execute(() -> await(network));
            threads(screen).getChildAt(1).findViewById(R.id.tv_edit).performClick();
            BBSPostsActivity edit = Robolectric.buildActivity(BBSPostsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            AjaxCallback.execute(() -> {
                firstDownloadsDone.countDown();
                await(later);
            });
            LinearLayout row = edit.findViewById(R.id.ll_pictures);
            // Clicking the first picture and the dialog's negative button removes it while its
            // download is still queued, leaving one picture in the row.
            row.getChildAt(0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ServerRule.idleUntil(() -> row.getChildCount() == 1
                    && ((NoDefaultSpinner) edit.findViewById(R.id.sp_category)).getSelectedItemPosition() == 1);
            // Releasing network lets the queued downloads run, and firstDownloadsDone shows they
            // finished before the second held task.
            network.countDown();
            assertTrue(firstDownloadsDone.await(20, TimeUnit.SECONDS));
            // Sends only after the remaining picture's path has become local.
            ServerRule.idleUntil(() -> !pictures(edit).get(0).startsWith("http"));
            edit.findViewById(R.id.ll_send).performClick();
            ServerRule.idleUntil(() -> "修改成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            List<byte[]> sent = forum.threads.get(tid).posts.get(0).attachments;
            // Only the kept picture reaches the server.
            assertEquals(1, sent.size());
            assertTrue("the picture left is sent, not the deleted one", Arrays.equals(kept, sent.get(0)));
        } finally {
            // Releases both latches and restores a limit of 4, even on failure, so later requests
            // are not stuck behind a held task.
            network.countDown();
            later.countDown();
            AjaxCallback.setNetworkLimit(4);
        }

        // a thread of a board the forum no longer has: its categories come back as an error object
        String gone = forum.post(me.uid, "121", "0", "旧版块的帖子", "内容");
        // The old thread is opened from the user centre with the uid extra, where child 1 carries
        // its edit link.
        Activity centre = Robolectric.buildActivity(BBSUcenterActivity.class, new Intent().putExtra("uid", me.uid)).setup().get();
        ListView mine = ((PullToRefreshListView) centre.findViewById(R.id.lv_datalist)).getRefreshableView();
        ServerRule.idleUntil(() -> mine.getChildCount() > 1 && mine.getChildAt(1).findViewById(R.id.tv_edit) != null);
        mine.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        BBSPostsActivity old = Robolectric.buildActivity(BBSPostsActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ServerRule.settle();
        ((EditText) old.findViewById(R.id.et_content)).setText("改过的内容");
        // Keeps the latest dialog before sending, so the wait can tell when a new result dialog
        // appears.
        AlertDialog edited = ShadowAlertDialog.getLatestAlertDialog();
        old.findViewById(R.id.ll_send).performClick();
        ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != edited);
        assertEquals("修改成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The edit is saved even though the board's categories could not be loaded.
        assertEquals("改过的内容", forum.threads.get(gone).posts.get(0).message);
    }

    @Test
    public void postingAsksAUserTheServerWantsBoundToBindFirst() {
        // Creates a thread to reply to, and a user whose store entry demands binding.
        Store.User author = rule.server.getStore().addUser("author1", "abc12345");
        String tid = ForumRoutes.of(rule.server).post(author.uid, "119", "1", "别人的帖子", "内容");
        rule.server.getStore().addUser("unbound1", "abc12345").bindRequired = true;
        rule.login("unbound1", "abc12345");
        Activity screen = openBoard("119", "快三助手");
        ServerRule.idleUntil(() -> threads(screen) != null && threads(screen).getChildCount() > 1
                && threads(screen).getChildAt(1).findViewById(R.id.tv_comment) != null);
        threads(screen).getChildAt(1).findViewById(R.id.tv_comment).performClick();
        BBSPostsActivity reply = Robolectric.buildActivity(BBSPostsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.et_content)).setText("顶一下");
        // Sending starts BindActivity instead of posting, so after settling the thread still has
        // only its first post.
        reply.findViewById(R.id.ll_send).performClick();
        assertEquals("net.taltaria.lottery.modules.loginregister.activity.BindActivity",
                shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
        ServerRule.settle();
        assertEquals(1, ForumRoutes.of(rule.server).threads.get(tid).posts.size());
    }
}
