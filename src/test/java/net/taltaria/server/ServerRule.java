package net.taltaria.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.ThreadPoolExecutor;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server replacement for a test and points the app at it (lottery.server); helps a
 * test wait for the app's requests and log in through the real LoginActivity.
 */
public class ServerRule extends ExternalResource {

    public final LotteryServer server = new LotteryServer();

    @Override
    protected void before() {
        System.setProperty("lottery.server", server.start());
    }

    @Override
    protected void after() {
        System.clearProperty("lottery.server");
        server.stop();
    }

    /** Points the app at an address where nothing answers, so that its requests fail. */
    public void offline() {
        System.setProperty("lottery.server", "http://127.0.0.1:1");
    }

    /** Points the app at the server replacement again. */
    public void online() {
        System.setProperty("lottery.server", server.getBaseUrl());
    }

    /** Idles the main looper until the condition holds (requests answer on worker threads). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the app");
    }

    /** Idles the main looper for a while and until no request is in flight any more. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end || (busy() && System.currentTimeMillis() < end + 10000)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        try {
            java.lang.reflect.Field field = ConnectionHelper.class.getDeclaredField("executor");
            field.setAccessible(true);
            return ((ThreadPoolExecutor) field.get(ConnectionHelper.obtainInstance())).getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the user to the server and logs in by typing into the real LoginActivity. */
    public Store.User login(String username, String password) {
        Store.User user = server.getStore().find(username);
        if (user == null) {
            user = server.getStore().addUser(username, password);
        }
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final Activity login = controller.get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        controller.destroy();
        return user;
    }
}
