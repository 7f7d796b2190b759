package net.taltaria.server;

import static net.taltaria.server.LotteryServer.status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.utils.MD5Util;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for accounts: login,
 * register, SMS codes, password reset, binding, name and password changes.
 */
class AccountRoutes {

    /** Seconds a skip of the binding holds. */
    static final long SKIP_SECONDS = 24 * 3600;

    private final Store store;
    private final LotteryServer server;
    private final Random random = new Random();
    /** The SMS code last sent to each phone (the stand-in for the SMS gateway). */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Device facts the app posts after registering or resetting. */
    final List<Map<String, String>> deviceLog = new ArrayList<Map<String, String>>();

    private AccountRoutes(LotteryServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    static void register(LotteryServer server) {
        AccountRoutes routes = new AccountRoutes(server);
        server.account = routes;
        server.route(Constants.LOGIN_URL, routes::login);
        server.route(Constants.LOGIN_DEVICES_LOG, routes::deviceLog);
        server.route(Constants.GET_RAND_UNAME, routes::randomName);
        server.route(Constants.REGISTER_SEND_CODE_URL, routes::sendNewPhoneCode);
        server.route(Constants.REGISTER_URL, routes::register);
        server.route(Constants.FIND_PASSWORD_URL, routes::findPassword);
        server.route(Constants.FORGET_SET_PASSWORD_CODE_URL, routes::resetPassword);
        server.route(Constants.BIND_REALNAME_URL, routes::bindRealName);
        server.route(Constants.BIND_REALNAME_SKIP_URL, routes::skipBinding);
        server.route(Constants.BIND_PHONE_SEND_CODE_URL, routes::sendBindPhoneCode);
        server.route(Constants.BIND_PHONE_URL, routes::bindPhone);
        server.route(Constants.MODIFY_PASSWORD_URL, routes::modifyPassword);
        server.route(Constants.MODIFY_USERNAME_URL, routes::modifyUsername);
    }

    /** The SMS code last sent to the phone and not yet used, or null. */
    String smsCode(String phone) {
        return codes.get(phone);
    }

    /** input (user name or phone) and password; the reply's user carries a non-blank password. */
    private Object login(Request r) {
        Store.User user = store.find(r.param("input"));
        if (user == null || !user.password.equals(r.param("password"))) {
            return status("-1", "用户名或密码错误");
        }
        return loginReply(user, "登录成功");
    }

    private Object deviceLog(Request r) {
        deviceLog.add(new LinkedHashMap<String, String>(r.params));
        return status("1", "");
    }

    /** A free user name, as the raw body. */
    private Object randomName(Request r) {
        String name;
        do {
            name = "k3" + (100000 + random.nextInt(900000));
        } while (store.find(name) != null);
        return name;
    }

    /** phone: not yet any account's (registering, md5type=apireg, or binding, md5type=newphone). */
    private Object sendNewPhoneCode(Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return status("-1", "手机号格式不正确");
        }
        if (store.find(phone) != null) {
            return status("-2", "该手机号已被注册");
        }
        return sendCode(phone);
    }

    /** username (the random name), phone, password, captcha, invite_code (the inviter's uid, as the promotion QR carries it). */
    private Object register(Request r) {
        String phone = r.param("phone");
        if (!takeCode(phone, r.param("captcha"))) {
            return status("-1", "验证码错误");
        }
        if (store.find(r.param("username")) != null) {
            return status("-2", "用户名已存在");
        }
        if (store.find(phone) != null) {
            return status("-3", "该手机号已被注册");
        }
        String inviter = store.users.containsKey(r.param("invite_code")) ? r.param("invite_code") : null;
        Store.User user = store.addUser(r.param("username"), r.param("password"));
        user.phone = phone;
        user.inviter = inviter;
        return loginReply(user, "注册成功");
    }

    /** input (user name or phone): sends the reset code to the account's phone; the reply is a FindPassword. */
    private Object findPassword(Request r) {
        Store.User user = store.find(r.param("input"));
        if (user == null) {
            return status("-1", "该用户不存在");
        }
        if (user.phone == null) {
            return status("-2", "该账号未绑定手机，请联系客服");
        }
        Map<String, Object> reply = sendCode(user.phone);
        reply.put("phone", user.phone);
        Map<String, Object> found = new LinkedHashMap<String, Object>();
        found.put("lid", user.uid);
        found.put("username", user.username);
        reply.put("user", found);
        return reply;
    }

