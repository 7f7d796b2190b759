package net.taltaria.lottery.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

	/** Which app's chart tools list to use. */
	public enum TOOLSType {
		LEBI_ZST, CH_ZST
	}

	private static final String[] LEBI_ZST_LOTNAMES = {"福彩3D", "排列三", "排列五", "双色球", "大乐透", "七乐彩", "七星彩"};
	private static final String[] CH_ZST_LOTNAMES = {"安徽快三", "湖北快三", "吉林快三", "江苏快三", "内蒙快三"};

	/**
	 * Common request parameters: from (this app), version, codetime, and for a logged-in user uid
	 * and pwd (the password the user typed).
	 */
	public static List<NameValuePair> getCommonParametersWithUser(Context context) {
		return getCommonParametersWithUser(null, LoginRegisterUtils.getFrom(context), context);
	}

	/** As getCommonParametersWithUser(Context) with the given from, and appid when not null. */
	public static List<NameValuePair> getCommonParametersWithUser(String appid, String from, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (appid != null) {
			params.add(new BasicNameValuePair("appid", appid));
		}
		params.add(new BasicNameValuePair("from", from));
		params.add(new BasicNameValuePair("version", Utils.getAppVersionCode(context) + ""));
		params.add(new BasicNameValuePair("codetime", new Date().getTime() + ""));
		User user = LoginRegisterUtils.getUser(context);
		User inputUser = LoginRegisterUtils.getInputUser(context);
		if (user != null && inputUser != null) {
			params.add(new BasicNameValuePair("uid", user.getUid()));
			params.add(new BasicNameValuePair("pwd", inputUser.getPassword()));
		}
		return params;
	}

	/** Common request parameters without the user: from (this app) and version. */
	public static List<NameValuePair> getCommonParameters(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", LoginRegisterUtils.getFrom(context)));
		params.add(new BasicNameValuePair("version", Utils.getAppVersionCode(context) + ""));
		return params;
	}

	public static String getPackname(Context context) {
		return context.getPackageName();
	}

	/** The first non-loopback IPv4 address of this device, null if there is none. */
	public static String getIpAddress(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
					&& en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
					InetAddress address = addrs.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The outside service that tells a caller its public IP address. */
	public static final String NET_IP_URL = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

	/**
	 * The public IP address as seen by an outside service; blocks, so call it off the main thread.
	 * null when the service cannot be reached.
	 */
	public static String getNetIp() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ConnectionHelper.targetUrl(NET_IP_URL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JsonObject object = JsonParser.parseString(ConnectionHelper.readAll(conn.getInputStream())).getAsJsonObject();
			if (object.has("code") && "0".equals(object.get("code").getAsString()) && object.has("data")) {
				JsonElement ip = object.getAsJsonObject("data").get("ip");
				return ip == null || ip.isJsonNull() ? null : ip.getAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/** A drawable's id by its name (e.g. "s_loveliness"), 0 when there is none. */
	public static int getResourceId(String name) {
		try {
			return net.taltaria.common.R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Lottery names offered by the chart tools of the given app. */
	public static ArrayList<String> getToolsLotNameList(TOOLSType type) {
		return new ArrayList<String>(Arrays.asList(type == TOOLSType.LEBI_ZST ? LEBI_ZST_LOTNAMES : CH_ZST_LOTNAMES));
	}

	/**
	 * The lottery id used by the chart tools service: the app's id, with the aliases p3/p5 given as
	 * pl3/pl5; "" for null.
	 */
	public static String getToolsLotid(String lotid) {
		if (lotid == null) {
			return "";
		}
		if ("p3".equals(lotid)) {
			return "pl3";
		} else if ("p5".equals(lotid)) {
			return "pl5";
		}
		return lotid;
	}

	public static boolean isConnecting(Context context) {
		return IntentUtil.isConnect(context);
	}

	/** Settings for the app's web pages: JavaScript and DOM storage on, pages fit the screen. */
	public static void setWebSettings(Context context, WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
	}

	/** Shows the numbers in a dialog whose "复制" button copies them to the clipboard. */
	public static void showCopyNumbersDialog(String title, final String numbers, final Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(numbers)
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipData.newPlainText("numbers", numbers));
						ToastUtils.toast(context, "已经复制到剪贴板");
					}
				}).setNegativeButton("取消", null).show();
	}
}
