/*
 * Maps lottery id strings to drawable resources and display names, maps display titles back to
 * those ids, and renders a drawn number string as colored HTML in a TextView. Every method is
 * static and independent, so no call order or shared state is needed. The title-to-id and
 * id-to-name methods use the same id strings, so "cqssc_qs" and 重庆时时彩前三 map to each other. Each
 * lookup is an ordered if/else chain where the first match wins, and unmatched input falls back to
 * a default or comes back unchanged. Award name arrays pair by index with display amount strings.
 */
package net.taltaria.lottery.modules.lotterynumber;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import net.taltaria.common.R;

public class LotteryNumberUtils {
	/**
	 * Public, static and not final, so any caller can change this shared value at runtime.
	 */
	public static int PAGE_NUMBER = 20;

	/**
	 * Each *_AWARDS_ARRAY pairs by index with the *_AMOUNT_ARRAY of the same prefix and has the
	 * same length. For example, SSQ index 2 pairs 三等奖 with "3,000". Amounts are display text that
	 * already contains thousands separators, not numbers.
	 */
	public static String[] SD_AWARDS_ARRAY = { "直选", "组选3", "组选6" };
	public static String[] SD_AMOUNT_ARRAY = { "1,040", "346", "173" };
	public static String[] P3_AWARDS_ARRAY = { "直选", "组选3", "组选6" };
	public static String[] P3_AMOUNT_ARRAY = { "1,040", "346", "173" };
	public static String[] P5_AWARDS_ARRAY = { "一等奖" };
	public static String[] P5_AMOUNT_ARRAY = { "100,000" };
	public static String[] SSQ_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖" };
	public static String[] SSQ_AMOUNT_ARRAY = { "0", "0", "3,000", "200", "10", "5" };
	public static String[] DLT_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖" };
	public static String[] DLT_AMOUNT_ARRAY = { "0", "0", "0", "200", "10", "5" };
	public static String[] QXC_AWARDS_ARRAY = { "特等奖", "一等奖", "二等奖", "三等奖", "四等奖", "五等奖" };
	public static String[] QXC_AMOUNT_ARRAY = { "0", "0", "1,800", "300", "20", "5" };
	public static String[] QLC_AWARDS_ARRAY = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖", "七等奖" };
	public static String[] QLC_AMOUNT_ARRAY = { "0", "0", "0", "200", "50", "10", "5" };

	/**
	 * Returns a logo drawable for a lottery id. Null and unmatched ids keep the default
	 * R.drawable.icon. Exact ids are tested first, then suffixes.
	 */
	public static int getResidByLotid(String lotid) {
		int resid = R.drawable.icon;
		if (lotid == null) {
		} else if ("3d".equals(lotid)) {
			resid = R.drawable.logo_3d;
		} else if ("sjh".equals(lotid)) {
			resid = R.drawable.icon;
		} else if ("pl3".equals(lotid) || "p3".equals(lotid)) {
			resid = R.drawable.logo_pl3;
		} else if ("pl5".equals(lotid) || "p5".equals(lotid)) {
			resid = R.drawable.logo_pl5;
		} else if ("ssq".equals(lotid)) {
			resid = R.drawable.logo_ssq;
		} else if ("dlt".equals(lotid)) {
			resid = R.drawable.logo_dlt;
		} else if ("qlc".equals(lotid)) {
			resid = R.drawable.logo_qlc;
		} else if ("qxc".equals(lotid)) {
			resid = R.drawable.logo_qxc;
		} else if (lotid.endsWith("k3")) {
			resid = R.drawable.logo_k3;
		} else if (lotid.endsWith("115")) {
			resid = R.drawable.logo_11x5;
		} else if (lotid.endsWith("ssc")) {
			resid = R.drawable.logo_ssc;
		} else if (lotid.endsWith("pk10")) {
			resid = R.drawable.icon;
		} else if (lotid.endsWith("10")) {
			resid = R.drawable.logo_klsf;
		} else if (lotid.endsWith("xync")) {
			resid = R.drawable.logo_xync;
		} else if (lotid.endsWith("s_fb")) {
			resid = R.drawable.logo_s_fb;
		} else if (lotid.equals("sfc")) {
			resid = R.drawable.logo_sfc;
		}
		return resid;
	}

