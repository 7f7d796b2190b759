package net.taltaria.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * In-memory state of the server replacement (stand-in for the app's unreachable server), one store
 * for all hosts. Routes run one at a time while holding this object's lock.
 * It keeps the users; each area's routes keep their own state in their class (reminders, plans, forum, bug reports ...).
 */
public class Store {

    /** Users by uid. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    private int nextUid = 10001;
    /** The server's clock, in epoch seconds. */
    private final LongSupplier seconds;

    Store(LongSupplier seconds) {
        this.seconds = seconds;
    }

    public static class User {
        public final String uid;
        public String username;
        public String password;
        /** 乐币: 0 at registration; only {@link LotteryServer#creditCoins} adds to it. */
        public int coins;
        public String phone;
        public String realname;
        public String idcard;
        /** The server asks this account to bind its phone and real name (a skip holds for a day). */
        public boolean bindRequired;
        /** Epoch seconds of the last skip of the binding, 0 if none. */
        public long skiptime;
        /** Epoch seconds of registration (the forum's age). */
        public long regdate;
        /** The uid of the user whose invite code this user registered with, or null. */
        public String inviter;
        /** The push registration the app last posted for this user (device_id, device_os, registration_id), or null. */
        public Map<String, String> device;

        User(String uid) {
            this.uid = uid;
        }
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(String.valueOf(nextUid++));
        user.username = username;
        user.password = password;
        user.regdate = seconds.getAsLong();
        users.put(user.uid, user);
        return user;
    }

    /** The user the request names by uid, when its pwd is that user's password; else null. */
    public synchronized User user(Request r) {
        User user = users.get(r.param("uid"));
        return user != null && user.password != null && user.password.equals(r.param("pwd")) ? user : null;
    }

    /** The user whose name or phone is the given input; else null. */
    public synchronized User find(String input) {
        for (User user : users.values()) {
            if (user.username.equals(input) || (user.phone != null && user.phone.equals(input))) {
                return user;
            }
        }
        return null;
    }
}
