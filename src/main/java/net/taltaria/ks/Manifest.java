/*
 * Exposes the app's custom push message permission name as a nested constant.
 */
package net.taltaria.ks;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "net.taltaria.ks.permission.JPUSH_MESSAGE";
    }

}