    /** phone, captcha, newpass, lid. */
    private Object resetPassword(Request r) {
        Store.User user = store.find(r.param("phone"));
        if (user == null || !takeCode(user.phone, r.param("captcha"))) {
            return status("-1", "验证码错误");
        }
        user.password = r.param("newpass");
        return loginReply(user, "密码已重置");
    }

    /** uid, and sms + mobile and/or idcard + realname. */
    private Object bindRealName(Request r) {
        Store.User user = store.users.get(r.param("uid"));
        if (user == null) {
            return status("-1", "用户不存在");
        }
        String mobile = r.param("mobile");
        if (mobile != null) {
            if (!takeCode(mobile, r.param("sms"))) {
                return status("-2", "验证码错误");
            }
            user.phone = mobile;
        }
        if (r.param("realname") != null) {
            user.realname = r.param("realname");
            user.idcard = r.param("idcard");
        }
        return status("1", "绑定成功");
    }

    /** uid: the binding is not asked for again for SKIP_SECONDS. */
    private Object skipBinding(Request r) {
        Store.User user = store.users.get(r.param("uid"));
        if (user == null) {
            return status("-1", "用户不存在");
        }
        user.skiptime = server.now() / 1000;
        return status("1", "");
    }

    /** input (phone), uid: a code to a phone no other account has. */
    private Object sendBindPhoneCode(Request r) {
        String phone = r.param("input").trim();
        Store.User owner = store.find(phone);
        if (owner != null && !owner.uid.equals(r.param("uid"))) {
            return status("-2", "该手机号已被绑定");
        }
        if (!phone.matches("1\\d{10}")) {
            return status("-1", "手机号格式不正确");
        }
        return sendCode(phone);
    }

    /** input (phone), captcha, uid. */
    private Object bindPhone(Request r) {
        Store.User user = store.users.get(r.param("uid"));
        String phone = r.param("input").trim();
        if (user == null || !takeCode(phone, r.param("captcha"))) {
            return status("-1", "验证码错误");
        }
        user.phone = phone;
        return loginReply(user, "手机绑定成功");
    }

    /** uid, pwd, oldpass, newpass. */
    private Object modifyPassword(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return status("-1", "请先登录");
        }
        if (!user.password.equals(r.param("oldpass"))) {
            return status("-2", "原密码错误");
        }
        user.password = r.param("newpass");
        return loginReply(user, "密码修改成功");
    }

    /** uid, pwd, username. */
    private Object modifyUsername(Request r) {
        Store.User user = store.user(r);
        if (user == null) {
            return status("-1", "请先登录");
        }
        Store.User owner = store.find(r.param("username"));
        if (owner != null && owner != user) {
            return status("-2", "用户名已存在");
        }
        user.username = r.param("username");
        return loginReply(user, "用户名修改成功");
    }

    private Map<String, Object> sendCode(String phone) {
        codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return status("1", "验证码已发送");
    }

    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** The login reply: the user, what is bound, and whether the server asks for binding. */
    private Map<String, Object> loginReply(Store.User user, String msg) {
        Map<String, Object> reply = status("1", msg);
        reply.put("uid", user.uid);
        reply.put("user", userJson(user));
        reply.put("phone", user.phone);
        reply.put("realname", user.realname);
        reply.put("idcard", user.idcard);
        if (user.bindRequired) {
            reply.put("bindpower", "1");
            reply.put("idpower", "1");
            reply.put("mbpower", "1");
            reply.put("skipnext", "1");
            reply.put("skiptime", String.valueOf(user.skiptime));
            reply.put("skiplivetime", String.valueOf(SKIP_SECONDS));
        }
        return reply;
    }

    static Map<String, Object> userJson(Store.User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uid", user.uid);
        json.put("username", user.username);
        json.put("password", MD5Util.md5(user.password));
        json.put("phone", user.phone);
        json.put("lebi", String.valueOf(user.coins));
        return json;
    }
}