	/**
	 * Inverse of getLotnameByLotid for the titles it knows. A null or unknown title skips every
	 * branch and returns the initial value, which is a display name rather than an id.
	 */
	public static String getLotidByTitle(String title) {
		String lotid = "双色球";
		if ("大乐透".equals(title) || "大乐透前区".equals(title)) {
			lotid = "dlt";
		} else if ("大乐透后区".equals(title)) {
			lotid = "dlt-blue";
		} else if ("福彩3D".equals(title) || "3D试前".equals(title) || "福彩3D单选".equals(title)) {
			lotid = "3d";
		} else if ("福彩3D组选".equals(title)) {
			lotid = "3d-zuxuan";
		} else if ("双色球".equals(title)) {
			lotid = "ssq";
		} else if ("双色球蓝球".equals(title)) {
			lotid = "ssq-blue";
		} else if ("3D试后".equals(title)) {
			lotid = "sjh";
		} else if ("排列三".equals(title)) {
			lotid = "pl3";
		} else if ("排列五".equals(title)) {
			lotid = "pl5";
		} else if ("七乐彩".equals(title)) {
			lotid = "qlc";
		} else if ("七星彩".equals(title)) {
			lotid = "qxc";
		} else if ("重庆时时彩".equals(title)) {
			lotid = "cqssc";
		} else if ("重庆时时彩前三".equals(title)) {
			lotid = "cqssc_qs";
		} else if ("重庆时时彩中三".equals(title)) {
			lotid = "cqssc_zs";
		} else if ("重庆时时彩后三".equals(title)) {
			lotid = "cqssc_hs";
		} else if ("重庆时时彩三星".equals(title)) {
			lotid = "cqssc_hs";
		} else if ("重庆时时彩五星".equals(title)) {
			lotid = "cqssc";
		} else if ("江西时时彩".equals(title)) {
			lotid = "jxssc";
		} else if ("江西时时彩前三".equals(title)) {
			lotid = "jxssc_qs";
		} else if ("江西时时彩中三".equals(title)) {
			lotid = "jxssc_zs";
		} else if ("江西时时彩后三".equals(title)) {
			lotid = "jxssc_hs";
		} else if ("江西时时彩三星".equals(title)) {
			lotid = "jxssc_hs";
		} else if ("江西时时彩五星".equals(title)) {
			lotid = "jxssc";
		} else if ("新疆时时彩".equals(title)) {
			lotid = "xjssc";
		} else if ("新疆时时彩前三".equals(title)) {
			lotid = "xjssc_qs";
		} else if ("新疆时时彩中三".equals(title)) {
			lotid = "xjssc_zs";
		} else if ("新疆时时彩后三".equals(title)) {
			lotid = "xjssc_hs";
		} else if ("新疆时时彩三星".equals(title)) {
			lotid = "xjssc_hs";
		} else if ("新疆时时彩五星".equals(title)) {
			lotid = "xjssc";
		} else if ("天津时时彩".equals(title)) {
			lotid = "tjssc";
		} else if ("天津时时彩前三".equals(title)) {
			lotid = "tjssc_qs";
		} else if ("天津时时彩中三".equals(title)) {
			lotid = "tjssc_zs";
		} else if ("天津时时彩后三".equals(title)) {
			lotid = "tjssc_hs";
		} else if ("天津时时彩三星".equals(title)) {
			lotid = "tjssc_hs";
		} else if ("天津时时彩五星".equals(title)) {
			lotid = "tjssc";
		} else if ("山东11选五".equals(title)) {
			lotid = "sd115";
		} else if ("广东11选五".equals(title)) {
			lotid = "gd115";
		} else if ("江西11选五".equals(title)) {
			lotid = "jx115";
		} else if ("内蒙快三".equals(title)) {
			lotid = "nmk3";
		} else if ("湖北快三".equals(title)) {
			lotid = "hubk3";
		} else if ("安徽快三".equals(title)) {
			lotid = "ahk3";
		} else if ("江苏快三".equals(title)) {
			lotid = "jsk3";
		} else if ("吉林快三".equals(title)) {
			lotid = "jlk3";
		} else if ("重庆快乐十分".equals(title)) {
			lotid = "cqkl10";
		} else if ("总汇总".equals(title)) {
			lotid = "all";
		} else if ("北京赛车PK10".equals(title)) {
			lotid = "pk10";
		}
		return lotid;
	}

