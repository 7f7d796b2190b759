// Stand-in for the PP payment service's plug-in launcher (cn.alrovan.sdk.payment), which no package
// registry serves: only the members PPService and StartReceiver use. Billing stand-in: it loads no
// plug-in, so initialize() fails, PPService never gets a target and stops, and an update request
// does nothing.
package cn.alrovan.sdk.payment;

import android.app.Service;
import android.content.Intent;

public class SdkLauncher {

    public static ClassLoader classLoader;
    public static ClassLoader loader;
    public static boolean ready;

    private static final SdkLauncher INSTANCE = new SdkLauncher();

    public static SdkLauncher getInstance() {
        return INSTANCE;
    }

    static boolean initialize() {
        return false;
    }

    static void attach(Service service) {
    }

    public void handleIntent(Intent intent) {
    }
}
