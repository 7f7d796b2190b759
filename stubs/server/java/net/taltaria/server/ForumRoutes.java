/*
 * Serves an in-memory forum as maps and lists for the routes that register binds on a
 * LotteryServer; register builds one instance and stores it in server.forum, where of finds it.
 * Groups and boards are fixed by the constructor, while threads, posts and private messages take
 * their ids from the one counter nextId, so a tid, pid or pmid never repeats within an instance
 * and a later item has a larger number. Listings run newest first by reversing the insertion order
 * of threads, and a page of posts is cut by slice with Constants.BBS_PAGE_NUMBER items a page.
 * Users and their coins belong to the Store, and each handler looks up the logged-in user through
 * store.user and returns an error map, an empty list or status("false") when there is none.
 * Mentions, replies to another user's thread, new follows and coin gifts append to notices;
 * messageList with type=system returns them and marks them read, and haveUnread checks both
 * notices and private messages.
 */
package net.taltaria.server;

import static net.taltaria.lottery.utils.StringUtils.isBlank;
import static net.taltaria.server.LotteryServer.slice;
import static net.taltaria.server.LotteryServer.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.taltaria.lottery.modules.Constants;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for the forum: boards, threads, replies, users, follows, messages, coins.
 * Boards are fixed (fid 119 is this app's board); threads, posts with their pictures, follows,
 * favourites, messages and coin gifts are kept in this instance. Users are the Store's; a coin
 * gift moves one of the giver's coins to the author.
 */
public class ForumRoutes {

    static class Board {
        final String fid;
        final String name;
        final String[][] types;

        Board(String fid, String name, String[]... types) {
            this.fid = fid;
            this.name = name;
            this.types = types;
        }
    }

    public static class Post {
        public String pid;
        public String tid;
        public String authorid;
        public String message;
        public long dateline;
        public List<String> atuids = new ArrayList<String>();
        public List<byte[]> attachments = new ArrayList<byte[]>();
        public Set<String> givers = new LinkedHashSet<String>();
        public int score;
    }

    public static class Thread {
        public String tid;
        public String fid;
        public String typeid;
        public String subject;
        /** "" ordinary, "top" pinned, "announcement" */
        public String top = "";
        public boolean digest;
        public final List<Post> posts = new ArrayList<Post>();
    }

    public static class Pm {
        public String pmid;
        public String authorid;
        public String touid;
        public String message;
        public long dateline;
        public boolean isnew = true;
    }

    /** A plain grey 48×48 PNG: the avatar of a user who has none, and each medal's image. */
    static final byte[] PLAIN_IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAAAAAByaaZbAAAAIEl"
            + "EQVR42mM4QyJgGNUwqmFUw6iGUQ2jGkY1jGoYWRoAF3wsaoh+TKYAAAAASUVORK5CYII=");

    private final LotteryServer server;
    private final Store store;
    private final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
    private final Map<String, Board> boards = new LinkedHashMap<String, Board>();
    public final Map<String, Thread> threads = new LinkedHashMap<String, Thread>();
    public final Map<String, Post> posts = new HashMap<String, Post>();
    /** uid -> uids that user follows */
    public final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
    /** uid -> favourite tids */
    final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
    public final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    public final List<Pm> pms = new ArrayList<Pm>();
    /** system notices: {uid, message, dateline} */
    final List<String[]> notices = new ArrayList<String[]>();
    private int nextId = 1;

    private ForumRoutes(LotteryServer server) {
        this.server = server;
        this.store = server.getStore();
        addGroup("1", "快三", new Board("119", "快三助手", new String[] { "1", "技巧" }, new String[] { "2", "晒单" }),
                new Board("120", "快三开奖"));
        addGroup("2", "综合", new Board("130", "灌水乐园"), new Board("131", "建议反馈", new String[] { "3", "建议" }));
    }

    private void addGroup(String fid, String name, Board... list) {
        String[] fids = new String[list.length + 1];
        fids[0] = name;
        for (int i = 0; i < list.length; i++) {
            boards.put(list[i].fid, list[i]);
            fids[i + 1] = list[i].fid;
        }
        groups.put(fid, fids);
    }

    /** The forum state of a server (for tests that set what moderators would). */
    public static ForumRoutes of(LotteryServer server) {
        return server.forum;
    }

    static void register(LotteryServer server) {
        ForumRoutes routes = new ForumRoutes(server);
        server.forum = routes;
        server.route(Constants.BBS_HOME_URL, routes::home);
        server.route(Constants.BBS_CATEGORY, routes::categories);
        server.route(Constants.BBS_THREAD_URL, routes::threadList);
        server.route(Constants.BBS_THREAD_SEND_THREAD_URL, routes::addThread);
        server.route(Constants.BBS_THREAD_EDIT_THREAD_URL, routes::edit);
        server.route(Constants.BBS_THREAD_SEND_REPLY_URL, routes::reply);
        server.route(Constants.BBS_THREAD_SEND_COIN_URL, routes::coin);
        server.route(Constants.BBS_USER_URL, routes::profile);
        server.route(Constants.BBS_USER_LISTTHREADS_URL, routes::userThreads);
        server.route(Constants.BBS_USER_REPLIES_URL, routes::userReplies);
        server.route(Constants.BBS_USER_LISTATS_URL, routes::userAts);
        server.route(Constants.BBS_USER_LISTFAVTHREADS_URL, routes::userFavourites);
        server.route(Constants.BBS_USER_LISTFOLLOWER_URL, r -> routes.users(r, true));
        server.route(Constants.BBS_USER_LISTFOLLOWED_URL, r -> routes.users(r, false));
        server.route(Constants.BBS_USER_FOLLOW_URL, r -> routes.follow(r, true));
        server.route(Constants.BBS_USER_UNFOLLOW_URL, r -> routes.follow(r, false));
        server.route(Constants.BBS_USER_ISFOLLOWING_URL, routes::isFollowing);
        server.route(Constants.BBS_USER_CHANGE_AVATAR, routes::avatar);
        server.route(Constants.BBS_MESSAGE_LIST, routes::messageList);
        server.route(Constants.BBS_MESSAGE_READ, routes::read);
        server.route(Constants.BBS_MESSAGE_SEND, routes::send);
        server.route(Constants.BBS_MESSAGE_HAVEUNREAD, routes::haveUnread);
        // Images the replies hand out on the server's own address (Glide and AQuery fetch them as they are).
        server.route("bbs.lottery.example/avatar.php", r -> routes.avatars.getOrDefault(r.param("uid"), PLAIN_IMAGE));
        server.routePrefix("bbs.lottery.example/medal/", r -> PLAIN_IMAGE);
        server.routePrefix("bbs.lottery.example/attachment/", routes::attachment);
    }

    // ------------------------------------------------------------ boards and threads

    private Object home(Request r) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String[]> group : groups.entrySet()) {
            List<Object> forum = new ArrayList<Object>();
            for (int i = 1; i < group.getValue().length; i++) {
                forum.add(boardJson(boards.get(group.getValue()[i])));
            }
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("fid", group.getKey());
            json.put("name", group.getValue()[0]);
            json.put("forum", forum);
            list.add(json);
        }
        return list;
    }

    private Map<String, Object> boardJson(Board board) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("fid", board.fid);
        json.put("name", board.name);
        return json;
    }

    private List<Object> types(Board board) {
        List<Object> list = new ArrayList<Object>();
        for (String[] type : board.types) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("typeid", type[0]);
            json.put("name", type[1]);
            list.add(json);
        }
        return list;
    }

    /** fid: the board's categories, led by "全部". */
    private Object categories(Request r) {
        Board board = boards.get(r.param("fid"));
        if (board == null) {
            return error("errorno", "版块不存在");
        }
        List<Object> list = types(board);
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("typeid", "0");
        all.put("name", "全部");
        list.add(0, all);
        return list;
    }

    /**
     * keyword: threads of all boards holding it. fid without page: the board's first page with its
     * categories, announcements and pinned threads. fid and page: a page of the board's ordinary
     * threads, newest first, of one category (typeid) or by followed users (my_following); with tids
     * (threads already shown), the threads that follow the last of those.
     */
    private Object threadList(Request r) {
        Store.User me = store.user(r);
        String keyword = r.param("keyword");
        if (keyword != null) {
            List<Object> list = new ArrayList<Object>();
            for (Thread thread : newest(threads.values())) {
                if (thread.subject.contains(keyword) || thread.posts.get(0).message.contains(keyword)) {
                    list.add(threadJson(thread, thread.posts.get(0), me));
                }
            }
            return list;
        }
        Board board = boards.get(r.param("fid"));
        if (board == null) {
            return error("errorno", "版块不存在");
        }
        List<Thread> ordinary = new ArrayList<Thread>();
        List<Object> top = new ArrayList<Object>();
        List<Object> announcements = new ArrayList<Object>();
        String typeid = r.param("typeid");
        boolean followed = "true".equals(r.param("my_following"));
        for (Thread thread : newest(threads.values())) {
            if (!thread.fid.equals(board.fid)) {
                continue;
            }
            if (thread.top.equals("top")) {
                top.add(threadJson(thread, thread.posts.get(0), me));
            } else if (thread.top.equals("announcement")) {
                announcements.add(threadJson(thread, thread.posts.get(0), me));
            } else if ((typeid == null || typeid.equals(thread.typeid)) && (!followed
                    || me != null && followingOf(me.uid).contains(thread.posts.get(0).authorid))) {
                ordinary.add(thread);
            }
        }
        if (r.param("page") == null) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("forum", boardJson(board));
            json.put("types", types(board));
            json.put("threads", page(ordinary, 1, me));
            json.put("top_threads", top);
            json.put("announcements", announcements);
            return json;
        }
        int last = -1;
        if (r.param("tids") != null) {
            List<String> shown = Arrays.asList(r.param("tids").split(","));
            for (int i = 0; i < ordinary.size(); i++) {
                last = shown.contains(ordinary.get(i).tid) ? i : last;
            }
        }
        // Threads posted since the shown ones sit above them, so paging goes on after the last shown.
        return last >= 0 ? page(ordinary.subList(last + 1, ordinary.size()), 1, me)
                : page(ordinary, r.intParam("page", 1), me);
    }

    /** A page (from 1) of threads, as their first posts. */
    private List<Object> page(List<Thread> list, int page, Store.User me) {
        List<Post> first = new ArrayList<Post>();
        for (Thread thread : list) {
            first.add(thread.posts.get(0));
        }
        return postPage(first, page, me);
    }

    private static List<Thread> newest(java.util.Collection<Thread> all) {
        List<Thread> list = new ArrayList<Thread>(all);
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> threadJson(Thread thread, Post post, Store.User me) {
        Store.User author = store.users.get(post.authorid);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("tid", thread.tid);
        json.put("pid", post.pid);
        json.put("fid", thread.fid);
        json.put("typeid", thread.typeid);
        json.put("subject", thread.subject);
        json.put("message", post.message);
        json.put("author", author == null ? "" : author.username);
        json.put("authorid", post.authorid);
        json.put("avatar", avatarUrl(post.authorid));
        json.put("dateline", String.valueOf(post.dateline));
        json.put("replies", String.valueOf(thread.posts.size() - 1));
        json.put("sum_score", String.valueOf(post.score));
        json.put("sent_mobi", me != null && post.givers.contains(me.uid));
        List<Object> at = new ArrayList<Object>();
        for (String uid : post.atuids) {
            at.add(userJson(store.users.get(uid)));
        }
        json.put("at_users", at);
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < post.attachments.size(); i++) {
            images.add(server.url("bbs.lottery.example/attachment/" + post.pid + "_" + i + ".jpg"));
        }
        json.put("imagesAttachments", images);
        return json;
    }

    /** A new post of the user's in the thread tid, without content yet. */
    private Post newPost(String uid, String tid) {
        Post post = new Post();
        post.pid = String.valueOf(nextId++);
        post.tid = tid;
        post.authorid = uid;
        post.dateline = server.now() / 1000;
        posts.put(post.pid, post);
        return post;
    }

    /** A new thread (its tid taken before its first post's pid) whose first post, the user's, has no content yet. */
    private Thread newThread(String fid, String typeid, String subject, String uid) {
        Thread thread = new Thread();
        thread.tid = String.valueOf(nextId++);
        thread.fid = fid;
        thread.typeid = typeid;
        thread.subject = subject;
        thread.posts.add(newPost(uid, thread.tid));
        threads.put(thread.tid, thread);
        return thread;
    }

    /** message, atuid (comma list) and attachments[0..8] of an add or edit. */
    private void setContent(Post post, Request r) {
        post.message = r.param("message") == null ? "" : r.param("message");
        post.atuids.clear();
        if (r.param("atuid") != null) {
            for (String uid : r.param("atuid").split(",")) {
                if (store.users.containsKey(uid) && !post.atuids.contains(uid)) {
                    post.atuids.add(uid);
                    notice(uid, store.users.get(post.authorid).username + " 在帖子中@了你");
                }
            }
        }
        post.attachments.clear();
        for (int i = 0; i < 9; i++) {
            byte[] file = r.files.get("attachments[" + i + "]");
            if (file != null) {
                post.attachments.add(file);
            }
        }
    }

    /** fid, typeid (required when the board has categories), subject, message, atuid, attachments. */
    private Object addThread(Request r) {
        Store.User me = store.user(r);
        Board board = boards.get(r.param("fid"));
        if (me == null) {
            return error("error", "请先登录");
        }
        if (board == null) {
            return error("error", "版块不存在");
        }
        if (board.types.length > 0 && !hasType(board, r.param("typeid"))) {
            return error("error", "请选择主题分类");
        }
        if (isBlank(r.param("subject")) || !hasContent(r)) {
            return error("error", "标题和内容不能为空");
        }
        Thread thread = newThread(board.fid, board.types.length > 0 ? r.param("typeid") : "0", r.param("subject"),
                me.uid);
        Post post = thread.posts.get(0);
        setContent(post, r);
        return posted(post);
    }

    /** The reply to a posted thread, edit or reply: its tid and pid, no error. */
    private static Map<String, Object> posted(Post post) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("tid", post.tid);
        json.put("pid", post.pid);
        json.put("error", "");
        return json;
    }

    /** A message, or pictures (attachments[...]) with a blank one, as the app sends them. */
    private static boolean hasContent(Request r) {
        return !isBlank(r.param("message")) || r.files.keySet().stream().anyMatch(name -> name.startsWith("attachments["));
    }

    private static boolean hasType(Board board, String typeid) {
        for (String[] type : board.types) {
            if (type[0].equals(typeid)) {
                return true;
            }
        }
        return false;
    }

    /** tid, pid (the author's post), message, atuid, attachments; for a thread's first post also subject and typeid. */
    private Object edit(Request r) {
        Store.User me = store.user(r);
        Post post = posts.get(r.param("pid"));
        Thread thread = threads.get(r.param("tid"));
        if (me == null) {
            return error("error", "请先登录");
        }
        if (post == null || thread == null || !post.tid.equals(thread.tid)) {
            return error("error", "帖子不存在");
        }
        if (!post.authorid.equals(me.uid)) {
            return error("error", "只能编辑自己的帖子");
        }
        if (!hasContent(r)) {
            return error("error", "内容不能为空");
        }
        if (thread.posts.get(0) == post && r.param("subject") != null) {
            thread.subject = r.param("subject");
            if (r.param("typeid") != null) {
                thread.typeid = r.param("typeid");
            }
        }
        setContent(post, r);
        return posted(post);
    }

    /** tid, original_pid (quoted post), message, atuid, attachments. */
    private Object reply(Request r) {
        Store.User me = store.user(r);
        Thread thread = threads.get(r.param("tid"));
        if (me == null) {
            return error("error", "请先登录");
        }
        if (thread == null) {
            return error("error", "帖子不存在");
        }
        if (!hasContent(r)) {
            return error("error", "内容不能为空");
        }
        Post post = newPost(me.uid, thread.tid);
        setContent(post, r);
        Post quoted = posts.get(r.param("original_pid"));
        if (quoted != null) {
            post.message = "[quote]" + quoted.message + "[/quote]" + post.message;
        }
        thread.posts.add(post);
        String author = thread.posts.get(0).authorid;
        if (!author.equals(me.uid)) {
            notice(author, me.username + " 回复了你的帖子 " + thread.subject);
        }
        return posted(post);
    }

    /** pid, tid: the logged-in user gives one of their coins to the post's author. */
    private Object coin(Request r) {
        Store.User me = store.user(r);
        Post post = posts.get(r.param("pid"));
        if (me == null) {
            return error("error", "请先登录");
        }
        if (post == null || !post.tid.equals(r.param("tid"))) {
            return error("error", "帖子不存在");
        }
        if (post.authorid.equals(me.uid)) {
            return error("error", "不能给自己赠送魔币");
        }
        if (post.givers.contains(me.uid)) {
            return error("error", "您已经赠送过魔币了");
        }
        if (me.coins < 1) {
            return error("error", "魔币不足");
        }
        me.coins--;
        store.users.get(post.authorid).coins++;
        post.givers.add(me.uid);
        post.score++;
        notice(post.authorid, me.username + " 赠送了你1个魔币");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("msg", "1");
        return json;
    }

    // ------------------------------------------------------------ users

    private Object profile(Request r) {
        Store.User user = store.users.get(r.fields.get("uid"));
        if (user == null) {
            return error("errorno", "1", "error", "用户不存在");
        }
        int threadCount = threadsOf(user.uid, null).size();
        int bestCount = threadsOf(user.uid, "best").size();
        int replyCount = repliesOf(user.uid).size();
        Map<String, Object> json = userJson(user);
        json.put("title", title(threadCount, replyCount));
        json.put("avatar", avatarUrl(user.uid));
        json.put("regdate", String.valueOf(user.regdate));
        json.put("num_following", String.valueOf(followingOf(user.uid).size()));
        json.put("num_followers", String.valueOf(followersOf(user.uid).size()));
        json.put("num_jinghua", String.valueOf(bestCount));
        json.put("num_mobi", String.valueOf(user.coins));
        json.put("num_threads", String.valueOf(threadCount));
        json.put("num_replies", String.valueOf(replyCount));
        json.put("num_ats", String.valueOf(atsOf(user.uid).size()));
        json.put("num_favs", String.valueOf(favouritesOf(user.uid).size()));
        List<String> medals = new ArrayList<String>();
        if (threadCount > 0) {
            medals.add(server.url("bbs.lottery.example/medal/thread.png"));
        }
        if (bestCount > 0) {
            medals.add(server.url("bbs.lottery.example/medal/digest.png"));
        }
        json.put("medals", medals);
        return json;
    }

    private static String title(int threadCount, int replyCount) {
        int count = threadCount + replyCount;
        return count >= 50 ? "中级会员" : count >= 10 ? "初级会员" : "新手上路";
    }

    private Map<String, Object> userJson(Store.User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uid", user.uid);
        json.put("username", user.username);
        return json;
    }

    private String avatarUrl(String uid) {
        return server.url("bbs.lottery.example/avatar.php?uid=" + uid + "&size=big");
    }

    /** attachment/PID_INDEX.jpg: the stored bytes of that picture of the post. */
    private Object attachment(Request r) {
        String[] id = r.path.substring(r.path.lastIndexOf('/') + 1).split("[_.]");
        return posts.get(id[0]).attachments.get(Integer.parseInt(id[1]));
    }

    /** by=best: digests; by=mobi: threads given coins, most first. */
    private List<Thread> threadsOf(String uid, String by) {
        List<Thread> list = new ArrayList<Thread>();
        for (Thread thread : newest(threads.values())) {
            Post first = thread.posts.get(0);
            if (first.authorid.equals(uid) && (by == null || by.equals("best") && thread.digest
                    || by.equals("mobi") && first.score > 0)) {
                list.add(thread);
            }
        }
        if ("mobi".equals(by)) {
            list.sort((a, b) -> b.posts.get(0).score - a.posts.get(0).score);
        }
        return list;
    }

    private List<Post> repliesOf(String uid) {
        List<Post> list = new ArrayList<Post>();
        for (Thread thread : threads.values()) {
            for (int i = 1; i < thread.posts.size(); i++) {
                if (thread.posts.get(i).authorid.equals(uid)) {
                    list.add(thread.posts.get(i));
                }
            }
        }
        list.sort((a, b) -> Integer.parseInt(b.pid) - Integer.parseInt(a.pid));
        return list;
    }

    private List<Post> atsOf(String uid) {
        List<Post> list = new ArrayList<Post>();
        for (Post post : posts.values()) {
            if (post.atuids.contains(uid)) {
                list.add(post);
            }
        }
        list.sort((a, b) -> Integer.parseInt(b.pid) - Integer.parseInt(a.pid));
        return list;
    }

    private List<Thread> favouritesOf(String uid) {
        List<Thread> list = new ArrayList<Thread>();
        for (String tid : favourites.getOrDefault(uid, Collections.<String>emptySet())) {
            if (threads.containsKey(tid)) {
                list.add(threads.get(tid));
            }
        }
        return list;
    }

    private Object userThreads(Request r) {
        return page(threadsOf(r.fields.get("uid"), r.param("by")), r.intParam("page", 1), store.user(r));
    }

    private Object userReplies(Request r) {
        return postPage(repliesOf(r.fields.get("uid")), r.intParam("page", 1), store.user(r));
    }

    private Object userAts(Request r) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("threads", postPage(atsOf(r.fields.get("uid")), r.intParam("page", 1), store.user(r)));
        return json;
    }

    private Object userFavourites(Request r) {
        return page(favouritesOf(r.fields.get("uid")), r.intParam("page", 1), store.user(r));
    }

    /** A page (from 1; none below 1) of posts, each with its thread. */
    private List<Object> postPage(List<Post> list, int page, Store.User me) {
        List<Object> json = new ArrayList<Object>();
        int size = Constants.BBS_PAGE_NUMBER;
        for (Post post : slice(list, (page - 1) * size, size)) {
            json.add(threadJson(threads.get(post.tid), post, me));
        }
        return json;
    }

    Set<String> followingOf(String uid) {
        return following.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
    }

    private List<String> followersOf(String uid) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : following.entrySet()) {
            if (entry.getValue().contains(uid)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * uid (else the logged-in user): whom the user follows (following) or who follows the user;
     * key filters names; page (or limit) as sent.
     */
    private Object users(Request r, boolean followingList) {
        String uid = r.fields.get("uid");
        if (uid == null) {
            Store.User me = store.user(r);
            if (me == null) {
                return new ArrayList<Object>();
            }
            uid = me.uid;
        }
        List<String> uids = new ArrayList<String>(followingList ? followingOf(uid) : followersOf(uid));
        String key = r.param("key");
        int limit = r.intParam("limit", Constants.BBS_PAGE_NUMBER);
        int from = r.param("limit") != null ? 0 : (r.intParam("page", 1) - 1) * limit;
        List<Store.User> list = new ArrayList<Store.User>();
        for (String id : uids) {
            Store.User user = store.users.get(id);
            if (key == null || user.username.contains(key)) {
                list.add(user);
            }
        }
        List<Object> json = new ArrayList<Object>();
        for (Store.User user : slice(list, from, limit)) {
            Map<String, Object> item = userJson(user);
            item.put("title", title(threadsOf(user.uid, null).size(), repliesOf(user.uid).size()));
            item.put("avatar", avatarUrl(user.uid));
            json.add(item);
        }
        return json;
    }

    /** followuid: the logged-in user follows or unfollows that user. */
    private Object follow(Request r, boolean follow) {
        Store.User me = store.user(r);
        String uid = r.param("followuid");
        if (me == null || !store.users.containsKey(uid) || uid.equals(me.uid)) {
            return status("false");
        }
        if (follow) {
            if (followingOf(me.uid).add(uid)) {
                notice(uid, me.username + " 关注了你");
            }
        } else {
            followingOf(me.uid).remove(uid);
        }
        return status("true");
    }

    private Object isFollowing(Request r) {
        Store.User me = store.user(r);
        return status(String.valueOf(me != null && followingOf(me.uid).contains(r.param("followuid"))));
    }

    /** multipart avatar: the logged-in user's new avatar. */
    private Object avatar(Request r) {
        Store.User me = store.user(r);
        byte[] file = r.files.get("avatar");
        if (me == null) {
            return error("errorno", "1", "msg", "请先登录");
        }
        if (file == null || file.length == 0) {
            return error("errorno", "2", "msg", "没有收到图片");
        }
        avatars.put(me.uid, file);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("msg", "ok");
        return json;
    }

    // ------------------------------------------------------------ messages

    private void notice(String uid, String message) {
        notices.add(new String[] { uid, message, String.valueOf(server.now() / 1000), "1" });
    }

    /** uid (the logged-in user): conversations, newest first; type=system: notices. */
    private Object messageList(Request r) {
        Store.User me = store.user(r);
        List<Object> list = new ArrayList<Object>();
        if (me == null) {
            return list;
        }
        if ("system".equals(r.param("type"))) {
            for (int i = notices.size() - 1; i >= 0; i--) {
                String[] notice = notices.get(i);
                if (notice[0].equals(me.uid)) {
                    Map<String, Object> json = new LinkedHashMap<String, Object>();
                    json.put("tousername", "系统消息");
                    json.put("message", notice[1]);
                    json.put("dateline", notice[2]);
                    json.put("isnew", notice[3]);
                    notice[3] = "0";
                    list.add(json);
                }
            }
            return list;
        }
        Map<String, Pm> last = new LinkedHashMap<String, Pm>();
        Map<String, Boolean> unread = new HashMap<String, Boolean>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            Pm pm = pms.get(i);
            String other = pm.authorid.equals(me.uid) ? pm.touid : pm.touid.equals(me.uid) ? pm.authorid : null;
            if (other != null) {
                last.putIfAbsent(other, pm);
                if (pm.touid.equals(me.uid) && pm.isnew) {
                    unread.put(other, true);
                }
            }
        }
        for (Map.Entry<String, Pm> entry : last.entrySet()) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("touid", entry.getKey());
            json.put("tousername", store.users.get(entry.getKey()).username);
            json.put("avatar", avatarUrl(entry.getKey()));
            json.put("message", entry.getValue().message);
            json.put("dateline", String.valueOf(entry.getValue().dateline));
            json.put("isnew", unread.containsKey(entry.getKey()) ? "1" : "0");
            list.add(json);
        }
        return list;
    }

    /**
     * touid, limit, dateline, pmids[]: the conversation's newest limit messages (when given, at or before
     * dateline and not among the pmids already shown), oldest first; the other user's messages are then read.
     */
    private Object read(Request r) {
        Store.User me = store.user(r);
        List<Object> list = new ArrayList<Object>();
        String other = r.param("touid");
        if (me == null || other == null) {
            return list;
        }
        long before = r.param("dateline") == null ? Long.MAX_VALUE : Long.parseLong(r.param("dateline"));
        List<String> shown = Arrays.asList(r.param("pmids[]") == null ? new String[0] : r.param("pmids[]").split(","));
        int limit = r.intParam("limit", 6);
        List<Pm> found = new ArrayList<Pm>();
        for (int i = pms.size() - 1; i >= 0 && found.size() < limit; i--) {
            Pm pm = pms.get(i);
            if (pm.dateline <= before && !shown.contains(pm.pmid) && (pm.authorid.equals(me.uid) && pm.touid.equals(other)
                    || pm.authorid.equals(other) && pm.touid.equals(me.uid))) {
                found.add(0, pm);
            }
        }
        for (Pm pm : found) {
            if (pm.touid.equals(me.uid)) {
                pm.isnew = false;
            }
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("pmid", pm.pmid);
            json.put("authorid", pm.authorid);
            json.put("message", pm.message);
            json.put("avatar", avatarUrl(pm.authorid));
            json.put("dateline", String.valueOf(pm.dateline));
            list.add(json);
        }
        return list;
    }

    /** touid, message: a private message from the logged-in user. */
    private Object send(Request r) {
        Store.User me = store.user(r);
        if (me == null) {
            return error("errno", "1", "error", "请先登录");
        }
        if (!store.users.containsKey(r.param("touid")) || me.uid.equals(r.param("touid"))) {
            return error("errno", "2", "error", "收件人不存在");
        }
        if (isBlank(r.param("message"))) {
            return error("errno", "3", "error", "内容不能为空");
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("pid", pm(me.uid, r.param("touid"), r.param("message")).pmid);
        return json;
    }

    private Object haveUnread(Request r) {
        Store.User me = store.user(r);
        boolean unread = false;
        if (me != null) {
            for (Pm pm : pms) {
                unread |= pm.touid.equals(me.uid) && pm.isnew;
            }
            for (String[] notice : notices) {
                unread |= notice[0].equals(me.uid) && notice[3].equals("1");
            }
        }
        return status(String.valueOf(unread));
    }

    // ------------------------------------------------------------ test helpers

    /** A thread by the user, as posted through the app; returns its tid. */
    public String post(String uid, String fid, String typeid, String subject, String message) {
        Thread thread = newThread(fid, typeid, subject, uid);
        thread.posts.get(0).message = message;
        return thread.tid;
    }

    /** A private message, as sent through the app. */
    public Pm pm(String fromUid, String toUid, String message) {
        Pm pm = new Pm();
        pm.pmid = String.valueOf(nextId++);
        pm.authorid = fromUid;
        pm.touid = toUid;
        pm.message = message;
        pm.dateline = server.now() / 1000;
        pms.add(pm);
        return pm;
    }

    /** Marks a thread as digest, pinned ("top") or announcement, as the board's moderators would. */
    public void setThread(String tid, boolean digest, String top) {
        threads.get(tid).digest = digest;
        threads.get(tid).top = top;
    }

    public void addFavourite(String uid, String tid) {
        favourites.computeIfAbsent(uid, k -> new LinkedHashSet<String>()).add(tid);
    }

    /** (key, message): {error} or {errorno|errno: "1", error}; else the pairs as given. */
    private static Map<String, Object> error(String... pairs) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        if (pairs.length == 2) {
            if (!pairs[0].equals("error")) {
                json.put(pairs[0], "1");
            }
            json.put("error", pairs[1]);
            return json;
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
