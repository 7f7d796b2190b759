/*
 * Helpers for the login and registration module: they read and write the saved login state in
 * preferences, build signed request parameters, validate passwords, and send background login and
 * device reports over ConnectionHelper. Each request follows one path: getCommonParameters starts
 * the list, call-specific pairs are appended, getParametersString serialises the list,
 * Authcode.Encode turns that string into a "code" value, and the post's replies go to the shared
 * requestReceiver by request id. A successful background login (id 0) saves the login and may
 * chain into postDevice (id 1), whose reply can schedule a dialog. The instance methods need the
 * constructor that takes a Context, because requestReceiver and the posting methods read the
 * context field.
 */
package net.taltaria.lottery.modules.loginregister;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.loginregister.model.Event;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.MD5Util;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRegisterUtils {
    /**
     * Set only by the Context constructor; it stays null after the no-argument one, so that
     * instance can use only the static helpers.
     */
    private Context context;
    /**
     * Codes returned by checkPwd; codes 0 to 4 index PWD_TIPS, and PWD_NUM_CHR (5) has no tip
     * because it is the accepted digits-and-letters result.
     */
    public static final int PWD_ALL_NUM = 1;
    public static final int PWD_ALL_CHR = 2;
    public static final int PWD_CON_OTH = 3;
    public static final int PWD_LEN_ERR = 4;
    public static final int PWD_NUM_CHR = 5;
    public static final String PWD_TIPS[] = {"密码不能为空", "密码不能只为数字", "密码不能只为字母",
            "密码不能包含数字字母以外的字符", "密码长度必须大于8位"};

    /**
     * Handles replies by request id: 0 comes from backgoundLogin, 1 from postDevice, and 11 from
     * postDeviceForTZZ; ids 0 and 1 are parsed only when status is 10200 and the body is
     * non-empty.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int status, int requestId, String result) {
            if (requestId == 11) {
                if (result == null || result.length() == 0) {
                    // Here an empty reply stores the current epoch milliseconds as text, whereas
                    // the login paths store a formatted date under the same key.
                    PreferencesUtils.putString(context, "preference_login_day", new Date().getTime() + "");
                }
            } else if (requestId == 0) {
                if (status == 10200 && result != null && result.length() > 0) {
                    try {
                        LoginBaseModel login = new Gson().fromJson(result, LoginBaseModel.class);
                        // A login that reports no success clears every saved credential through
                        // Logout, so later getUser calls return null.
                        if (login.isSuccess()) {
                            PreferencesUtils.putString(context, "preference_login", GsonUtils.objectToJson(login));
                            PreferencesUtils.putString(context, "preference_login_day",
                                    TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
                            // The device report is chained only when the running package name
                            // matches this one, and only after the login has been saved, because
                            // postDevice reads the user back through getUser.
                            if (CommonUtil.getPackname(context).equals("net.taltaria.lebi")) {
                                postDevice();
                            }
                        } else {
                            LoginRegisterUtils.Logout(context);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d("error : ", e.getMessage());
                    }
                }
            } else if (requestId == 1) {
                if (status == 10200 && result != null && result.length() > 0) {
                    try {
                        final Event event = new Gson().fromJson(result, Event.class);
                        if (event != null && "1".equals(event.getStatus()) && event.getDesc() != null) {
                            // The no-argument Handler binds to the looper of the thread running
                            // this callback, and the dialog appears 5000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        // A null lebi value leaves the title empty instead of
                                        // showing a partial sentence.
                                        builder.setTitle(event.getLebi() != null ? "系统赠送您" + event.getLebi() + "乐币" : null);
                                        builder.setMessage(event.getDesc() != null ? event.getDesc() : "");
                                        builder.setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });
                                        AlertDialog dialog = builder.create();
                                        // The system-alert window type lets the dialog appear
                                        // without an Activity, since context may be an application
                                        // context.
                                        dialog.getWindow().setType(
                                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 5000);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public LoginRegisterUtils() {
    }

    public LoginRegisterUtils(Context context) {
        this.context = context;
    }

    /**
     * Maps the package name to a source code, for example the caihuang package to "CH_AND"; a null
     * context or an unknown package gets "LB_AND".
     */
    public static String getFrom(Context context) {
        if (context == null) {
            return "LB_AND";
        } else {
            String from = "LB_AND";
            String packname = CommonUtil.getPackname(context);
            if (packname.equals("net.taltaria.lebi")) {
                from = "LB_AND";
            } else if (packname.equals("net.taltaria.caihuang")) {
                from = "CH_AND";
            } else if (packname.equals("net.taltaria.ks")) {
                from = "K3ZS_AND";
            }
            return from;
        }
    }

    /**
     * Returns a new mutable list so callers can append more pairs, and its order matters because
     * the signed string is built from the list in order.
     */
    public static List<NameValuePair> getCommonParameters(String from, Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (from != null) {
            params.add(new BasicNameValuePair("from", from));
        }
        params.add(new BasicNameValuePair("version", Utils.getAppVersionCode(context) + ""));
        // The LCCAIHUANG app sends only "from" and "version", without "codetime" and "ip".
        if (APPSUtil.getCurrentApp(context) != APPSUtil.LCCAIHUANG) {
            long date = new Date().getTime();
            params.add(new BasicNameValuePair("codetime", date + ""));
            // Prefers the address cached by getNetIP and falls back to CommonUtil.getIpAddress,
            // sending an empty string when neither yields one.
            String ip = PreferencesUtils.getString(context, "ip_17500");
            if (StringUtils.isEmpty(ip)) {
                ip = CommonUtil.getIpAddress(context);
                if (ip == null) {
                    ip = "";
                }
            }
            params.add(new BasicNameValuePair("ip", ip == null ? "" : ip));
        }
        return params;
    }

    /**
     * Joins pairs as name=value with "&", URL-encoding only the values in UTF-8 and writing null
     * names or values as empty text; for example [("from","LB_AND"),("ip","")] becomes
     * "from=LB_AND&ip=", and a space in a value becomes "+".
     */
    public static String getParametersString(List<NameValuePair> params) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = params.get(i);
            if (i != 0) {
                line.append("&");
            }
            String name = pair.getName();
            line.append(name == null ? "" : name);
            line.append("=");
            String value = pair.getValue();
            try {
                line.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d("error : ", e.getMessage());
            }
        }
        return line.toString();
    }

    /**
     * Null arguments leave their stored entry untouched, but the login day is always reset to
     * today's formatted date.
     */
    public static void saveLoginPreference(LoginBaseModel login, User user, Context context) {
        if (login != null) {
            PreferencesUtils.putString(context, "preference_login", GsonUtils.objectToJson(login));
        }
        if (user != null) {
            PreferencesUtils.putString(context, "preference_user", GsonUtils.objectToJson(user));
        }
        PreferencesUtils.putString(context, "preference_login_day",
                TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
    }

    /**
     * Reads the raw saved user without checking login success; a blank record or a parse failure
     * yields null.
     */
    public static User getInputUser(Context context) {
        User user = null;
        if (context == null) {
            return user;
        } else {
            String record = PreferencesUtils.getString(context, "preference_user");
            if (StringUtils.isBlank(record)) {
                return user;
            } else {
                try {
                    user = GsonUtils.fromJson(record, User.class);
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    /**
     * Returns the user only when the saved login reports success and holds a non-blank username
     * and password; any parse error also yields null, so callers treat null as logged out.
     */
    public static User getUser(Context context) {
        User user = null;
        if (context == null) {
            return user;
        } else {
            String record = PreferencesUtils.getString(context, "preference_login");
            if (StringUtils.isBlank(record)) {
                return user;
            } else {
                try {
                    LoginBaseModel model = GsonUtils.fromJson(record, LoginBaseModel.class);
                    user = model.getUser();
                    if (!(model.isSuccess() && user != null && !StringUtils.isBlank(user.getUsername()) && !StringUtils.isBlank(user.getPassword())))
                        return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return user;
    }

    /**
     * Returns the saved login only when the user still has to bind a phone or real name and no
     * skip window is active; otherwise it returns null, including on any parse error.
     */
    public static LoginBaseModel needRealName(Context context) {
        LoginBaseModel model = null;
        if (context == null) {
            return model;
        } else {
            String record = PreferencesUtils.getString(context, "preference_login");
            if (StringUtils.isBlank(record)) {
                return model;
            } else {
                try {
                    model = GsonUtils.fromJson(record, LoginBaseModel.class);
                    // skiptime and skiplivetime are multiplied by 1000 before the isInHours check,
                    // so they are read as seconds; a missing value counts as 0 and disables this
                    // window.
                    long skipTime = StringUtils.isEmpty(model.getSkiptime()) ? 0 : Long.parseLong(model.getSkiptime());
                    long skipliveTime = StringUtils.isEmpty(model.getSkiplivetime()) ? 0 : Long.parseLong(model.getSkiplivetime());
                    if (skipTime > 0
                            && skipliveTime > 0
                            && TimeUtils.isInHours(skipliveTime * 1000, skipTime * 1000)) {
                        return null;
                    }
                    long temp = PreferencesUtils.getLong(context, "preference_skip_realname_hours");
                    // The window is 120000 ms (two minutes) despite the key name; for example, a
                    // skip stored 60 s ago gives diff 60000, so the method returns null. The diff
                    // > 0 test ignores stored times in the future.
                    long hourslong = 1000 * 60 * 2;
                    long current = new Date().getTime();
                    long diff = current - temp;
                    if (diff < hourslong && diff > 0)
                        return null;
                    if (!model.needBindPhone() && !model.needBindRealName())
                        return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return model;
    }

    /**
     * Clears each entry by writing an empty string instead of removing it, which the isBlank
     * checks in the getters treat as absent.
     */
    public static void Logout(Context context) {
        PreferencesUtils.putString(context, "preference_login", "");
        PreferencesUtils.putString(context, "preference_user", "");
        PreferencesUtils.putString(context, "preference_login_day", "");
        PreferencesUtils.putString(context, "preference_login_day", "");
        PreferencesUtils.putString(context, "preference_invitedcode", "");
    }

    /**
     * The length check runs first, so "12345" returns PWD_LEN_ERR rather than PWD_ALL_NUM.
     * "abcdefgh" gives PWD_ALL_CHR, "abcd123!" gives PWD_CON_OTH and "abcd1234" gives PWD_NUM_CHR.
     * Only ASCII digits and letters are counted, so any other character, including accented
     * letters, leads to PWD_CON_OTH.
     */
    public static int checkPwd(String pwd) {
        // A null or empty password returns 0, which indexes the first PWD_TIPS message.
        if (pwd == null || StringUtils.isEmpty(pwd)) {
            return 0;
        }
        int sizeDigital = 0, sizeLetter = 0, sizePwd = pwd.length();
        for (int d = 0; d < sizePwd; d++) {
            if (String.valueOf(pwd.charAt(d)).matches("^[0-9]+$")) {
                sizeDigital++;
            }
            if (String.valueOf(pwd.charAt(d)).matches("^[a-zA-Z]+$")) {
                sizeLetter++;
            }
        }
        if (sizePwd < 8) {
            return PWD_LEN_ERR;
        } else if (sizeDigital == 0 && sizeLetter == sizePwd) {
            return PWD_ALL_CHR;
        } else if (sizeDigital == sizePwd && sizeLetter == 0) {
            return PWD_ALL_NUM;
        } else if ((sizeDigital + sizeLetter) != sizePwd) {
            return PWD_CON_OTH;
        } else if ((sizeDigital + sizeLetter) == sizePwd) {
            return PWD_NUM_CHR;
        }
        return PWD_NUM_CHR;
    }

    public static void setErrorTips(EditText editText, String tip) {
        // The tip is wrapped in a white font tag and parsed as HTML, so markup inside tip is
        // interpreted.
        editText.setError(Html.fromHtml("<font color=#FFFFFF>" + tip + "</font>"));
        editText.requestFocus();
    }

    /**
     * Logs in again silently from the saved user, preferring username over phone as the "input"
     * value, and stops when no password is saved or both identifiers are blank.
     */
    public void backgoundLogin() {
        String record = PreferencesUtils.getString(context, "preference_user");
        if (StringUtils.isBlank(record)) {
            return;
        }
        User user = GsonUtils.fromJson(record, User.class);
        if (StringUtils.isBlank(user.getPassword())) {
            return;
        }
        if (StringUtils.isBlank(user.getUsername()) && StringUtils.isBlank(user.getPhone())) {
            return;
        }
        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
                LoginRegisterUtils.getFrom(context), context);
        if (!StringUtils.isBlank(user.getUsername())) {
            params.add(new BasicNameValuePair("input", user.getUsername()));
            params.add(new BasicNameValuePair("type", "auto"));
        } else {
            params.add(new BasicNameValuePair("input", user.getPhone()));
            params.add(new BasicNameValuePair("type", "auto"));
        }
        params.add(new BasicNameValuePair("password", user.getPassword()));
        String parameters = LoginRegisterUtils.getParametersString(params);
        String request_code = Authcode.Encode(parameters, "YOUR_LOGIN_API_KEY");
        // The code is computed before it is added, so it signs every other pair, and the full list
        // including credentials is posted.
        params.add(new BasicNameValuePair("code", request_code));
        helper.httpPost(Constants.LOGIN_URL, 0, params,
                requestReceiver);
    }

    /**
     * Sends at most one device report per login day unless useSyn forces it; both activity (for
     * the display and IP) and the context field are used.
     */
    public void postDeviceForTZZ(Activity activity, boolean useSyn) {
        String login_day = PreferencesUtils.getString(activity, "preference_login_day");
        boolean today = TimeUtils.isToday(login_day);
        if (today && !useSyn) {
            return;
        }
        try {
            ConnectionHelper helper = ConnectionHelper.obtainInstance();
            List<NameValuePair> params = LoginRegisterUtils.getCommonParameters("LB_AND", context);
            User user = LoginRegisterUtils.getUser(context);
            if (user != null) {
                params.add(new BasicNameValuePair("uid", user.getUid()));
            }

            params.add(new BasicNameValuePair("appname", "lcapp"));
            params.add(new BasicNameValuePair("channel",
                    Utils.getMetaValue(context, "UMENG_CHANNEL")));
            params.add(new BasicNameValuePair("os", "and"));
            params.add(new BasicNameValuePair("unioncode", Utils.getDeviceID(context)));
            params.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
            params.add(new BasicNameValuePair("model", Build.BRAND + " " + Build.MODEL));
            params.add(new BasicNameValuePair("nettype", Utils
                    .isWifiNetworkAvailable(context) ? "Wifi" : "Other"));
            String netip = CommonUtil.getIpAddress(activity);
            if (netip == null) {
                netip = "";
            }
            params.add(new BasicNameValuePair("netip", netip));
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            params.add(new BasicNameValuePair("appversion", pinfo.versionName));
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            params.add(new BasicNameValuePair("isp", Utils.getProvidersName(
                    context, telManager)));
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Written as height then width, for example "1920x1080" on a portrait 1080 by 1920
            // screen.
            params.add(new BasicNameValuePair("resolution", screenHeight + "x"
                    + screenWidth));
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            String deviceName = "";
            // The Bluetooth adapter name is used as the device name and falls back to an empty
            // string when there is no adapter or no name.
            if (bluetoothAdapter != null) {
                deviceName = bluetoothAdapter.getName();
            }
            if (deviceName == null) {
                deviceName = "";
            }
            params.add(new BasicNameValuePair("devicename", deviceName));
            String parameters = LoginRegisterUtils.getParametersString(params);
            String request_code = Authcode.Encode(parameters, "YOUR_DEVICES_API_KEY");
            // Only the encoded "code" pair is posted, so the server sees the readable parameters
            // only inside that value.
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("code", request_code));
            helper.httpPost(Constants.LOGIN_DEVICES_LOG, 11, postData,
                    requestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without posting when no valid user is saved; unlike postDeviceForTZZ it sends fixed
     * from and version values instead of the common parameters.
     */
    public void postDevice() {
        try {
            ConnectionHelper helper = ConnectionHelper.obtainInstance();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("from", "LB_AND"));
            params.add(new BasicNameValuePair("version", "1"));
            User user = LoginRegisterUtils.getUser(context);
            if (user != null && user.getUsername() != null) {
                params.add(new BasicNameValuePair("username", user.getUsername()));
                // The password is salted, MD5-hashed, and cut to the 10 characters at indexes 4 to
                // 13 of the digest before it is sent.
                String pwd = user.getPassword() + "YOUR_SIGN_SALT";
                pwd = MD5Util.md5(pwd);
                pwd = pwd.substring(4, 14);
                params.add(new BasicNameValuePair("password", pwd));
                params.add(new BasicNameValuePair("device_id", Utils.getDeviceID(context)));
            } else {
                return;
            }
            String parameters = LoginRegisterUtils.getParametersString(params);
            String request_code = Authcode.Encode(parameters, "YOUR_URLCODE_API_KEY");
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("code", request_code));
            helper.httpPost("https://api.lottery.example/index.php?s=/Api/Other/deviceinfo", 1, postData,
                    requestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every interface and stores each non-loopback IPv4 address in turn, so the last one
     * found stays cached for getCommonParameters; nothing is written when none is found.
     */
    public static void getNetIP(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        PreferencesUtils.putString(context, "ip_17500", inetAddress
                                .getHostAddress().toString().replace("\n", ""));
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    private static String wifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // The WifiInfo address is reversed on little-endian devices so that the first octet ends
        // up in the most significant byte.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        // toByteArray gives 4 bytes only for some values; an unconnected address of 0 gives one
        // byte, getByAddress then throws UnknownHostException, and the method returns null.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        String ipAddressString = null;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
        }
        return ipAddressString;
    }
}
