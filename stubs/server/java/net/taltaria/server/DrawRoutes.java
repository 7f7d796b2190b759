package net.taltaria.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.taltaria.lottery.modules.Constants;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for draw-number screens of the other lotteries and football results.
 * Draws come from {@link Draws}; prize tables, 试机号 and football matches from generators seeded by
 * lottery and issue (or day), so the same moment always gives the same answers.
 */
class DrawRoutes {

    private static final String WWW = "https://www.lottery.example/interface/";
    private static final String DATA = "https://data.lottery.example/api/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] TEAMS = {"曼联", "切尔西", "阿森纳", "利物浦", "曼城", "热刺", "埃弗顿", "皇马",
            "巴萨", "马竞", "塞维利亚", "拜仁", "多特蒙德", "沃尔夫斯堡", "尤文图斯", "国际米兰", "AC米兰", "罗马",
            "那不勒斯", "巴黎圣曼", "里昂", "摩纳哥", "波尔图", "本菲卡", "阿贾克斯", "埃因霍温"};
    /** 胜负彩: 周二、周五、周日 22:00 开奖, 期号 yy + 当年第几期. */
    private static final Draws.Schedule SFC = new Draws.Weekly(LocalTime.of(22, 0), true, DayOfWeek.TUESDAY,
            DayOfWeek.FRIDAY, DayOfWeek.SUNDAY);

    private final LotteryServer server;

    private DrawRoutes(LotteryServer server) {
        this.server = server;
    }

    static void register(LotteryServer server) {
        DrawRoutes routes = new DrawRoutes(server);
        server.route(WWW + "lotList.php", routes::lotList);
        server.route(WWW + "lotDetails.php", routes::lotDetails);
        server.route(WWW + "KJdata.php", routes::latestAll);
        server.route(DATA + "get_gaopin_list_first", routes::latestHighFrequency);
        // the path carries lotid and page: .../lotid/<lotid>/page/<page>
        server.routePrefix(DATA + "get_gaopin_list_by_lotid/lotid/", routes::highFrequencyList);
        server.route(Constants.LN_ZC_LAST, routes::footballLast);
        server.route(Constants.LN_ZC_JC_LIST, routes::jcList);
        server.route(Constants.LN_ZC_SF_LIST, routes::sfcList);
        server.route(Constants.LN_ZC_SF_DETAIL, routes::sfcDetail);
    }

    // ---------------------------------------------------------------- number lotteries

    private static List<Draws.Lottery> highFrequency() {
        List<Draws.Lottery> list = new ArrayList<Draws.Lottery>(Draws.LOTTERIES.values());
        for (Draws.Lottery lottery : Draws.OTHERS.values()) {
            if (lottery.schedule instanceof Draws.Daily) {
                list.add(lottery);
            }
        }
        return list;
    }

    private static Draws.Lottery lottery(String lotid) {
        if ("pl3".equals(lotid) || "pl5".equals(lotid)) {
            lotid = "p" + lotid.substring(2);
        }
        Draws.Lottery lottery = Draws.OTHERS.get(lotid);
        return lottery != null ? lottery : Draws.LOTTERIES.get(lotid);
    }

    /** lotid, list (page from 1): 20 draws a page, newest first. */
    private Object lotList(Request r) {
        Draws.Lottery lottery = lottery(r.param("lotid"));
        return lottery == null ? new ArrayList<Object>()
                : page(lottery, r.param("lotid"), Math.max(1, r.intParam("list", 1)));
    }

    /** The path's lotid and page: 20 draws a page, newest first. */
    private Object highFrequencyList(Request r) {
        String[] path = r.path.split("/");
        String lotid = path[path.length - 3];
        int page = Integer.parseInt(path[path.length - 1]);
        return page(lottery(lotid), lotid, page);
    }

    /** Rows of a page of 20 draws, newest first, named lotid. */
    private List<Object> page(Draws.Lottery lottery, String lotid, int page) {
        List<Object> rows = new ArrayList<Object>();
        for (Draws.Draw draw : lottery.latest(server.now(), (page - 1) * 20, 20)) {
            rows.add(row(lottery, draw, lotid));
        }
        return rows;
    }

    /** Newest draw of each high-frequency lottery. */
    private Object latestHighFrequency(Request r) {
        List<Object> rows = new ArrayList<Object>();
        for (Draws.Lottery lottery : highFrequency()) {
            for (Draws.Draw draw : lottery.latest(server.now(), 0, 1)) {
                rows.add(row(lottery, draw, lottery.id));
            }
        }
        return rows;
    }

    /** Newest draw of each other lottery (排列三/五 as pl3/pl5), the 3D 试机号 as its own "sjh" row, pools in yuan. */
    private Object latestAll(Request r) {
        List<Object> rows = new ArrayList<Object>();
        for (Draws.Lottery lottery : Draws.OTHERS.values()) {
            if (lottery.schedule instanceof Draws.Daily) {
                continue;
            }
            for (Draws.Draw draw : lottery.latest(server.now(), 0, 1)) {
                String lotid = lottery.id.startsWith("p") ? "pl" + lottery.id.substring(1) : lottery.id;
                Map<String, Object> row = row(lottery, draw, lotid);
                Random random = random("pool", lottery, draw);
                if ("ssq".equals(lottery.id) || "dlt".equals(lottery.id)) {
                    row.put("jiangchi", String.valueOf(500000000L + random.nextInt(1000000000)));
                } else if ("qlc".equals(lottery.id) || "qxc".equals(lottery.id)) {
                    row.put("jiangchi", String.valueOf(random.nextInt(20000000)));
                }
                rows.add(row);
                if ("3d".equals(lottery.id)) {
                    Map<String, Object> sjh = new LinkedHashMap<String, Object>();
                    sjh.put("lotid", "sjh");
                    sjh.put("lotteryName", "福彩3D试机号");
                    sjh.put("issue", draw.issue);
                    sjh.put("riqi", row.get("riqi"));
                    sjh.put("kjnum", row.get("sjh"));
                    rows.add(sjh);
                }
            }
        }
        return rows;
    }

    /** lotid, issue: the draw with sales, prize table and the issues before and after; status -1 if no such draw. */
    private Object lotDetails(Request r) {
        Draws.Lottery lottery = lottery(r.param("lotid"));
        String issue = r.param("issue");
        Draws.Slot next = null;
        Draws.Slot slot = lottery == null ? null : lottery.schedule.last(server.now());
        for (int i = 0; slot != null && i < 1200 && !slot.issue.equals(issue); i++) {
            next = slot;
            slot = lottery.schedule.before(slot);
        }
        if (slot == null || !slot.issue.equals(issue)) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("status", "-1");
            reply.put("message", "没有第" + issue + "期的开奖信息");
            return reply;
        }
        Draws.Draw draw = lottery.draw(slot);
        Map<String, Object> reply = row(lottery, draw, r.param("lotid"));
        reply.put("status", "1");
        prizes(reply, lottery, draw);
        reply.put("lastIssue", lottery.schedule.before(slot).issue);
        reply.put("nextIssue", next == null ? "" : next.issue);
        return reply;
    }

    private static Map<String, Object> row(Draws.Lottery lottery, Draws.Draw draw, String lotid) {
        boolean high = lottery.schedule instanceof Draws.Daily;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("lotid", lotid);
        row.put("lotteryName", lottery.name);
        row.put("issue", draw.issue);
        row.put("riqi", Draws.format(high ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", draw.time));
        row.put("kjnum", String.join(" ", draw.numbers).replace(" + ", ","));
        row.put("highFrequency", high);
        if ("3d".equals(lottery.id)) {
            row.put("sjh", String.join(" ", Draws.digits(random("sjh", lottery, draw), 3)));
            row.put("sandan", String.join("", Draws.digits(random("sandan", lottery, draw), 3)));
        } else if ("p3".equals(lottery.id)) {
            row.put("kjih", String.join(" ", Draws.digits(random("kjih", lottery, draw), 3)));
        }
        return row;
    }

    /**
     * Sales (xs), winners per tier (z1..) from the bets and each tier's odds, and the floating prizes
     * (j1..) as a share of the sales split among the winners; fixed prizes are left to the app's table.
     * 3D/排列三: 组选3 wins only on a draw with a pair, 组选6 only on three different digits.
     */
    private static void prizes(Map<String, Object> reply, Draws.Lottery lottery, Draws.Draw draw) {
        Random random = random("prize", lottery, draw);
        long sales;
        double[] odds;
        double[] shares;
        long cap = 5000000;
        switch (lottery.id) {
            case "3d":
            case "p3":
                sales = 20000000 + random.nextInt(40000000);
                long distinct = draw.numbers.stream().distinct().count();
                odds = new double[]{1000, distinct == 2 ? 333 : 0, distinct == 3 ? 167 : 0};
                shares = new double[0];
                break;
            case "p5":
                sales = 10000000 + random.nextInt(10000000);
                odds = new double[]{100000};
                shares = new double[0];
                break;
            case "ssq":
                sales = 350000000 + random.nextInt(100000000);
                odds = new double[]{17721088, 1181406, 72107, 1329, 71, 16};
                shares = new double[]{0.35, 0.12};
                break;
            case "dlt":
                sales = 250000000 + random.nextInt(50000000);
                odds = new double[]{21425712, 1785476, 109389, 3103, 207, 11};
                shares = new double[]{0.3, 0.1, 0.05};
                cap = 10000000;
                break;
            case "qlc":
                sales = 20000000 + random.nextInt(10000000);
                odds = new double[]{2035800, 290829, 13573, 4750, 295, 170, 23};
                shares = new double[]{0.35, 0.1, 0.1};
                break;
            default:
                sales = 15000000 + random.nextInt(10000000);
                odds = new double[]{10000000, 500000, 35000, 2200, 150, 12};
                shares = new double[]{0.35, 0.15};
                break;
        }
        reply.put("xs", String.format("%,d元", sales));
        for (int i = 0; i < odds.length; i++) {
            long winners = odds[i] == 0 ? 0 : winners(random, sales / 2 / odds[i]);
            reply.put("z" + (i + 1), String.valueOf(winners));
            if (i < shares.length) {
                long prize = winners == 0 ? 0 : Math.min(cap, (long) (sales * shares[i] / winners));
                reply.put("j" + (i + 1), String.format("%,d", prize));
            }
        }
    }

    private static long winners(Random random, double expected) {
        if (expected < 1) {
            return random.nextDouble() < expected ? 1 : 0;
        }
        return Math.round(expected * (0.5 + random.nextDouble()));
    }

    private static Random random(String what, Draws.Lottery lottery, Draws.Draw draw) {
        return new Random(Draws.seed(what + "/" + lottery.id + "/" + draw.issue));
    }

    // ---------------------------------------------------------------- football

    /** A match: num, teams, score and result ("3"/"1"/"0" for the home team). */
    private static Map<String, Object> match(Random random, String num) {
        int home = random.nextInt(TEAMS.length);
        int away = (home + 1 + random.nextInt(TEAMS.length - 1)) % TEAMS.length;
        int hg = random.nextInt(4);
        int vg = random.nextInt(4);
        Map<String, Object> match = new LinkedHashMap<String, Object>();
        match.put("num", num);
        match.put("hteam", TEAMS[home]);
        match.put("vteam", TEAMS[away]);
        match.put("score", hg + ":" + vg);
        match.put("result", hg > vg ? "3" : hg == vg ? "1" : "0");
        return match;
    }

    /** date (yyyy-MM-dd): the 竞彩 matches of the day that have ended (kick-off + 2 hours before now). */
    private Object jcList(Request r) {
        LocalDate day = LocalDate.parse(r.param("date"), DAY);
        Random random = new Random(Draws.seed("jc/" + day));
        int count = 6 + random.nextInt(9);
        long now = server.now() / 1000;
        String week = WEEK[day.getDayOfWeek().getValue() - 1];
        LocalTime kickoff = LocalTime.of(12, 0);
        List<Object> matches = new ArrayList<Object>();
        for (int i = 1; i <= count; i++) {
            kickoff = kickoff.plusMinutes(15 + random.nextInt(45));
            Map<String, Object> match = match(random, week + String.format("%03d", i));
            if (day.atTime(kickoff).plusHours(2).atZone(Draws.BEIJING).toEpochSecond() <= now) {
                matches.add(match);
            }
        }
        return matches;
    }

    private static List<Map<String, Object>> sfcMatches(Draws.Slot slot) {
        List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 14; i++) {
            matches.add(match(new Random(Draws.seed("sfc/" + slot.issue + "/" + i)), String.valueOf(i)));
        }
        return matches;
    }

    private static String winnum(List<Map<String, Object>> matches) {
        StringBuilder winnum = new StringBuilder();
        for (Map<String, Object> match : matches) {
            winnum.append(match.get("result"));
        }
        return winnum.toString();
    }

    private static Map<String, Object> sfcRow(Draws.Slot slot) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("lotid", "sfc");
        row.put("lotteryName", "胜负彩");
        row.put("issue", slot.issue);
        row.put("riqi", Draws.format("yyyy-MM-dd", slot.time));
        row.put("kjnum", winnum(sfcMatches(slot)));
        return row;
    }

    /** page, limit: 胜负彩 issues, newest first. */
    private Object sfcList(Request r) {
        int limit = r.intParam("limit", 20);
        int page = Math.max(1, r.intParam("page", 1));
        Draws.Slot slot = SFC.last(server.now());
        for (int i = 0; i < (page - 1) * limit; i++) {
            slot = SFC.before(slot);
        }
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < limit; i++, slot = SFC.before(slot)) {
            rows.add(sfcRow(slot));
        }
        return rows;
    }

    /** The newest 胜负彩 issue as a draw row. */
    private Object footballLast(Request r) {
        List<Object> rows = new ArrayList<Object>();
        rows.add(sfcRow(SFC.last(server.now())));
        return rows;
    }

    /**
     * issue: the 胜负彩 issue with its 14 matches, result string and prizes: winners of 一等奖 (14 right),
     * 二等奖 (13) and 任选9 from the bets and odds, prizes as shares of the sales split among them.
     */
    private Object sfcDetail(Request r) {
        String issue = r.param("issue");
        Draws.Slot slot = SFC.last(server.now());
        for (int i = 0; i < 1200 && !slot.issue.equals(issue); i++) {
            slot = SFC.before(slot);
        }
        if (!slot.issue.equals(issue)) {
            return "";
        }
        List<Map<String, Object>> matches = sfcMatches(slot);
        Random random = new Random(Draws.seed("prize/sfc/" + slot.issue));
        long sales = 15000000 + random.nextInt(15000000);
        long rx9Sales = 10000000 + random.nextInt(10000000);
        Map<String, Object> level = new LinkedHashMap<String, Object>();
        level.put("j1", level(winners(random, sales / 2 / 4782969.0), sales * 0.65 * 0.7));
        level.put("j2", level(winners(random, sales / 2 / 170820.0), sales * 0.65 * 0.3));
        level.put("j3", level(winners(random, rx9Sales / 2 / 19683.0), rx9Sales * 0.65));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("issue", slot.issue);
        reply.put("kjdate", Draws.format("yyyy-MM-dd HH:mm:ss", slot.time));
        reply.put("winnum", winnum(matches));
        reply.put("levelinfo", level);
        reply.put("vslist", matches);
        return reply;
    }

    private static String level(long winners, double fund) {
        return winners + "注 每注" + String.format("%,d", winners == 0 ? 0 : Math.min(5000000, (long) (fund / winners))) + "元";
    }
}
