/*
 * Maps the running app's package name to per-app values (a display name, a short identifier, an
 * app code, a main color resource and WeChat and QQ credentials), and builds a User-Agent style
 * string describing the app, the user, the device and the network. The lookups by package each
 * call CommonUtil.getPackname and compare the result with four known package names. The credential
 * getters instead switch on getCurrentApp, so an unlisted package gets the LCLEBI values. No state
 * is kept between calls, so the methods can be called in any order.
 */
package net.taltaria.lottery.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;

public class APPSUtil {
    public static final String VER = "2";

    /**
     * Codes returned by getCurrentApp and used as the switch cases of the credential getters; each
     * code stands for exactly one package name.
     */
    public static final int LCBBS = 1;
    public static final int LCLEBI = 2;
    public static final int LCCAIHUANG = 3;
    public static final int LCKS = 4;

    /**
     * An unlisted package gets the same display name as net.taltaria.lebi.
     */
    public static String getAppRealName(Context context) {
        String packname = CommonUtil.getPackname(context);
        String appName = "乐彩网";
        if (packname.equals("net.taltaria.bbs")) {
            appName = "乐彩论坛";
        } else if (packname.equals("net.taltaria.lebi")) {
            appName = "乐彩网";
        } else if (packname.equals("net.taltaria.caihuang")) {
            appName = "彩皇";
        } else if (packname.equals("net.taltaria.ks")) {
            appName = "乐彩快三助手";
        }
        return appName;
    }

    /**
     * net.taltaria.bbs gives "lcbbs"; any other package gives "lcbbs_" plus its last segment, e.g.
     * net.taltaria.ks gives "lcbbs_ks". A package with no dot uses its whole name as the suffix.
     */
    public static String getAppName(Context context) {
        String packname = CommonUtil.getPackname(context);
        String appName = "lcbbs";
        if (packname.equals("net.taltaria.bbs")) {
            appName = "lcbbs";
        } else {
            appName = "lcbbs" + "_" + packname.substring(packname.lastIndexOf(".") + 1);
        }
        return appName;
    }

    /**
     * Unlisted packages fall back to LCLEBI, so the result is always one of the four codes and the
     * credential getters' switches always hit one of their cases.
     */
    public static int getCurrentApp(Context context) {
        int currentApp;
        String packageName = CommonUtil.getPackname(context);
        if (packageName.equals("net.taltaria.bbs")) {
            currentApp = LCBBS;
        } else if (packageName.equals("net.taltaria.lebi")) {
            currentApp = LCLEBI;
        } else if (packageName.equals("net.taltaria.caihuang")) {
            currentApp = LCCAIHUANG;
        } else if (packageName.equals("net.taltaria.ks")) {
            currentApp = LCKS;
        } else {
            currentApp = LCLEBI;
        }
        return currentApp;
    }

    /**
     * Returns a color resource id, not a color value; only net.taltaria.ks has its own color.
     */
    public static int getMainColor(Context context) {
        // Starts from the shared color, which the bbs, lebi and caihuang branches keep, so an
        // unmatched package also gets R.color.main_color.
        int color = R.color.main_color;
        String packname = CommonUtil.getPackname(context);
        if (packname.equals("net.taltaria.bbs")) {
            color = R.color.main_color;
        } else if (packname.equals("net.taltaria.lebi")) {
            color = R.color.main_color;
        } else if (packname.equals("net.taltaria.caihuang")) {
            color = R.color.main_color;
        } else if (packname.equals("net.taltaria.ks")) {
            color = R.color.main_color_ks;
        }
        return color;
    }

    /**
     * Because getCurrentApp maps an unknown package to LCLEBI, an unknown package gets the LCLEBI
     * id here, not the LCBBS value the variable starts with.
     */
    public static String getWeixinAppid(Context context) {
        String weixinAppid = "YOUR_WEIXIN_APP_ID_LCBBS";
        switch (getCurrentApp(context)) {
            case LCBBS:
                weixinAppid = "YOUR_WEIXIN_APP_ID_LCBBS";
                break;
            case LCLEBI:
                weixinAppid = "YOUR_WEIXIN_APP_ID_LCLEBI";
                break;
            case LCCAIHUANG:
                weixinAppid = "YOUR_WEIXIN_APP_ID_LCCAIHUANG";
                break;
            case LCKS:
                weixinAppid = "YOUR_WEIXIN_APP_ID_LCKS";
                break;
            default:
                break;
        }
        return weixinAppid;
    }

