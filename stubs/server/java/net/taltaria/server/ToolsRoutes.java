package net.taltaria.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for the tools and profile tabs: plans, expert picks, reminders, promotion, profile and records.
 */
class ToolsRoutes {

    static final String LEBI = LotteryServer.LEBI;
    /** Price of one expert pick, in 乐币. */
    static final int EXPERT_PRICE = 6;
    static final int MAX_REMINDERS = 5;
    static final String[] REMIND_KEYS = {"haoma", "hezhi", "liangma", "danma", "baozi", "shunzi"};
    static final String[] REMIND_NAMES = {"号码", "和值", "两码组合", "胆码", "豹子通选", "顺子通选"};

    /** The expert plans on offer: how each picks its numbers and when a draw wins. */
    static final Expert[] EXPERTS = {
            new Expert("1", "冷热胆码", "每期推荐近30期最热的一个号码", 5, 50, "50%"),
            new Expert("2", "二不同号冷热搭配", "每期推荐近30期最热与最冷的两个号码", 10, 100, "30%"),
            new Expert("3", "和值遗漏追号", "每期推荐当前遗漏最大的四个和值", 15, 300, "25%"),
    };

    private final LotteryServer server;
    private final Store store;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Plan> plans = new ArrayList<Plan>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Remind> reminds = new ArrayList<Remind>();
    private int nextId = 1;

    private ToolsRoutes(LotteryServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    static void register(LotteryServer server) {
        ToolsRoutes routes = new ToolsRoutes(server);
        String ks = LotteryServer.KS;
        server.route(ks + "user/getuser.html", routes::user);
        server.route(ks + "issue/currentissue.html", routes::currentIssue);
        server.route(ks + "masterbeat/getmaster.html", routes::experts);
        server.route(ks + "masterbeat/hbeat.html", routes::buyExpert);
        server.route(ks + "user/mblist.html", routes::orders);
        server.route(ks + "user/mbdetail.html", routes::orderDetail);
        server.route(ks + "masterbeat/investment.html", routes::plan);
        server.route(ks + "user/inmentlist.html", routes::plans);
        server.route(ks + "user/inmentdetail.html", routes::planDetail);
        server.route(ks + "user/addremind.html", routes::addRemind);
        server.route(ks + "user/remindlist.html", routes::reminds);
        server.route(ks + "user/delremind.html", routes::deleteRemind);
        server.route(ks + "issue/getdata16.html", routes::promotion);
        server.route(LEBI + "/Experts/consumelog", r -> routes.coinLog(r, false));
        server.route(LEBI + "/Experts/rechargelog", r -> routes.coinLog(r, true));
    }

    // ---------------------------------------------------------------- user, coins

    static class Account {
        /** The balance this class last saw; a difference is coins credited or spent elsewhere. */
        int known;
        int freeUsed;
        final List<Map<String, Object>> recharges = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> consumes = new ArrayList<Map<String, Object>>();
    }

    /** The user's account, with coins credited (or spent) outside these routes logged first. */
    private Account account(Store.User user) {
        Account account = accounts.get(user.uid);
        if (account == null) {
            account = new Account();
            accounts.put(user.uid, account);
        }
        int delta = user.coins - account.known;
        if (delta > 0) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("time", String.valueOf(server.now() / 1000));
            row.put("price", String.valueOf(delta));
            row.put("paytype", "乐币充值");
            row.put("balance", String.valueOf(user.coins));
            account.recharges.add(0, row);
        } else if (delta < 0) {
            account.consumes.add(0, consume("", String.valueOf(delta), "乐币消费"));
        }
        account.known = user.coins;
        return account;
    }