	/**
	 * Returns a shorter set of display names. Here "3d" becomes 3D试前 and "sjh" becomes 3D试后,
	 * unlike the 福彩3D forms in getLotnameByLotid. Null gives "", and any other id is returned
	 * unchanged.
	 */
	public static String getLebiLotnameByLotid(String lotid) {
		if (lotid == null) {
			return "";
		}
		if ("ssq".equals(lotid)) {
			lotid = "双色球";
		} else if ("3d".equals(lotid)) {
			lotid = "3D试前";
		} else if ("sjh".equals(lotid)) {
			lotid = "3D试后";
		} else if ("pl3".equals(lotid) || "p3".equals(lotid)) {
			lotid = "排列三";
		} else if ("pl5".equals(lotid) || "p5".equals(lotid)) {
			lotid = "排列五";
		} else if ("dlt".equals(lotid)) {
			lotid = "大乐透";
		} else if ("qxc".equals(lotid)) {
			lotid = "七星彩";
		} else if ("qlc".equals(lotid)) {
			lotid = "七乐彩";
		} else if ("qlc".equals(lotid)) {
			lotid = "七乐彩";
		} else if ("all".equals(lotid)) {
			lotid = "总汇总";
		}
		return lotid;
	}

	/**
	 * Converts an id to its display name, returning "" for null and the id itself when no branch
	 * matches. The parameter is reused to hold the result.
	 */
	public static String getLotnameByLotid(String lotid) {
		if (lotid == null) {
			return "";
		}
		// Strips a leading "tgj_" so prefixed ids share the plain branches, so "tgj_ssq" becomes
		// "ssq" and then 双色球. The length check leaves a bare "tgj_" untouched, and it then falls
		// through unchanged.
		if (lotid.startsWith("tgj_") && lotid.length() > 4) {
			lotid = lotid.substring(4);
		}
		if ("ssq".equals(lotid)) {
			lotid = "双色球";
		} else if ("ssq-blue".equals(lotid)) {
			lotid = "双色球蓝球";
		} else if ("3d".equals(lotid) || "tgj_f3d".equals(lotid) || "f3d".equals(lotid)) {
			lotid = "福彩3D";
		} else if ("3d-zuxuan".equals(lotid)) {
			lotid = "福彩3D组选";
		} else if ("sjh".equals(lotid)) {
			lotid = "福彩3D试后";
		} else if ("pl3".equals(lotid) || "p3".equals(lotid)) {
			lotid = "排列三";
		} else if ("pl5".equals(lotid) || "p5".equals(lotid)) {
			lotid = "排列五";
		} else if ("dlt".equals(lotid)) {
			lotid = "大乐透";
		} else if ("dlt-blue".equals(lotid)) {
			lotid = "大乐透后区";
		} else if ("qxc".equals(lotid)) {
			lotid = "七星彩";
		} else if ("qlc".equals(lotid)) {
			lotid = "七乐彩";
		} else if ("qlc".equals(lotid)) {
			lotid = "七乐彩";
		} else if ("cqssc".equals(lotid)) {
			lotid = "重庆时时彩";
		} else if ("cqssc_qs".equals(lotid)) {
			lotid = "重庆时时彩前三";
		} else if ("cqssc_zs".equals(lotid)) {
			lotid = "重庆时时彩中三";
		} else if ("cqssc_hs".equals(lotid)) {
			lotid = "重庆时时彩后三";
		} else if ("jxssc".equals(lotid)) {
			lotid = "江西时时彩";
		} else if ("jxssc_qs".equals(lotid)) {
			lotid = "江西时时彩前三";
		} else if ("jxssc_zs".equals(lotid)) {
			lotid = "江西时时彩中三";
		} else if ("jxssc_hs".equals(lotid)) {
			lotid = "江西时时彩后三";
		} else if ("xjssc".equals(lotid)) {
			lotid = "新疆时时彩";
		} else if ("xjssc_qs".equals(lotid)) {
			lotid = "新疆时时彩前三";
		} else if ("xjssc_zs".equals(lotid)) {
			lotid = "新疆时时彩中三";
		} else if ("xjssc_hs".equals(lotid)) {
			lotid = "新疆时时彩后三";
		} else if ("tjssc".equals(lotid)) {
			lotid = "天津时时彩";
		} else if ("tjssc_qs".equals(lotid)) {
			lotid = "天津时时彩前三";
		} else if ("tjssc_zs".equals(lotid)) {
			lotid = "天津时时彩中三";
		} else if ("tjssc_hs".equals(lotid)) {
			lotid = "天津时时彩后三";
		} else if ("sd115".equals(lotid)) {
			lotid = "山东11选5";
		} else if ("gd115".equals(lotid)) {
			lotid = "广东11选5";
		} else if ("jx115".equals(lotid)) {
			lotid = "江西11选5";
		} else if ("nmk3".equals(lotid)) {
			lotid = "内蒙快三";
		} else if ("hubk3".equals(lotid)) {
			lotid = "湖北快三";
		} else if ("ahk3".equals(lotid)) {
			lotid = "安徽快三";
		} else if ("jsk3".equals(lotid)) {
			lotid = "江苏快三";
		} else if ("jlk3".equals(lotid)) {
			lotid = "吉林快三";
		} else if ("gxk3".equals(lotid)) {
			lotid = "广西快三";
		} else if ("jxk3".equals(lotid)) {
			lotid = "江西快三";
		} else if ("qhk3".equals(lotid)) {
			lotid = "青海快三";
		} else if ("gsk3".equals(lotid)) {
			lotid = "甘肃快三";
		} else if ("henk3".equals(lotid)) {
			lotid = "河南快三";
		} else if ("fjk3".equals(lotid)) {
			lotid = "福建快三";
		} else if ("shk3".equals(lotid)) {
			lotid = "上海快三";
		} else if ("hebk3".equals(lotid)) {
			lotid = "河北快三";
		} else if ("gzk3".equals(lotid)) {
			lotid = "贵州快三";
		} else if ("cqkl10".equals(lotid)) {
			lotid = "重庆快乐十分";
		} else if ("pk10".equals(lotid)) {
			lotid = "北京赛车PK10";
		}
		return lotid;
	}

