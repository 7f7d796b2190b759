/*
 * Builds endpoint URLs for two servers and sends encoded form POSTs through the ConnectionHelper
 * singleton, each tagged with a request id so a receiver can tell which call a result belongs to.
 * Most request methods put their own fields after the common user fields in getCommonCode, and
 * post the encoded result as a single "code" field. A static helper looks up the device's public
 * IP and caches it in preferences, and another rebuilds the pay-type list from a JSON array cached
 * in preferences. An instance holds a Context, which its device receiver uses to show a
 * system-level alert dialog.
 */
package net.taltaria.ks.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.ks.model.Paytype;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.Event;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * KS服务异步请求接口
 */
public class KSServerAPI {
    /**
     * Non-final, but the derived URL constants below are concatenated once at class
     * initialisation, so reassigning this later does not change them.
     */
    public static String KS_BASE_URL = "https://service.lottery.example/k3/";
    public static String LEBI_BASE_URL = "https://coins.lottery.example/index.php?s=/Api";

    /**
     * The other request ids are derived from this value at class initialisation: 1001 to 1005, and
     * 2000 for pay types. Changing it at run time does not shift them.
     */
    public static int NEXT_ISSUE_REQUESTID = 1000;
    public static int KPIS_REQUESTID = NEXT_ISSUE_REQUESTID + 1;
    public static int FOLLOW_REQUESTID = NEXT_ISSUE_REQUESTID + 2;
    public static int UNFOLLOW_REQUESTID = NEXT_ISSUE_REQUESTID + 3;
    public static int SETPRICES_REQUESTID = NEXT_ISSUE_REQUESTID + 4;
    public static int POSTDEVICE_REQUESTID = NEXT_ISSUE_REQUESTID + 5;
    //乐币支付
    public static int PAYTYPES_REQUESTID = NEXT_ISSUE_REQUESTID + 1000;

    /**
     * Used as a String.format pattern by obtainUrl, so a literal '%' in a path would be read as a
     * format specifier.
     */
    private static final String URL_SOFTWARE_VERSION = "App/version";
    private static final String URL_INSERT_DEVICE = "App/device";
    private static final String URL_APP_VERSION = "a_addition/version";

    /**
     * Preferences key read by getPaytype. Nothing in this class writes it.
     */
    public static final String PREFERENCE_PAYTYPES = "PREFERENCE_PAYTYPES";    // 支付类型