    private Map<String, Object> consume(String lotid, String price, String title) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("lotid", lotid);
        row.put("time", String.valueOf(server.now() / 1000));
        row.put("price", price);
        row.put("title", title);
        return row;
    }

    /** The users who registered with this user's invite code. */
    private int invited(Store.User user) {
        int count = 0;
        for (Store.User other : store.users.values()) {
            count += user.uid.equals(other.inviter) ? 1 : 0;
        }
        return count;
    }

    /** Free expert picks: one for each user invited, and one for registering with an invite code. */
    private int freeTotal(Store.User user) {
        return invited(user) + (user.inviter == null ? 0 : 1);
    }

    private int freeLeft(Store.User user) {
        return freeTotal(user) - account(user).freeUsed;
    }

    private Object user(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        Map<String, Object> reply = LotteryServer.status("1", "");
        reply.put("uid", user.uid);
        reply.put("uname", user.username);
        reply.put("amount", String.valueOf(user.coins));
        reply.put("free_number", String.valueOf(freeLeft(user)));
        return reply;
    }

    private Object promotion(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        Map<String, Object> reply = LotteryServer.status("1", "");
        reply.put("extension_number", String.valueOf(invited(user)));
        reply.put("total_freenum", String.valueOf(freeTotal(user)));
        reply.put("free_number", String.valueOf(freeLeft(user)));
        return reply;
    }

    /** 乐币 recharges or consumption of the user, newest first, 20 a page. */
    private Object coinLog(Request r, boolean recharges) {
        Store.User user = store.user(r);
        Map<String, Object> reply = LotteryServer.status(user == null ? "-1" : "1", user == null ? "请先登录" : "");
        List<Map<String, Object>> rows = user == null ? new ArrayList<Map<String, Object>>()
                : recharges ? account(user).recharges : account(user).consumes;
        reply.put("list", page(rows, r, 20));
        return reply;
    }

    private static <T> List<T> page(List<T> rows, Request r, int defaultLimit) {
        int limit = Math.max(1, r.intParam("limit", defaultLimit));
        return LotteryServer.slice(rows, (Math.max(1, r.intParam("page", 1)) - 1) * limit, limit);
    }

    // ---------------------------------------------------------------- issues

    /** The first issue drawn after the given moment (epoch s). */
    private static Draws.Slot next(Draws.Lottery lottery, long seconds) {
        Draws.Slot slot = lottery.schedule.last((seconds + 86400) * 1000);
        for (Draws.Slot before = lottery.schedule.before(slot); before.time > seconds;
             before = lottery.schedule.before(slot)) {
            slot = before;
        }
        return slot;
    }

    /**
     * The issue on sale: the next one to draw, on sale once the time left to it is no longer than
     * the gap to the issue after it (so the first issue of a day opens one interval before its draw).
     */
    private Object currentIssue(Request r) {
        Draws.Lottery lottery = Draws.LOTTERIES.get(r.param("lotid"));
        if (lottery == null) {
            return LotteryServer.status("0", "彩种不存在");
        }
        long now = server.now() / 1000;
        Draws.Slot next = next(lottery, now);
        boolean onSale = next.time - now <= next(lottery, next.time).time - next.time;
        Map<String, Object> reply = LotteryServer.status(onSale ? "1" : "0", "");
        reply.put("issue", next.issue);
        reply.put("opentime", String.valueOf(next.time));
        reply.put("miao", String.valueOf(next.time - now));
        return reply;
    }

    // ---------------------------------------------------------------- expert picks

    static class Expert {
        final String type;
        final String name;
        final String subtitle;
        final int issues;
        final int amount;
        final String margin;

        Expert(String type, String name, String subtitle, int issues, int amount, String margin) {
            this.type = type;
            this.name = name;
            this.subtitle = subtitle;
            this.issues = issues;
            this.amount = amount;
            this.margin = margin;
        }

        /** The numbers picked for an issue, from the 30 draws before it (newest first). */
        List<Integer> pick(List<Draws.Draw> history) {
            int[] counts = new int[7];
            for (Draws.Draw draw : history) {
                for (String n : draw.numbers) {
                    counts[Integer.parseInt(n)]++;
                }
            }
            int hot = 1;
            int cold = 1;
            for (int n = 2; n <= 6; n++) {
                hot = counts[n] > counts[hot] ? n : hot;
                cold = counts[n] < counts[cold] ? n : cold;
            }
            if ("1".equals(type)) {
                return Arrays.asList(hot);
            }
            if ("2".equals(type)) {
                return hot == cold ? Arrays.asList(hot, hot % 6 + 1) : Arrays.asList(Math.min(hot, cold), Math.max(hot, cold));
            }
            // 和值 3-18 by omission (draws since last seen), the four largest
            int[] omission = new int[19];
            Arrays.fill(omission, history.size());
            for (int i = history.size() - 1; i >= 0; i--) {
                omission[sum(history.get(i))] = i;
            }
            List<Integer> sums = new ArrayList<Integer>();
            for (int k = 0; k < 4; k++) {
                int best = -1;
                for (int s = 3; s <= 18; s++) {
                    if (!sums.contains(s) && (best < 0 || omission[s] > omission[best])) {
                        best = s;
                    }
                }
                sums.add(best);
            }
            java.util.Collections.sort(sums);
            return sums;
        }

        boolean wins(List<Integer> picks, Draws.Draw draw) {
            if ("3".equals(type)) {
                return picks.contains(sum(draw));
            }
            for (Integer n : picks) {
                if (!draw.numbers.contains(String.valueOf(n))) {
                    return false;
                }
            }
            return true;
        }
    }

    static int sum(Draws.Draw draw) {
        int sum = 0;
        for (String n : draw.numbers) {
            sum += Integer.parseInt(n);
        }
        return sum;
    }

    static class Order {
        String id;
        String uid;
        String serialnumber;
        Draws.Lottery lottery;
        Expert expert;
        Draws.Slot first;
        long time;
    }

    private Expert expert(String type) {
        for (Expert expert : EXPERTS) {
            if (expert.type.equals(type)) {
                return expert;
            }
        }
        return null;
    }

    private Object experts(Request r) {
        Map<String, Object> reply = LotteryServer.status(Draws.LOTTERIES.containsKey(r.param("lotid")) ? "1" : "0", "");
        List<Object> data = new ArrayList<Object>();
        for (Expert expert : Draws.LOTTERIES.containsKey(r.param("lotid")) ? EXPERTS : new Expert[0]) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", expert.type);
            item.put("name", expert.name);
            item.put("subtitle", expert.subtitle);
            item.put("totalissues", String.valueOf(expert.issues));
            item.put("amount", String.valueOf(expert.amount));
            item.put("profitmargin", expert.margin);
            item.put("type", expert.type);
            data.add(item);
        }
        reply.put("data", data);
        return reply;
    }

    /** Buys an expert plan from the issue on sale: a free pick if the user has one, else 6 乐币. */
    private Object buyExpert(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        Draws.Lottery lottery = Draws.LOTTERIES.get(r.param("lotid"));
        Expert expert = expert(r.param("type"));
        if (lottery == null || expert == null) {
            return LotteryServer.status("-2", "方案不存在");
        }
        long now = server.now() / 1000;
        Draws.Slot next = next(lottery, now);
        if (!next.issue.equals(r.param("issue"))) {
            return LotteryServer.status("-3", "第" + r.param("issue") + "期已截止，当前销售第" + next.issue + "期");
        }
        Account account = account(user);
        String price;
        if (freeLeft(user) > 0) {
            account.freeUsed++;
            price = "0";
        } else if (user.coins >= EXPERT_PRICE) {
            user.coins -= EXPERT_PRICE;
            account.known = user.coins;
            price = "-" + EXPERT_PRICE;
        } else {
            return LotteryServer.status("0", "乐币余额不足，购买需要" + EXPERT_PRICE + "乐币，您的余额为" + user.coins
                    + "乐币，免费次数为" + freeLeft(user) + "次");
        }
        Order order = new Order();
        order.id = String.valueOf(nextId++);
        order.uid = user.uid;
        order.lottery = lottery;
        order.expert = expert;
        order.first = next;
        order.time = now;
        order.serialnumber = "GS" + Draws.format("yyyyMMddHHmmss", now) + order.id;
        orders.add(0, order);
        account.consumes.add(0, consume(lottery.id, price, "高手带打-" + expert.name));
        Map<String, Object> reply = LotteryServer.status("1", "购买成功");
        reply.put("id", order.id);
        return reply;
    }

    private List<Order> ordersOf(Store.User user) {
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.uid.equals(user.uid)) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** The issues of an order with their picks and, once drawn, the result. */
    private List<Map<String, Object>> scheme(Order order) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        long now = server.now() / 1000;
        Draws.Slot slot = order.first;
        for (int i = 0; i < order.expert.issues; i++) {
            List<Draws.Draw> history = new ArrayList<Draws.Draw>();
            for (Draws.Slot s = order.lottery.schedule.before(slot); history.size() < 30; s = order.lottery.schedule.before(s)) {
                history.add(order.lottery.draw(s));
            }
            List<Integer> picks = order.expert.pick(history);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("issue", slot.issue);
            row.put("content", join(picks, ","));
            if (slot.time > now) {
                row.put("status", "待开奖");
                row.put("winnum", "");
            } else {
                Draws.Draw draw = order.lottery.draw(slot);
                row.put("status", order.expert.wins(picks, draw) ? "已中奖" : "未中奖");
                row.put("winnum", join(draw.numbers, ","));
            }
            rows.add(row);
            slot = next(order.lottery, slot.time);
        }
        return rows;
    }

    private static String status(List<Map<String, Object>> scheme) {
        boolean open = false;
        for (Map<String, Object> row : scheme) {
            if ("已中奖".equals(row.get("status"))) {
                return "已中奖";
            }
            open |= "待开奖".equals(row.get("status"));
        }
        return open ? "进行中" : "未中奖";
    }

    private Object orders(Request r) {
        Store.User user = store.user(r);
        Map<String, Object> reply = LotteryServer.status(user == null ? "-1" : "1", user == null ? "请先登录" : "");
        List<Object> data = new ArrayList<Object>();
        if (user != null) {
            for (Order order : page(ordersOf(user), r, 20)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", order.id);
                item.put("lotname", order.lottery.name);
                item.put("serialnumber", order.serialnumber);
                item.put("statusStr", status(scheme(order)));
                item.put("time", Draws.format("yyyy-MM-dd HH:mm", order.time));
                data.add(item);
            }
        }
        reply.put("data", data);
        return reply;
    }

    private Object orderDetail(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        for (Order order : ordersOf(user)) {
            if (order.id.equals(r.param("id"))) {
                List<Map<String, Object>> scheme = scheme(order);
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("serialnumber", order.serialnumber);
                reply.put("name", order.expert.name);
                reply.put("money", String.valueOf(order.expert.amount));
                reply.put("status", status(scheme));
                reply.put("scheme", page(scheme, r, 20));
                return reply;
            }
        }
        return LotteryServer.status("0", "记录不存在");
    }

    // ---------------------------------------------------------------- investment plans

    static class Plan {
        String id;
        String uid;
        String inpnumber;
        String lotname;
        long time;
        long money;
        long prize;
        List<Map<String, Object>> scheme;
    }

    /**
     * Rows of a plan: each period takes the smallest multiple whose prize covers everything put in
     * so far plus the profit asked (type 0: profit % of the total put in; type 1: a fixed profit).
     * Null when no multiple can do it.
     */
    static List<Map<String, Object>> rows(long money, long prize, int periods, long profit, boolean fixed) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        long total = 0;
        for (int period = 1; period <= periods; period++) {
            long gain = fixed ? prize - money : 100 * prize - (100 + profit) * money;
            long need = fixed ? profit + total : (100 + profit) * total;
            if (gain <= 0) {
                return null;
            }
            long multiple = Math.max(1, (need + gain - 1) / gain);
            total += money * multiple;
            if (total > 100000000000L) {
                return null;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("period", String.valueOf(period));
            row.put("multiple", String.valueOf(multiple));
            row.put("curinvest", String.valueOf(money * multiple));
            row.put("cuminvest", String.valueOf(total));
            row.put("probonus", String.valueOf(prize * multiple));
            row.put("profit", String.valueOf(prize * multiple - total));
            rows.add(row);
        }
        return rows;
    }

    /** Computes a plan (bc=0) or computes and saves it for the user (bc=1); status is the total to put in. */
    private Object plan(Request r) {
        Draws.Lottery lottery = Draws.LOTTERIES.get(r.param("lotid"));
        long money = r.intParam("money", 0);
        long prize = r.intParam("prize", 0);
        int periods = r.intParam("qs", 0);
        long profit = r.intParam("profit", 0);
        if (lottery == null || money < 1 || prize < 1 || periods < 1 || periods > 50 || profit < 1) {
            return LotteryServer.status("0", "参数错误");
        }
        List<Map<String, Object>> rows = rows(money, prize, periods, profit, "1".equals(r.param("type")));
        if (rows == null) {
            return LotteryServer.status("0", "中奖金额不足以达到盈利要求");
        }
        String total = (String) rows.get(rows.size() - 1).get("cuminvest");
        if (!"1".equals(r.param("bc"))) {
            return LotteryServer.status(total, "计算成功");
        }
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        Plan plan = new Plan();
        plan.id = String.valueOf(nextId++);
        plan.uid = user.uid;
        plan.time = server.now() / 1000;
        plan.inpnumber = "TZ" + Draws.format("yyyyMMddHHmmss", plan.time) + plan.id;
        plan.lotname = lottery.name;
        plan.money = money;
        plan.prize = prize;
        plan.scheme = rows;
        plans.add(0, plan);
        Map<String, Object> reply = LotteryServer.status(total, "保存成功");
        reply.put("id", plan.id);
        return reply;
    }

    private List<Plan> plansOf(Store.User user) {
        List<Plan> mine = new ArrayList<Plan>();
        for (Plan plan : plans) {
            if (plan.uid.equals(user.uid)) {
                mine.add(plan);
            }
        }
        return mine;
    }

    private Object plans(Request r) {
        Store.User user = store.user(r);
        Map<String, Object> reply = LotteryServer.status(user == null ? "-1" : "1", user == null ? "请先登录" : "");
        List<Object> data = new ArrayList<Object>();
        if (user != null) {
            for (Plan plan : page(plansOf(user), r, 20)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", plan.id);
                item.put("lotname", plan.lotname);
                item.put("inpnumber", plan.inpnumber);
                item.put("time", Draws.format("yyyy-MM-dd HH:mm", plan.time));
                data.add(item);
            }
        }
        reply.put("data", data);
        return reply;
    }

    private Object planDetail(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        for (Plan plan : plansOf(user)) {
            if (plan.id.equals(r.param("id"))) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("inpnumber", plan.inpnumber);
                reply.put("money", String.valueOf(plan.money));
                reply.put("prize", String.valueOf(plan.prize));
                reply.put("scheme", plan.scheme);
                return reply;
            }
        }
        return LotteryServer.status("0", "计划不存在");
    }

    // ---------------------------------------------------------------- reminders

    static class Remind {
        String id;
        String uid;
        Draws.Lottery lottery;
        int type;
        String k;
        boolean omission;
        int v;
        long time;
    }

    private static boolean matches(Remind remind, Draws.Draw draw) {
        int[] dice = DataRoutes.dice(draw.numbers);
        switch (remind.type) {
            case 0:
                return DataRoutes.exactly(remind.k, dice);
            case 1:
                return sum(draw) == Integer.parseInt(remind.k);
            case 2:
            case 3: {
                List<String> left = new ArrayList<String>(draw.numbers);
                for (char c : remind.k.toCharArray()) {
                    if (!left.remove(String.valueOf(c))) {
                        return false;
                    }
                }
                return true;
            }
            case 4:
                return DataRoutes.triple(dice);
            default:
                return DataRoutes.straight(dice);
        }
    }

    /** The note of a reminder whose condition has come about, else null. */
    private String fired(Remind remind) {
        long now = server.now();
        if (!remind.omission) {
            for (Draws.Draw draw : remind.lottery.latest(now, 0, 200)) {
                if (draw.time < remind.time) {
                    break;
                }
                if (matches(remind, draw)) {
                    return "第" + draw.issue + "期开出" + join(draw.numbers, ",");
                }
            }
            return null;
        }
        int missed = 0;
        for (Draws.Draw draw : remind.lottery.latest(now, 0, remind.v)) {
            if (matches(remind, draw)) {
                return null;
            }
            missed++;
        }
        return missed >= remind.v ? "已遗漏" + missed + "期" : null;
    }

    private Object addRemind(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        Draws.Lottery lottery = Draws.LOTTERIES.get(r.param("lotid"));
        int type = Arrays.asList(REMIND_KEYS).indexOf(r.param("type"));
        String k = r.param("k");
        boolean omission = "1".equals(r.param("isv"));
        int v = r.intParam("v", 0);
        if (lottery == null || type < 0 || (type < 4 && (k == null || !k.matches("\\d+"))) || (omission && v < 1)) {
            return LotteryServer.status("-2", "提醒条件不正确");
        }
        int count = 0;
        for (Remind remind : reminds) {
            count += remind.uid.equals(user.uid) ? 1 : 0;
        }
        if (count >= MAX_REMINDERS) {
            return LotteryServer.status("0", "最多只能设置" + MAX_REMINDERS + "个提醒");
        }
        Remind remind = new Remind();
        remind.id = String.valueOf(nextId++);
        remind.uid = user.uid;
        remind.lottery = lottery;
        remind.type = type;
        remind.k = type < 4 ? k : "0";
        remind.omission = omission;
        remind.v = v;
        remind.time = server.now() / 1000;
        reminds.add(remind);
        return LotteryServer.status("1", "添加成功");
    }

    /** The user's reminders (a bare array), each telling whether its condition has come about. */
    private Object reminds(Request r) {
        Store.User user = store.user(r);
        List<Object> list = new ArrayList<Object>();
        for (Remind remind : reminds) {
            if (user == null || !remind.uid.equals(user.uid)) {
                continue;
            }
            String note = fired(remind);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", remind.id);
            item.put("lotname", remind.lottery.name);
            item.put("type", REMIND_NAMES[remind.type]);
            item.put("k", remind.k);
            item.put("isv", remind.omission ? "1" : "0");
            item.put("v", String.valueOf(remind.v));
            item.put("time", String.valueOf(remind.time));
            item.put("iseffective", note != null ? "1" : "0");
            item.put("note", note != null ? note : "");
            item.put("msg", "");
            list.add(item);
        }
        return list;
    }

    private Object deleteRemind(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return LotteryServer.status("-1", "请先登录");
        }
        for (Remind remind : reminds) {
            if (remind.uid.equals(user.uid) && remind.id.equals(r.param("id"))) {
                reminds.remove(remind);
                return LotteryServer.status("1", "删除成功");
            }
        }
        return LotteryServer.status("0", "提醒不存在或已删除");
    }

    // ---------------------------------------------------------------- helpers

    private static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(sb.length() > 0 ? separator : "").append(item);
        }
        return sb.toString();
    }
}
