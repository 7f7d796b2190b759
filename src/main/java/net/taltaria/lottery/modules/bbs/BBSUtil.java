/*
 * Static helpers for the forum screens: formatting post times and bodies, building image-loading
 * callbacks for forum images, choosing a local storage folder, and posting follow and
 * unread-message requests. The three request methods share one shape. They join the user
 * parameters from CommonUtil into one string and encode it with Authcode into a "code" field. That
 * field goes to ConnectionHelper.httpPost together with the target uid, a RECEIVER_ constant and
 * the caller's receiver.
 */
package net.taltaria.lottery.modules.bbs;

import android.content.Context;
import android.os.Environment;

import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BBSUtil {
    /**
     * The RECEIVER_ constants below reuse 100 to 102, so a number alone does not tell which of the
     * two sets it belongs to.
     */
    public  static final int REQUEST_THREAD = 100;
    public static final int REQUEST_POST_ADD = 101;
    public static final int REQUEST_POST_EDIT = 102;

    /**
     * Passed as the second argument of httpPost by the request methods below.
     */
    public static final int RECEIVER_SET_FOLLOW = 100;
    public static final int RECEIVER_CHECK_FOLLOW = 101;
    public static final int RECEIVER_SEND_MOBI = 102;
    public static final int RECEIVER_CHECK_UNREADMESSAGE = 103;


    /**
     * Face codes that parseFace turns into image tags; each entry starts with a colon, and the
     * rest of the entry becomes the image source name.
     */
    public final static String[] FACE_STRING = {":c92", ":c93", ":c94", ":c96", ":c99", ":cry", ":handshake", ":i1",
    ":i5", ":i7", ":kian", ":kill", ":lol", ":loveliness", ":ls01", ":ls04", ":ls06", ":ls07", ":ls08",
    ":ls10", ":ls11", ":ls13", ":ls14", ":ls15", ":ls16", ":ls17", ":ls18", ":ls19", ":ls21", ":ls22",
    ":ls28", ":ls32", ":ls33", ":ls44", ":ls45", ":ls46", ":ls48", ":ls49", ":ls50", ":ls51", ":ls52",
    ":ls53", ":ls58", ":ls59", ":ls61", ":ls63", ":ls67", ":ls69", ":ls70", ":ls75", ":ls78", ":ls80", ":ls83",
    ":ls85", ":ls86", ":ls87", ":ls89", ":ls91", ":ls94", ":ls96", ":ls97", ":ls118", ":ls758", ":lsa1",
    ":lsa2", ":lsa3", ":lsa4", ":rose", ":sad", ":shy", ":sleey", ":strong", ":litter", ":tougue", ":victory",};


    /** A dateline in epoch seconds as "yyyy-MM-dd HH:mm", "" when blank. */
    public static String dateline(String seconds) {
        // Seconds times 1000 gives milliseconds, so "60" becomes 60000; a non-blank value that is
        // not a number throws NumberFormatException.
        return StringUtils.isBlank(seconds) ? ""
                : TimeUtils.getTime(Long.parseLong(seconds) * 1000, TimeUtils.DEFAULT_DATE_FORMAT_NO_SEC);
    }

    public static String parseFace(String content) {
        for (int i = 0; i < FACE_STRING.length; ++i) {
            // The lookahead stops a code from matching the front of a longer numbered code.
            // ":ls11" skips the start of ":ls118" because the next character, "8", is a digit, and
            // ":ls118" later becomes <img src='ls118'/>. The codes are used as regex patterns and
            // contain no regex metacharacters.
            content = content.replaceAll(FACE_STRING[i] + "(?![0-9])", "<img src='"+FACE_STRING[i].substring(1)+"'/>");
        }
        // Keyword spans become red font tags; every closing span tag is rewritten, not only the
        // keyword ones.
        content = content.replaceAll("<span class=\"kw\">", "<font color=\"#cd0000\">");
        content = content.replaceAll("</span>", "</font>");

        // CRLF is replaced before a bare LF, so a Windows line break gives one <br> and leaves no
        // stray carriage return.
        content = content.replace("\r\n", "<br>");
        content = content.replace("\n", "<br>");

        return content;
    }

    /** 获取图片缓存callback, 显示BBS
     *  获取异步请求图片数据加载结果，可对显示结果做处理
     */
    public static BitmapAjaxCallback getBitmapAjaxCallback(String url, int failImage) {
        // Image URLs on the forum host are pointed at the static host, and the request sends the
        // forum as its Referer.
        url = url.replace("forum.example", "static.example");

        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.header("Referer", "http://forum.example");//防盗链
        // This overload keeps images in both memory and file cache and shows the caller's drawable
        // on failure; the one-argument version shows the placeholder and skips the memory cache.
        callback.url(url)
                .fallback(failImage)
                .memCache(true)
                .fileCache(true);
        return callback;
    }

    /** 获取图片缓存callback, 显示BBS
     *  获取异步请求图片数据加载结果，可对显示结果做处理
     */
    public static BitmapAjaxCallback getBitmapAjaxCallback(String url) {
        url = url.replace("forum.example", "static.example");

        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.header("Referer", "http://forum.example");//防盗链
        callback.url(url)
                .fallback(R.drawable.placeholder)
                .memCache(false)
                .fileCache(true);
        return callback;
    }

    /** 获取图片缓存callback，BBS头像
     *  获取异步请求图片数据加载结果，可对显示结果做处理
     */
    public static BitmapAjaxCallback getAvatarBitmapAjaxCallback(String url) {
        // Avatars use the caching overload, with the expert avatar background as the fallback
        // image.
        return getBitmapAjaxCallback(url, R.drawable.bg_avatar_expert);
    }

    public static String getFilePath(Context context){
        String path;
        // A hidden .lecai folder on external storage is preferred; without an SD card the app
        // cache directory is used. The folder is created when it is missing, and the path is
        // returned either way.
        if(Utils.hasSDCard()){
            path = Environment.getExternalStorageDirectory() + "/.lecai";
        }else{
            path = context.getCacheDir().getAbsolutePath();
        }
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return path;
    }

    public static void sendFollow(Context context, String uid,Boolean isFollow, ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();

        List<NameValuePair> commomParams =  CommonUtil.getCommonParametersWithUser(context);
        List<NameValuePair> params = new ArrayList<NameValuePair> ();
        // The joined user parameters are encoded with the key into the code field, and followuid
        // names the user to follow or unfollow.
        params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commomParams), "YOUR_AUTHCODE_KEY")));
        params.add(new BasicNameValuePair("followuid", uid));
        // isFollow chooses the follow or the unfollow URL; a null Boolean throws
        // NullPointerException when it is unboxed.
        connectionHelper.httpPost(isFollow ? Constants.BBS_USER_FOLLOW_URL : Constants.BBS_USER_UNFOLLOW_URL, RECEIVER_SET_FOLLOW, params, receiver);
    }

    public static void isFollow(Context context, String uid, ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();

        List<NameValuePair> commomParams =  CommonUtil.getCommonParametersWithUser(context);
        List<NameValuePair> params = new ArrayList<NameValuePair> ();
        params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commomParams), "YOUR_AUTHCODE_KEY")));
        params.add(new BasicNameValuePair("followuid", uid));
        // Sends the same encoded payload as sendFollow; only the endpoint and the receiver tag
        // differ.
        connectionHelper.httpPost(Constants.BBS_USER_ISFOLLOWING_URL, RECEIVER_CHECK_FOLLOW, params, receiver);
    }

    public static void checkUnreadMessage(Context context, String uid, ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();

        List<NameValuePair> commomParams =  CommonUtil.getCommonParametersWithUser(context);
        List<NameValuePair> params = new ArrayList<NameValuePair> ();
        params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(commomParams), "YOUR_AUTHCODE_KEY")));
        // Here the target user goes in "uid" rather than "followuid".
        params.add(new BasicNameValuePair("uid", uid));
        connectionHelper.httpPost(Constants.BBS_MESSAGE_HAVEUNREAD, RECEIVER_CHECK_UNREADMESSAGE, params, receiver);
    }

}