    /**
     * These paths have no base prepended here and start with "/", like the LEBI_BASE_URL paths
     * below, which append to a base that ends in "Api".
     */
    public static final String RECHARGE_ZZ_URL = "/Recharge/zzrecharge";        // 终端直充
    public static final String RECHARGE_ZNY_URL = "/Recharge/znypay";            // 智能云充值
    public static final String RECHARGE_ZNY_STATUS_URL = "/Recharge/znygetorder";// 智能云获取订单状态
    public static final String EXPERT_RECHARGE_URL = LEBI_BASE_URL + "/Experts/rechargelog";
    // 专家充值记录
    public static final String EXPERT_CONSUME_URL = LEBI_BASE_URL + "/Experts/consumelog";
    // 专家消费记录
    public static final String KS_LOTNUMBER = KS_BASE_URL + "issue/winlist.html"; // 全部彩种开奖号码列表
    public static final String KS_LOTS = KS_BASE_URL + "handle/getnav.html"; // 彩种导航
    public static final String KS_STH_URL = KS_BASE_URL + "issue/getdata1.html";
    public static final String KS_ZL_URL = KS_BASE_URL + "issue/getdata2.html";
    public static final String KS_ZS_URL = KS_BASE_URL + "issue/getdata3.html";
    public static final String KS_HZ_URL = KS_BASE_URL + "issue/getdata4.html";
    public static final String KS_EBT_URL = KS_BASE_URL + "issue/getdata5.html"; // 二不同号
    public static final String KS_ET_URL = KS_BASE_URL + "issue/getdata6.html"; // 二同号
    public static final String KS_HM_URL = KS_BASE_URL + "issue/getdata7.html";
    public static final String KS_EBTLR_URL = KS_BASE_URL + "issue/getdata8.html";
    public static final String KS_ETLR_URL = KS_BASE_URL + "issue/getdata9.html";
    public static final String KS_DDLR_URL = KS_BASE_URL + "issue/getdata15.html";
    public static final String KS_BZTX_URL = KS_BASE_URL + "issue/getdata10.html";
    public static final String KS_SZTX_URL = KS_BASE_URL + "issue/getdata11.html";
    public static final String KS_HZDX_URL = KS_BASE_URL + "issue/getdata12.html"; // 和值大小
    public static final String KS_HZDS_URL = KS_BASE_URL + "issue/getdata13.html"; // 和值单双
    public static final String KS_HZHH_URL = KS_BASE_URL + "issue/getdata14.html";
    public static final String KS_PROMOTION = KS_BASE_URL + "issue/getdata16.html"; // 活动优惠
    public static final String KS_REMIND_SUBMIT = KS_BASE_URL + "user/addremind.html"; // 提醒提交
    public static final String KS_REMIND_LIST = KS_BASE_URL + "user/remindlist.html"; // 提醒列表
    public static final String KS_REMIND_DELETE = KS_BASE_URL + "user/delremind.html"; // 提醒删除
    public static final String KS_GETUSER = KS_BASE_URL + "user/getuser.html"; // 获取用户信息
    public static final String KS_TZJH = KS_BASE_URL + "masterbeat/investment.html"; // 投资计划点击投资时调用此接口
    public static final String KS_TZJH_LIST = KS_BASE_URL + "user/inmentlist.html"; // 投资历史列表
    public static final String KS_TZJH_DETAIL = KS_BASE_URL + "user/inmentdetail.html"; // 投资详情
    public static final String KS_RECHARGE_LIST = KS_BASE_URL + "user/rechargelist.html"; // 乐币充值列表
    public static final String KS_CONSUME_LIST = KS_BASE_URL + "user/amountlist.html"; // 乐币消费列表
    public static final String KS_EXPERT_LIST = KS_BASE_URL + "masterbeat/getmaster.html"; // 专家心跳列表
    public static final String KS_EXPERT_SUBMIT = KS_BASE_URL + "masterbeat/hbeat.html"; // 专家心跳提交
    public static final String KS_EXPERT_CHECK = KS_BASE_URL + "issue/currentissue.html"; // 当前期号验证
    public static final String KS_EXPERT_MLIST = KS_BASE_URL + "user/mblist.html"; // 心跳列表
    public static final String KS_EXPERT_MDETAIL = KS_BASE_URL + "user/mbdetail.html"; // 心跳详情
    public static final String KS_PROMATION = KS_BASE_URL + "other/promotion.html"; // 优惠活动
    public static final String KS_DEVICE = KS_BASE_URL + "handle/device.html"; // 设备推送
    /**
     * Login is built on KS_BASE_URL while register uses Constants.LOGIN_BASE_URL, so the two calls
     * go to different hosts.
     */
    public static final String CH_LOGIN_URL = KS_BASE_URL + "Login/login";
    // 登录
    public static final String CH_REGISTER_URL = Constants.LOGIN_BASE_URL + "Regist/regist";
    // 注册
    public static final String CH_HOME_URL = KS_BASE_URL + "Index/get_gaopin_list_firstnew"; // 首页
    public static final String CH_HOME_BYLOTID_URL = KS_BASE_URL + "Index/get_gaopin_one_first"; // 首页
    public static final String CH_HISTORYNUMBER_URL = KS_BASE_URL + "Index/get_award_list_by_lotid"; // 历史开奖号
    public static final String CH_NEXTISSUE_URL = KS_BASE_URL + "Index/jishi"; // 奖期基本信息
    public static final String CH_RANK_URL = KS_BASE_URL + "Tops/tops"; // 排行榜
    public static final String CH_KIPS_URL = KS_BASE_URL + "Tops/lots_all_kpisnew"; // 所有彩种kpi
    public static final String CH_ARTICLELIST_URL = KS_BASE_URL + "Article/arclst"; // 文章列表
    public static final String CH_SCHSLIST_URL = KS_BASE_URL + "Article/schslst"; // 方案列表
    public static final String CH_EXPERTDETAIL_URL = KS_BASE_URL + "expert/index"; // 专家详情
    public static final String CH_EXPERTARTICLES_URL = KS_BASE_URL + "expert/explst"; // 专家文章
    public static final String CH_FOLLOW_URL = KS_BASE_URL + "user/attadd"; // 关注专家
    public static final String CH_UNFOLLOW_URL = KS_BASE_URL + "user/attdel"; // 取消关注专家
    public static final String CH_PROFILE_URL = KS_BASE_URL + "user/index"; // 个人中心
    public static final String CH_RECHARGELIST_URL = KS_BASE_URL + "user/chonglst"; // 乐币充值明细
    public static final String CH_FOLLOWEDLIST_URL = KS_BASE_URL + "user/attexp"; // 关注专家列表
    public static final String CH_CONSUMLIST_URL = KS_BASE_URL + "user/consumelst"; // 乐币消费明细
    public static final String CH_CONSUMLIST_SETS_URL = KS_BASE_URL + "user/tconsumelst";

