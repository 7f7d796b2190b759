// Stand-in for the JPush push SDK (cn.jpush.android.api), which no package registry serves:
// only the members this app calls. No push service runs, so there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Page statistics of the push service: nothing to record without the service. */
    public static void onResume(Context context) {
    }

    /** Page statistics of the push service: nothing to record without the service. */
    public static void onPause(Context context) {
    }

    /** The device's push registration id: "" as the SDK answers before (or without) registering. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
