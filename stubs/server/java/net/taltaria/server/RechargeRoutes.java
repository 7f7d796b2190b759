package net.taltaria.server;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import net.taltaria.lottery.utils.MD5Util;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for recharge routes and the payment module, all answering unpaid.
 * Orders are kept, but no gateway ever reports one paid (the gateways and pay SDKs are stand-ins that
 * answer unpaid), so an order's status stays pending and no route adds 乐币.
 */
class RechargeRoutes {

    private static final String LEBI = LotteryServer.LEBI;
    /** Secret the gateway form is signed with (Recharge.key). */
    private static final String GATEWAY_SECRET = "recharge-gateway-secret";

    static class Order {
        String orderno;
        String uid;
        int price;
        String istype;
    }

    private final Store store;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private int nextOrder = 1;

    private RechargeRoutes(Store store) {
        this.store = store;
    }

    static void register(LotteryServer server) {
        RechargeRoutes routes = new RechargeRoutes(server.getStore());
        server.route(LEBI + "/Recharge/znypay", routes::znyOrder);
        server.route(LEBI + "/Recharge/znygetorder", routes::orderStatus);
        server.route(LEBI + "/Recharge/wfpaynewk3zs", routes::weixinOrder);
        server.route(LEBI + "/Recharge/pprechargek3zs", routes::ppOrder);
        server.route(LEBI + "/Recharge/zzrecharge", routes::transferPage);
    }

    /** The user's order of a whole positive price, or null when the user or the price is not valid. */
    private Order order(Request r, String istype) {
        Store.User user = store.user(r);
        int price = r.intParam("price", 0);
        if (user == null || price <= 0) {
            return null;
        }
        Order order = new Order();
        order.orderno = "LB" + (100000 + nextOrder++);
        order.uid = user.uid;
        order.price = price;
        order.istype = istype;
        orders.put(order.orderno, order);
        return order;
    }

    /** 乐彩支付: uid, pwd, price (yuan), istype (the pay type's key). */
    private Object znyOrder(Request r) {
        String istype = r.param("istype");
        Order order = istype == null || istype.isEmpty() ? null : order(r, istype);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (order == null) {
            reply.put("status", "0");
            return reply;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderno", order.orderno);
        data.put("orderid", order.orderno);
        data.put("url", "https://coins.lottery.example/pay/" + order.orderno + ".html");
        data.put("goodsname", "乐币充值");
        data.put("istype", order.istype);
        data.put("notify_url", LEBI + "/Recharge/znynotify");
        data.put("orderuid", order.uid);
        data.put("price", String.valueOf(order.price));
        data.put("return_url", LEBI + "/Recharge/znyreturn");
        data.put("key", MD5Util.md5(data.get("goodsname") + order.istype + data.get("notify_url") + order.orderno
                + order.uid + order.price + data.get("return_url") + GATEWAY_SECRET));
        reply.put("status", "1");
        reply.put("data", data);
        return reply;
    }

    /** An order's status, by orderno: "-99" when there is no such order, else "0" (not paid yet). */
    private Object orderStatus(Request r) {
        Order order = orders.get(r.param("orderno"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", order == null ? "-99" : "0");
        reply.put("orderno", r.param("orderno"));
        return reply;
    }

    /** 微信支付 (SwiftPass): uid, pwd, price; the order and its SwiftPass token, or status "-100". */
    private Object weixinOrder(Request r) {
        Order order = order(r, "wxpay");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", order == null ? "-100" : "1");
        if (order != null) {
            reply.put("out_trade_no", order.orderno);
            reply.put("token_id", MD5Util.md5(order.orderno + GATEWAY_SECRET));
        }
        return reply;
    }

    /** PP闪豆: uid, pwd, price; the order number, or status "-100". */
    private Object ppOrder(Request r) {
        Order order = order(r, "pppay");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", order == null ? "-100" : "1");
        if (order != null) {
            reply.put("out_trade_no", order.orderno);
        }
        return reply;
    }

    /** 转账 page (HTML): retype "wx" the WeChat account, else the Alipay account, each with a copy link. */
    private Object transferPage(Request r) throws Exception {
        boolean wx = "wx".equals(r.param("retype"));
        String name = wx ? "微信" : "支付宝";
        String account = wx ? "lottery-pay" : "pay@lottery.example";
        return "<html><body><h3>" + name + "转账充值</h3><p>" + name + "账号：" + account
                + " <a href=\"lc://clipboard?content=" + URLEncoder.encode(account, "UTF-8") + "\">复制</a></p>"
                + "<p>转账时请备注您的用户名，到账后客服为您充值乐币。</p></body></html>";
    }
}
