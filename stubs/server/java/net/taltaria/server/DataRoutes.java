package net.taltaria.server;

import static net.taltaria.lottery.utils.StringUtils.isBlank;
import static net.taltaria.server.LotteryServer.slice;
import static net.taltaria.server.LotteryServer.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for statistics of the data tab and the chart screens: data grids, charts, favourites, error reports.
 * <p>
 * Every figure is computed from the draws of the requested lottery (lotid; empty means the app's
 * default 吉林快三) at the server's clock, newest first: 当前遗漏 = draws since the newest hit; 历史最高遗漏
 * = the longest run of misses in the newest {@link #HISTORY} draws; 理论遗漏 = 216 / the dice outcomes
 * (of 216) that hit, rounded; 当前遗漏周期 = 当前遗漏 / 理论遗漏 (two decimals); 百期 counts cover the
 * newest 100 draws; 当前/最大连出期数 = the newest run of hits / the longest one in the {@link #HISTORY}
 * draws. The cells are in the order of the app's grids (res/values/arrays.xml).
 */
class DataRoutes {

    static final int HISTORY = 500;
    static final int HUNDRED = 100;

    /** 三同号 111..666, 三不同号 123..456, 二同号单选 112..665, 和值 3..18, 二不同号 12..56, 二同号 11..66, 独胆 1..6 */
    static final List<String> SAME3 = new ArrayList<String>(), DIFF3 = new ArrayList<String>(),
            PAIR = new ArrayList<String>(), SUMS = new ArrayList<String>(), TWO_DIFF = new ArrayList<String>(),
            TWO_SAME = new ArrayList<String>(), ONE = new ArrayList<String>();

    static {
        for (int a = 1; a <= 6; a++) {
            SAME3.add("" + a + a + a);
            TWO_SAME.add("" + a + a);
            ONE.add("" + a);
            for (int b = 1; b <= 6; b++) {
                if (b != a) {
                    PAIR.add("" + a + a + b);
                }
                if (b > a) {
                    TWO_DIFF.add("" + a + b);
                }
                for (int c = b + 1; c <= 6; c++) {
                    if (b > a) {
                        DIFF3.add("" + a + b + c);
                    }
                }
            }
        }
        for (int s = 3; s <= 18; s++) {
            SUMS.add(String.valueOf(s));
        }
    }

    private final LotteryServer server;
    private final Store store;
    private final List<Map<String, String>> bugs = new ArrayList<Map<String, String>>();

    private DataRoutes(LotteryServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    static void register(LotteryServer server) {
        DataRoutes routes = new DataRoutes(server);
        String issue = LotteryServer.KS + "issue/";
        routes.figures(issue + "getdata1.html", draws -> omissions(draws, "7", SAME3, DataRoutes::exactly));
        routes.figures(issue + "getdata2.html", draws -> omissions(draws, "8", DIFF3, DataRoutes::exactly));
        routes.figures(issue + "getdata3.html", draws -> omissions(draws, "9", PAIR, DataRoutes::exactly));
        routes.figures(issue + "getdata4.html", DataRoutes::sums);
        routes.figures(issue + "getdata5.html", draws -> twoCodes(draws, "2", TWO_DIFF, DataRoutes::both));
        routes.figures(issue + "getdata6.html", draws -> twoCodes(draws, "3", TWO_SAME, DataRoutes::twice));
        routes.figures(issue + "getdata7.html", DataRoutes::single);
        routes.figures(issue + "getdata8.html", draws -> hotCold(draws, "2", TWO_DIFF, DataRoutes::both));
        routes.figures(issue + "getdata9.html", draws -> hotCold(draws, "3", TWO_SAME, DataRoutes::twice));
        routes.figures(issue + "getdata15.html", draws -> hotCold(draws, "1", ONE, DataRoutes::contains));
        routes.figures(issue + "getdata10.html", draws -> form(draws, "6", DataRoutes::triple));
        routes.figures(issue + "getdata11.html", draws -> form(draws, "5", DataRoutes::straight));
        server.route(issue + "getdata12.html", r -> routes.forms(r, "attrs2"));
        server.route(issue + "getdata13.html", r -> routes.forms(r, "attrs3"));
        server.route(issue + "getdata14.html", r -> routes.forms(r, "attrs4"));
        server.route("https://tools.lottery-app.example/api/tubiao/nav", routes::nav);
        server.route("https://tools.lottery.example/api/tubiao/zstgrouplist.html", routes::chartGroups);
        server.route(Constants.LOGIN_BASE_URL + "edit/addcorrect.html", routes::addBug);
        server.route(Constants.LOGIN_BASE_URL + "edit/getcorrect.html", routes::bugs);
        server.route(Constants.LOGIN_BASE_URL + "edit/supplyce.html", routes::supplyBug);
    }

    // ---------------------------------------------------------------- draws and figures

    /** The requested lottery (lotid; empty means 吉林快三), or null. */
    private static Draws.Lottery lottery(Request r) {
        String lotid = r.param("lotid");
        return Draws.LOTTERIES.get(lotid == null || lotid.isEmpty() ? "jlk3" : lotid);
    }

    /** A route answering figures of the dice of the lottery's newest HISTORY draws (each sorted, newest first). */
    private void figures(String url, Function<List<int[]>, Object> figures) {
        server.route(url, r -> {
            Draws.Lottery lottery = lottery(r);
            if (lottery == null) {
                return status("0", "没有该彩种的数据");
            }
            List<int[]> draws = new ArrayList<int[]>();
            for (Draws.Draw draw : lottery.latest(server.now(), 0, HISTORY)) {
                draws.add(dice(draw.numbers));
            }
            return figures.apply(draws);
        });
    }

    static int[] dice(List<String> numbers) {
        int[] dice = new int[numbers.size()];
        for (int i = 0; i < dice.length; i++) {
            dice[i] = Integer.parseInt(numbers.get(i));
        }
        return dice;
    }

    interface Cell {
        boolean hits(String cell, int[] dice);
    }

    /** The draw is the cell's dice (111, 123, 112 = a pair of 1 and a 2). */
    static boolean exactly(String cell, int[] dice) {
        char[] digits = cell.toCharArray();
        Arrays.sort(digits);
        return new String(digits).equals("" + dice[0] + dice[1] + dice[2]);
    }

    /** Both numbers of 12 appear. */
    static boolean both(String cell, int[] dice) {
        return count(dice, cell.charAt(0) - '0') > 0 && count(dice, cell.charAt(1) - '0') > 0;
    }

    /** 11: at least two 1s. */
    static boolean twice(String cell, int[] dice) {
        return count(dice, cell.charAt(0) - '0') >= 2;
    }

    static boolean contains(String cell, int[] dice) {
        return count(dice, Integer.parseInt(cell)) > 0;
    }

    /** 豹子: three of a kind (sorted dice). */
    static boolean triple(int[] dice) {
        return dice[0] == dice[2];
    }

    /** 顺子: three in a row (sorted dice). */
    static boolean straight(int[] dice) {
        return dice[0] + 1 == dice[1] && dice[1] + 1 == dice[2];
    }

    static int count(int[] dice, int number) {
        int n = 0;
        for (int d : dice) {
            if (d == number) {
                n++;
            }
        }
        return n;
    }

    static int omission(List<int[]> draws, Predicate<int[]> hit) {
        int i = 0;
        while (i < draws.size() && !hit.test(draws.get(i))) {
            i++;
        }
        return i;
    }

    static int longestMisses(List<int[]> draws, Predicate<int[]> hit) {
        return longest(draws, hit.negate());
    }

    static int longest(List<int[]> draws, Predicate<int[]> in) {
        int longest = 0, run = 0;
        for (int[] dice : draws) {
            run = in.test(dice) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return longest;
    }

    static int hundredCount(List<int[]> draws, Predicate<int[]> hit) {
        int n = 0;
        for (int i = 0; i < Math.min(HUNDRED, draws.size()); i++) {
            if (hit.test(draws.get(i))) {
                n++;
            }
        }
        return n;
    }

    /** 216 / the outcomes of three dice that hit, rounded. */
    static long theory(Predicate<int[]> hit) {
        int ways = 0;
        for (int a = 1; a <= 6; a++) {
            for (int b = 1; b <= 6; b++) {
                for (int c = 1; c <= 6; c++) {
                    int[] dice = {a, b, c};
                    Arrays.sort(dice);
                    if (hit.test(dice)) {
                        ways++;
                    }
                }
            }
        }
        return Math.round(216.0 / ways);
    }

    static String cycle(int omission, long theory) {
        return String.format(Locale.US, "%.2f", (double) omission / theory);
    }

    /** omitN, omitN_big, omitN_cycle per cell, themisperiod for the grid (cells are equally likely). */
    private static Map<String, Object> omissions(List<int[]> draws, String n, List<String> cells, Cell cell) {
        Map<String, Object> reply = status("1");
        List<String> omit = new ArrayList<String>(), big = new ArrayList<String>(), cycle = new ArrayList<String>();
        long theory = 0;
        for (String c : cells) {
            Predicate<int[]> hit = dice -> cell.hits(c, dice);
            theory = theory(hit);
            int o = omission(draws, hit);
            omit.add(String.valueOf(o));
            big.add(String.valueOf(longestMisses(draws, hit)));
            cycle.add(cycle(o, theory));
        }
        reply.put("omit" + n, omit);
        reply.put("omit" + n + "_big", big);
        reply.put("omit" + n + "_cycle", cycle);
        reply.put("themisperiod", String.valueOf(theory));
        return reply;
    }

    /** 和值: omit4, omit4_big, omit4_cycle and themisperiod, one per sum. */
    private static Object sums(List<int[]> draws) {
        Map<String, Object> reply = status("1");
        List<String> omit = new ArrayList<String>(), big = new ArrayList<String>(), cycle = new ArrayList<String>(),
                period = new ArrayList<String>();
        for (String s : SUMS) {
            int sum = Integer.parseInt(s);
            Predicate<int[]> hit = dice -> dice[0] + dice[1] + dice[2] == sum;
            long theory = theory(hit);
            int o = omission(draws, hit);
            omit.add(String.valueOf(o));
            big.add(String.valueOf(longestMisses(draws, hit)));
            cycle.add(cycle(o, theory));
            period.add(String.valueOf(theory));
        }
        reply.put("omit4", omit);
        reply.put("omit4_big", big);
        reply.put("omit4_cycle", cycle);
        reply.put("themisperiod", period);
        return reply;
    }

    /** 二不同号 / 二同号: the omissions plus cs (百期内出现次数), nocN and nocN_big (当前/最大连出期数). */
    private static Object twoCodes(List<int[]> draws, String n, List<String> cells, Cell cell) {
        Map<String, Object> reply = omissions(draws, n, cells, cell);
        List<String> cs = new ArrayList<String>(), noc = new ArrayList<String>(), nocBig = new ArrayList<String>();
        for (String c : cells) {
            Predicate<int[]> hit = dice -> cell.hits(c, dice);
            cs.add(String.valueOf(hundredCount(draws, hit)));
            noc.add(String.valueOf(omission(draws, hit.negate())));
            nocBig.add(String.valueOf(longest(draws, hit)));
        }
        reply.put("cs", cs);
        reply.put("noc" + n, noc);
        reply.put("noc" + n + "_big", nocBig);
        return reply;
    }

    /** 独胆: omit1, omit1_big, cs1..cs4 (百期内出现 / 出豹子 / 出对子 / 出单号次数), noc1, noc1_big. */
    private static Object single(List<int[]> draws) {
        Map<String, Object> reply = status("1");
        List<List<String>> lists = new ArrayList<List<String>>();
        String[] names = {"omit1", "omit1_big", "cs1", "cs2", "cs3", "cs4", "noc1", "noc1_big"};
        for (String name : names) {
            List<String> list = new ArrayList<String>();
            lists.add(list);
            reply.put(name, list);
        }
        for (String c : ONE) {
            int number = Integer.parseInt(c);
            Predicate<int[]> hit = dice -> count(dice, number) > 0;
            lists.get(0).add(String.valueOf(omission(draws, hit)));
            lists.get(1).add(String.valueOf(longestMisses(draws, hit)));
            lists.get(2).add(String.valueOf(hundredCount(draws, hit)));
            for (int times = 3; times >= 1; times--) {
                int t = times;
                lists.get(6 - times).add(String.valueOf(hundredCount(draws, dice -> count(dice, number) == t)));
            }
            lists.get(6).add(String.valueOf(omission(draws, hit.negate())));
            lists.get(7).add(String.valueOf(longest(draws, hit)));
        }
        return reply;
    }

    /** 冷热: rwl = 百期内出现次数 (blue), omitN = 当前遗漏 (red), per cell. */
    private static Object hotCold(List<int[]> draws, String n, List<String> cells, Cell cell) {
        Map<String, Object> reply = status("1");
        List<String> rwl = new ArrayList<String>(), omit = new ArrayList<String>();
        for (String c : cells) {
            Predicate<int[]> hit = dice -> cell.hits(c, dice);
            rwl.add(String.valueOf(hundredCount(draws, hit)));
            omit.add(String.valueOf(omission(draws, hit)));
        }
        reply.put("rwl", rwl);
        reply.put("omit" + n, omit);
        return reply;
    }

    /** 豹子通选 (omit6...) / 顺子通选 (omit5...): one figure each. */
    private static Object form(List<int[]> draws, String n, Predicate<int[]> hit) {
        Map<String, Object> reply = status("1");
        long theory = theory(hit);
        int o = omission(draws, hit);
        reply.put("omit" + n, String.valueOf(o));
        reply.put("omit" + n + "_big", String.valueOf(longestMisses(draws, hit)));
        reply.put("themisperiod", String.valueOf(theory));
        reply.put("omit" + n + "_cycle", cycle(o, theory));
        return reply;
    }

    /** The newest 100 issues (a bare array) with attrs2 大|小 (和值 11+ is 大), attrs3 单|双, attrs4 豹子|组三|组六. */
    private Object forms(Request r, String attr) {
        Draws.Lottery lottery = lottery(r);
        List<Object> rows = new ArrayList<Object>();
        if (lottery == null) {
            return rows;
        }
        for (Draws.Draw draw : lottery.latest(server.now(), 0, HUNDRED)) {
            int[] dice = dice(draw.numbers);
            int sum = dice[0] + dice[1] + dice[2];
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("issue", draw.issue);
            if (attr.equals("attrs2")) {
                row.put(attr, sum >= 11 ? "大" : "小");
            } else if (attr.equals("attrs3")) {
                row.put(attr, sum % 2 == 1 ? "单" : "双");
            } else {
                row.put(attr, dice[0] == dice[2] ? "豹子" : dice[0] == dice[1] || dice[1] == dice[2] ? "组三" : "组六");
            }
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- charts

    /** Chart home groups: 福利彩票, 体育彩票, and the high-frequency lotteries the server draws. */
    private Object nav(Request r) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("flcp", navGroup("福利彩票", "ssq", "3d", "qlc"));
        reply.put("tycp", navGroup("体育彩票", "dlt", "pl3", "pl5", "qxc"));
        reply.put("gpcp", navGroup("高频彩票", Draws.LOTTERIES.keySet().toArray(new String[0])));
        return reply;
    }

    private static Map<String, Object> navGroup(String name, String... lotids) {
        List<Object> data = new ArrayList<Object>();
        for (String lotid : lotids) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("k", lotid);
            Draws.Lottery lottery = Draws.LOTTERIES.get(lotid);
            item.put("v", lottery != null ? lottery.name : LotteryNumberUtils.getLotnameByLotid(lotid));
            data.add(item);
        }
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("name", name);
        group.put("data", data);
        return group;
    }

    /** The chart pages of a lottery by group: 快三 charts for the lotteries drawn here, the basic ones otherwise. */
    private Object chartGroups(Request r) {
        List<Object> groups = new ArrayList<Object>();
        String lotid = r.param("lotid");
        if (Draws.LOTTERIES.containsKey(lotid)) {
            groups.add(chartGroup("基本走势", "jbzs", "基本走势", "hzzs", "和值走势", "kdzs", "跨度走势"));
            groups.add(chartGroup("形态走势", "xtzs", "形态走势", "dxzs", "大小走势", "dszs", "单双走势"));
        } else if (lotid != null && !lotid.isEmpty()) {
            groups.add(chartGroup("基本走势", "jbzs", "基本走势", "hzzs", "和值走势"));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("group", groups);
        return reply;
    }

    private static Map<String, Object> chartGroup(String name, String... enCn) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < enCn.length; i += 2) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("en", enCn[i]);
            item.put("cn", enCn[i + 1]);
            list.add(item);
        }
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("groupname", name);
        group.put("list", list);
        return group;
    }

    // ---------------------------------------------------------------- error reports

    /** type (1 数据错误, 2 功能错误), url, title, content; uid empty = anonymous, else it must log in. */
    private Object addBug(Request r) {
        String uid = r.param("uid");
        if (uid != null && !uid.isEmpty() && store.user(r) == null) {
            return status("0", "请先登录");
        }
        if (isBlank(r.param("title")) || isBlank(r.param("content"))) {
            return status("0", "主题和问题描述不能为空");
        }
        Map<String, String> bug = new LinkedHashMap<String, String>();
        bug.put("id", String.valueOf(bugs.size() + 1));
        bug.put("uid", uid == null ? "" : uid);
        bug.put("type", r.param("type"));
        bug.put("url", r.param("url"));
        bug.put("title", r.param("title"));
        bug.put("content", r.param("content"));
        bug.put("reply", "");
        bug.put("time", Draws.format("yyyy-MM-dd HH:mm", server.now() / 1000));
        bugs.add(bug);
        return status("1", "提交成功");
    }

    /** The logged-in user's reports, newest first, 20 a page (page from 1). */
    private Object bugs(Request r) {
        Store.User user = store.user(r);
        Map<String, Object> reply = status(user == null ? "0" : "1", user == null ? "请先登录" : null);
        List<Object> data = new ArrayList<Object>();
        if (user != null) {
            List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
            for (int i = bugs.size() - 1; i >= 0; i--) {
                if (bugs.get(i).get("uid").equals(user.uid)) {
                    mine.add(bugs.get(i));
                }
            }
            for (Map<String, String> bug : slice(mine, (Math.max(1, r.intParam("page", 1)) - 1) * 20, 20)) {
                Map<String, String> item = new LinkedHashMap<String, String>(bug);
                item.remove("uid");
                data.add(item);
            }
        }
        reply.put("data", data);
        return reply;
    }

    /** Adds content to one of the logged-in user's reports (id). */
    private Object supplyBug(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return status("0", "请先登录");
        }
        if (isBlank(r.param("content"))) {
            return status("0", "补充问题不能为空");
        }
        for (Map<String, String> bug : bugs) {
            if (bug.get("id").equals(r.param("id")) && bug.get("uid").equals(user.uid)) {
                bug.put("content", bug.get("content") + "\n补充：" + r.param("content"));
                return status("1", "补充成功");
            }
        }
        return status("0", "没有这条报错");
    }
}