	/**
	 * Shows ball as a row of HTML tokens, red where a token occurs in ssqLottery and grey
	 * otherwise. Returns without touching the view if either string is null.
	 */
	public static void setLoteryNumberTextView(Context context, TextView textView, String ball, String ssqLottery) {
		if (ssqLottery == null || ball == null) {
			return;
		}
		// The plain text set here is replaced by the HTML set at the end, because execution
		// continues.
		if (ssqLottery.length() == 0) {
			textView.setText(ball);
		}
		// Numbers without separators are split into single characters
		if (ball.indexOf(" ") == -1) {
			// For example, "386" becomes "3 8 6", so each digit is colored on its own. Input that
			// already contains a space is split as given.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ball.length(); i++) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(ball.charAt(i) + "");
			}
			ball = sb.toString();
		}
		String[] arr = ball.split(" ");

		StringBuffer html = new StringBuffer();
		html.append("<html><body>");
		for (int i = 0; i < arr.length; i++) {
			// The test is a substring search, not a token match. Token "1" counts as red if
			// ssqLottery contains "12" or "10". Every token is grey when ssqLottery is empty.
			boolean red = (ssqLottery.indexOf(arr[i]) > -1);
			html.append("<bold><font size=17px color='" + (red ? "#cd0000" : "#999999") + "'>");
			html.append(arr[i]);
			html.append("</font></bold>");
		}
		html.append("</body></html>");
		// Html.fromHtml turns the markup into styled text. Only the font color is sure to be
		// applied. Non-standard tags such as bold and the size attribute may be ignored.
		textView.setText(Html.fromHtml(html.toString()));
	}

}