    public static final String CH_ARTICLE_URL = KS_BASE_URL + "Article/find"; // 访问文章详情
    public static final String CH_ARTICLE_HTML_URL = KS_BASE_URL + "Article/find2"; // 访问html文章详情
    public static final String CH_ARTICLE_FUKAN_URL = KS_BASE_URL + "Article/fukuan"; // 访问文章详情付款
    public static final String CH_SCHS_URL = KS_BASE_URL + "Article/findschs"; // 方案
    public static final String CH_SCHS_HTML_URL = KS_BASE_URL + "Article/find2schs"; // 方案HTML
    public static final String CH_SCHS_FUKAN_URL = KS_BASE_URL + "Article/fukuanschs"; // 付款
    public static final String CH_SETPRICES_URL = KS_BASE_URL + "Article/activity"; // 限价活动
    public static final String CH_EXPERT_HISTORY_URL = KS_BASE_URL + "Expert/expresults"; // 专家历史
    public static final String CH_RECHARGE_URL = KS_BASE_URL + "user/recharge"; // 用户充值
    public static final String CH_EXPERT_ALL_URL = KS_BASE_URL + "Expert/allexps"; // 博彩号百家
    public static final String CH_SCAN_PAY_URL = KS_BASE_URL + "user/coderecharge";//扫一扫充值
    /**
     * Read at call time by postSoftwareVersionUrl, unlike the final URL constants, so reassigning
     * it takes effect immediately.
     */
    public static String API_PREFIX = Constants.LOGIN_BASE_URL;

    /**
     * Held only so the device receiver can build its AlertDialog.
     */
    private Context context;

    public KSServerAPI(Context context) {
        this.context = context;
    }

    /**
     * Passes no format arguments, so the result is API_PREFIX followed by "App/version" unchanged.
     */
    public static String postSoftwareVersionUrl() {

        return obtainUrl(API_PREFIX, URL_SOFTWARE_VERSION);
    }

    public static String postDeviceUrl() {

        return KS_DEVICE;
    }

    /**
     * Lazily built cache for getDeviceParams. Null means it has not been built yet.
     */
    private static String REQUEST_COMMON_PARAMS;

    /**
     * Null arguments become "", and String arguments are URL-encoded in place before formatting;
     * other types are passed to String.format as they are. The caller's array is modified when one
     * is passed explicitly.
     */
    private static String obtainUrl(String API_PREFIX, String API_URL, Object... params) {

        if (params != null) {
            int i = 0, n = params.length;
            for (; i < n; ++i) {
                Object param = params[i];
                if (param == null) {
                    params[i] = "";
                } else if (param instanceof String) {
                    params[i] = URLEncoder.encode((String) param);
                }
            }
        }
        // For example, a pattern "a/%s" with the argument "x y" gives API_PREFIX + "a/x+y".
        return new StringBuffer(API_PREFIX).append(String.format(API_URL, params)).toString();
    }

    @SuppressWarnings("unused")
    private static String getDeviceParams(Context context) {

        // Built once, from the first Context passed in, giving "version=<version
        // name>&device=android". Later calls return the cached string even if the version name
        // changes.
        if (REQUEST_COMMON_PARAMS == null) {

            StringBuffer buffer = new StringBuffer();
            buffer.append("version=").append(Utils.getAppVersionName(context));
            buffer.append("&device=").append(URLEncoder.encode("android"));

            REQUEST_COMMON_PARAMS = buffer.toString();
        }

        return REQUEST_COMMON_PARAMS;
    }