    /**
     * Same selection as getWeixinAppid: the LCBBS initial value is returned only for
     * net.taltaria.bbs, and unknown packages get the LCLEBI secret.
     */
    public static String getWeixinAppSecret(Context context) {
        String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET_LCBBS";
        switch (getCurrentApp(context)) {
            case LCBBS:
                weixinAppSecret = "YOUR_WEIXIN_APP_SECRET_LCBBS";
                break;
            case LCLEBI:
                weixinAppSecret = "YOUR_WEIXIN_APP_SECRET_LCLEBI";
                break;
            case LCCAIHUANG:
                weixinAppSecret = "YOUR_WEIXIN_APP_SECRET_LCCAIHUANG";
                break;
            case LCKS:
                weixinAppSecret = "YOUR_WEIXIN_APP_SECRET_LCKS";
                break;
            default:
                break;
        }
        return weixinAppSecret;
    }

    /**
     * Same selection as getWeixinAppid, so an unknown package gets the LCLEBI QQ id.
     */
    public static String getQQAppid(Context context) {
        String qqAppid = "YOUR_QQ_APP_ID_LCBBS";
        switch (getCurrentApp(context)) {
            case LCBBS:
                qqAppid = "YOUR_QQ_APP_ID_LCBBS";
                break;
            case LCLEBI:
                qqAppid = "YOUR_QQ_APP_ID_LCLEBI";
                break;
            case LCCAIHUANG:
                qqAppid = "YOUR_QQ_APP_ID_LCCAIHUANG";
                break;
            case LCKS:
                qqAppid = "YOUR_QQ_APP_ID_LCKS";
                break;
            default:
                break;
        }
        return qqAppid;
    }

    /**
     * Same selection as getWeixinAppid, so an unknown package gets the LCLEBI QQ secret.
     */
    public static String getQQAppSecret(Context context) {
        String qqAppSecret = "YOUR_QQ_APP_SECRET_LCBBS";
        switch (getCurrentApp(context)) {
            case LCBBS:
                qqAppSecret = "YOUR_QQ_APP_SECRET_LCBBS";
                break;
            case LCLEBI:
                qqAppSecret = "YOUR_QQ_APP_SECRET_LCLEBI";
                break;
            case LCCAIHUANG:
                qqAppSecret = "YOUR_QQ_APP_SECRET_LCCAIHUANG";
                break;
            case LCKS:
                qqAppSecret = "YOUR_QQ_APP_SECRET_LCKS";
                break;
            default:
                break;
        }
        return qqAppSecret;
    }

    /**
     * Builds "LCLebi-Android/<versionName>(uid-<uid>;unioncode-<device
     * id>;osversion-<release>;model-<brand>
     * <model>;nettype-<Wifi|Other>;isp-<provider>;devicename-<name>)", with no space before the
     * opening parenthesis.
     */
    public static String getUserAgent(Context context) {
        StringBuffer userAgent = new StringBuffer();

        userAgent.append("LCLebi-Android");
        userAgent.append("/");
        try {
            // If the package lookup throws, nothing is appended, so the slash is followed directly
            // by the opening parenthesis.
            userAgent.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userAgent.append("(");
        User user = LoginRegisterUtils.getUser(context);
        // The uid field appears only for a logged-in user; otherwise the parenthesis opens with
        // the unioncode field.
        if (user != null) {
            userAgent.append("uid-").append(user.getUid()).append(";");
        }
        userAgent.append("unioncode-").append(Utils.getDeviceID(context)).append(";");
        userAgent.append("osversion-").append(android.os.Build.VERSION.RELEASE).append(";");
        userAgent.append("model-").append(android.os.Build.BRAND + " " + android.os.Build.MODEL).append(";");
        // Anything for which Utils.isWifiNetworkAvailable returns false is reported as Other.
        userAgent.append("nettype-").append(Utils.isWifiNetworkAvailable(context) ? "Wifi" : "Other").append(";");
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        userAgent.append("isp-").append(Utils.getProvidersName(context, telManager)).append(";");
        userAgent.append("devicename-");

        // getDefaultAdapter returns null on devices without Bluetooth; in that case, or when the
        // name is null or getName throws, the field stays empty and the string ends with
        // "devicename-)".
        BluetoothAdapter myDeviceBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myDeviceBluetooth != null) {
            try {
                String deviceName = myDeviceBluetooth.getName();
                userAgent.append(deviceName == null ? "" : deviceName);
            } catch (Exception e) {
                e.printStackTrace();
                userAgent.append("");
            }
        } else {
            userAgent.append("");
        }
        userAgent.append(")");
        return userAgent.toString();
    }
}
