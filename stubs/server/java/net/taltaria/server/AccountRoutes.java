package net.taltaria.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.utils.MD5Util;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for accounts: login,
 * register, SMS codes, password reset, binding, name and password changes.
 */
class AccountRoutes {

    private final Store store;

    private AccountRoutes(Store store) {
        this.store = store;
    }

    static void register(LotteryServer server) {
        AccountRoutes routes = new AccountRoutes(server.getStore());
        server.route(Constants.LOGIN_URL, routes::login);
    }

    /** input (user name or phone) and password; the reply's user carries a non-blank password. */
    private Object login(Request r) {
        Store.User user = store.find(r.param("input"));
        if (user == null || !user.password.equals(r.param("password"))) {
            return reply("-1", "用户名或密码错误");
        }
        Map<String, Object> reply = reply("1", "登录成功");
        reply.put("user", userJson(user));
        return reply;
    }

    static Map<String, Object> userJson(Store.User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uid", user.uid);
        json.put("username", user.username);
        json.put("password", MD5Util.md5(user.password));
        json.put("lebi", String.valueOf(user.coins));
        return json;
    }

    static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }
}