    /**
     * The common fields come first and the request fields are appended after them. The merged list
     * is serialized by LoginRegisterUtils and encoded with Authcode under the
     * Constants.LECAI_K3ZS_API key. The caller's list is not modified. If the caller also adds
     * "uid", the list carries two "uid" pairs, with the logged-in user's first.
     */
    public static String getCommonCode(Context context, List<NameValuePair> params) {
        List<NameValuePair> userParams = getCommonParametersWithUser("K3ZS_AND", context);
        userParams.addAll(params);
        String paramString = LoginRegisterUtils.getParametersString(userParams);
        String code = Authcode.Encode(paramString, Constants.LECAI_K3ZS_API);
        return code;
    }

    /**
     * Order is from, version, codetime, then uid and pwd only when a logged-in user exists.
     * Otherwise the list has three entries.
     */
    public static List<NameValuePair> getCommonParametersWithUser(String from, Context context) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("from", from));
        // 获取版本号
        params.add(new BasicNameValuePair("version", Utils.getAppVersionCode(context) + ""));
        // Milliseconds since the epoch, taken on each call, so two codes for the same request
        // still differ.
        long systemtime = new Date().getTime();
        params.add(new BasicNameValuePair("codetime", systemtime + ""));
        // 获取用户
        User user = LoginRegisterUtils.getUser(context);
        // 获取用户输入的用户名(不用考虑是否只用了手机Or邮箱登录)
        User user_i = LoginRegisterUtils.getInputUser(context);
        if (user != null) {

            params.add(new BasicNameValuePair("uid", user.getUid()));
            // The password comes from the separately stored input user, not from the logged-in
            // user object.
            params.add(new BasicNameValuePair("pwd", user_i.getPassword()));
        }

        return params;
    }

    public static void getNextIssue(Context context, String lotId,
                                    final ConnectionHelper.RequestReceiver receiver) {

        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lotid", lotId));
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // Only the encoded blob is posted; lotid travels inside it rather than as its own form
        // field.
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        // Request id 1000 lets the receiver distinguish this result from other calls that share
        // it.
        connectionHepler.httpPost(CH_NEXTISSUE_URL, NEXT_ISSUE_REQUESTID, param,
                receiver);
    }

    public static void getAllKPI(Context context, ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The extra list is empty, so the code carries only the common user fields.
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        connectionHepler.httpPost(CH_KIPS_URL, KPIS_REQUESTID, param, receiver);

    }

    public static void getAllSetPrices(Context context, ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // As in getAllKPI, only the common fields are encoded; the result arrives with id 1004.
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        connectionHepler.httpPost(CH_SETPRICES_URL, SETPRICES_REQUESTID, param, receiver);
    }

    public static void setFollowExpert(Context context, String uid,
                                       ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // This "uid" is the expert to follow. The logged-in user's own uid is also added by
        // getCommonCode.
        params.add(new BasicNameValuePair("uid", uid));
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        connectionHepler.httpPost(CH_FOLLOW_URL, FOLLOW_REQUESTID, param, receiver);
    }

    public static void setUnFollowExpert(Context context, String uid,
                                         ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same layout as setFollowExpert, but posted to the unfollow endpoint with id 1003.
        params.add(new BasicNameValuePair("uid", uid));
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        connectionHepler.httpPost(CH_UNFOLLOW_URL, UNFOLLOW_REQUESTID, param, receiver);

    }

    public static void postDevice(Context context, String registration_id,
                                  ConnectionHelper.RequestReceiver receiver) {
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        User user = LoginRegisterUtils.getUser(context);
        // The uid is added only for a logged-in user. Anonymous devices are still registered by
        // device id and registration id.
        if (user != null) {
            params.add(new BasicNameValuePair("uid", user.getUid()));
        }

        params.add(new BasicNameValuePair("device_id", Utils.getDeviceID(context)));
        params.add(new BasicNameValuePair("device_os", "android"));
        params.add(new BasicNameValuePair("registration_id", registration_id));
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("code", getCommonCode(context, params)));
        // Goes through postDeviceUrl, which returns KS_DEVICE, with id 1005.
        connectionHepler.httpPost(postDeviceUrl(), POSTDEVICE_REQUESTID, param, receiver);
    }

    /**
     * 通过淘宝IP接口获取当前公网IP并缓存
     */
    public static void getIPByTaobao(Context context) {
        // Stays empty unless every step succeeds. It is written to preferences regardless, so a
        // failed lookup replaces any previously cached IP with "".
        String uip = "";
        try {
            String strUrl = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
            URL url = new URL(strUrl);
            // Runs synchronously on the calling thread; the method returns only after the read
            // finishes or fails.
            HttpURLConnection httpCoon = (HttpURLConnection) url.openConnection();
            httpCoon.setUseCaches(false);
            if (httpCoon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = httpCoon.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder json = new StringBuilder();
                String inputLine = null;
                while ((inputLine = reader.readLine()) != null) {
                    // Lines are rejoined with "\n" before parsing, since readLine strips line
                    // endings.
                    json.append(inputLine + "\n");
                }
                JSONObject object = JSON.parseObject(json.toString());

                // A missing "code" field makes getString return null, and the equals call then
                // throws. That exception is swallowed below, leaving uip empty.
                if (object.getString("code").equals("0")) {
                    JSONObject addressObject = object.getJSONObject("data");
                    uip = addressObject.getString("ip");
                }
            }
        } catch (Exception e) {

        }
        // Stored under "ip_17500". Readers of that key see "" when the lookup failed.
        PreferencesUtils.putString(context, "ip_17500", uip);
    }

    /**
     * 加载所有的支付方式
     */
    public static void loadAllPaytype(Context context, ConnectionHelper.RequestReceiver receiver) {
        // With a null context the method returns without posting, so the receiver is never called.
        if (context == null) {
            return;
        }
        ConnectionHelper connectionHepler = ConnectionHelper.obtainInstance();
        // Uses CommonUtil's common parameters rather than getCommonParametersWithUser, and encodes
        // them with the literal key "LEBI_URLCODE_API" instead of Constants.LECAI_K3ZS_API.
        List<NameValuePair> commonParams = CommonUtil.getCommonParametersWithUser(context);
        String commonParamsCode = LoginRegisterUtils.getParametersString(commonParams);
        String code = Authcode.Encode(commonParamsCode, "LEBI_URLCODE_API");
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("code", code));
        // Posted to the LEBI server with id 2000. The response is handed to the receiver and is
        // not cached by this method.
        connectionHepler.httpPost(LEBI_BASE_URL + "/recharge/znygetpaytype", PAYTYPES_REQUESTID,
                param, receiver);
    }

    /**
     * 从缓存获取所有的支付方式
     */
    public static List<Paytype> getPaytype(Context context) {

        // A missing preference gives an empty list. The read happens before the null-context check
        // below.
        String str = PreferencesUtils.getString(context, PREFERENCE_PAYTYPES);
        List<Paytype> paytypes = new ArrayList<Paytype>();
        if (context != null && str != null) {

            try {
                JSONArray jsonArray = JSON.parseArray(str);
                for (int i = 0; i < jsonArray.size(); i++) {

                    // Each element is taken as a string, normalised through a JSON object round
                    // trip, then mapped onto Paytype.
                    String jsonObjectString = jsonArray.getString(i);
                    String json = JSON.parseObject(jsonObjectString).toJSONString();
                    Paytype paytype = JSON.parseObject(json, Paytype.class);
                    paytypes.add(paytype);
                }
            } catch (Exception e) {

            }
        }

        return paytypes;
    }

    /**
     * Reacts to a device-registration response by showing a reward notice, using the Context given
     * to the constructor.
     */
    private final ConnectionHelper.RequestReceiver requestReceiverDevice =
            new ConnectionHelper.RequestReceiver() {
                @Override
                public void onResult(int err, int code, String data) {
                    // 10200 is the value treated as success here. A blank body is ignored, as is
                    // any other err value.
                    if (err == 10200 && !StringUtils.isEmpty(data)) {
                        Event event = JSON.parseObject(data, Event.class);
                        // The dialog appears only when status is "1" and a description is present.
                        // Otherwise the response is ignored silently.
                        if (event != null && "1".equals(event.getStatus())
                                && event.getDesc() != null) {
                            AlertDialog.Builder builder;
                            try {
                                builder = new AlertDialog.Builder(context);
                                // With no lebi amount the title is set to null, so the dialog
                                // shows the message alone.
                                builder.setTitle(event.getLebi() != null ?
                                        "系统赠送您" + event.getLebi() + "乐币" : null);
                                builder.setMessage(event.getDesc() != null ?
                                        event.getDesc() : "");
                                // The button handler does nothing; pressing it only dismisses the
                                // dialog.
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                // The system-alert window type lets the dialog show from a
                                // non-Activity context. If the window cannot be created or shown,
                                // the exception is caught and printed rather than propagated.
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
}
