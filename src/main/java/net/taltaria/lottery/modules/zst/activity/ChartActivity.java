/*
 * Shows one trend chart as a web page for the chart named by the launching intent, and lets the
 * user add it to or remove it from a saved favourites collection. onCreate reads the extras and
 * must set enname, groupname, lotid and chartCollection before initView runs, because both the
 * star setup and getUrl read them. getUrl builds the chart address from lotid, groupname, enname
 * and the chosen issue count. Lotids starting with "tgj_" go to a separate host with
 * TGJ_URL_SUFFIX appended and hide the issue selector. The issue popup changes issue and reloads
 * through the same getUrl and loadWebWiew path, and every in-page link goes through loadWebWiew as
 * well.
 */
package net.taltaria.lottery.modules.zst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartItem;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ChartActivity extends LCBaseActivity {

    // Chart key. It is required (onCreate finishes without it), and getUrl strips a trailing
    // ".html" from it in place.
    private String enname ;
    private String cnname ;
    private String lotname ;
    private String groupname ;
    private String lotid ;
    private WebView wv_chart ;
    private TextView tv_title ;
    private ImageView iv_down ;

    private PopmenuView issuePopmenuView;
    // Position of the chosen entry in the issue popup. It is passed back to show() so the popup
    // opens with the current choice marked.
    private int issueSelectedMenuItem = 0;
    // Number of draws to chart. It goes into the "limit" query parameter and always holds digits
    // parsed from a popup entry.
    private String issue = "30";
    private TextView tv_header_issue;

    // Query string that the tgj_ host URLs carry. shouldOverrideUrlLoading re-appends it to
    // followed links that lack it.
    private static final String TGJ_URL_SUFFIX = "?mobile=1&client=app";
    // Whether this chart is in chartCollection. setIv_down sets it and each star tap flips it
    // after the list has been updated.
    private boolean collection = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart) ;
        MobclickAgent.onEvent(this, "zst_detail");
        Button bt_back = (Button) findViewById(R.id.bt_back) ;
        if (bt_back != null) {
            bt_back.setOnClickListener(this);
        }

        Intent intent = getIntent() ;
        enname = intent.getStringExtra("enname") ;
        // A chart cannot be built without enname, so the screen closes at once and skips all view
        // setup.
        if (enname == null ) {
            finish();
            return;
        }
        cnname = intent.getStringExtra("cnname") ;
        lotname = intent.getStringExtra("lotname") ;
        groupname = intent.getStringExtra("groupname") ;
        // Must be read before initView, because setIv_down inside it decides the star state from
        // this collection.
        chartCollection = (ChartCollection) intent.getSerializableExtra("chartCollection");
        lotid = intent.getStringExtra("lotid") ;
        iv_down = (ImageView) findViewById(R.id.iv_updown);
        initView() ;
        MobclickAgent.onEvent(this, "ks_tb_detail");
    }

    private ChartCollection chartCollection;

    // Marks the star from chartCollection and wires its toggle. A chart matches an item when en
    // plus groupname equals enname plus groupname. For example, en "hz" with group "后三" gives
    // "hz后三" on both sides. A null groupname concatenates as "null", so it only matches another
    // null. With no collection the star stays empty and gets no click handler.
    private void setIv_down() {
        iv_down.setImageResource(R.drawable.icon_star_no);
        if (chartCollection == null)
            return;
        // The star handler keeps this same list instance and edits it in place, then hands it back
        // with setChartList.
        final List<ChartItem> chartList = chartCollection.getChartList();
        for (int i = 0; i < chartList.size(); i++) {
            ChartItem item = chartList.get(i);
            if ((item.getEn() + item.getGroupname()).equals(enname + groupname)) {
                iv_down.setImageResource(R.drawable.icon_star_yes);
                collection = true;
                break;
            }
        }
        iv_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing deletes only the first matching entry. Adding appends a new item built
                // from enname, cnname and groupname.
                if (collection) {
                    iv_down.setImageResource(R.drawable.icon_star_no);
                    for (int i = 0; i < chartList.size(); i++) {
                        ChartItem item = chartList.get(i);
                        if ((item.getEn() + item.getGroupname()).equals(enname + groupname)) {
                            chartList.remove(i);
                            chartCollection.setChartList(chartList);
                            break;
                        }
                    }
                } else {

                    ChartItem chartItem = new ChartItem(enname, cnname);
                    chartItem.setGroupname(groupname);
                    chartList.add(chartItem);
                    chartCollection.setChartList(chartList);
                    iv_down.setImageResource(R.drawable.icon_star_yes);
                }

                try {
                    if (chartCollection != null) {
                        // Saves the whole collection as JSON under a key made from its own lotid,
                        // so each lottery keeps its own favourites entry. A failing write is only
                        // printed, and the star state still flips.
                        PreferencesUtils.putString(ChartActivity.this,
                                "PreferenceCharCollection_" + chartCollection.getLotid(), GsonUtils.objectToJson(chartCollection));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                collection = !collection;
                MobclickAgent.onEvent(ChartActivity.this, "zst_collect_detail");
            }
        });
    }

    private void initView() {
        setIv_down();
        itv_bug = (ImageView) findViewById(R.id.itv_bug);
        itv_bug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBugSubmit(APPSUtil.getAppRealName(ChartActivity.this) + "安卓_走势图_" + lotname
                        + (groupname != null ? groupname :"") + cnname, getUrl());
            }
        });
        tv_header_issue = (TextView) findViewById(R.id.tv_header_bangd);
        tv_header_issue.setText("30期");
        tv_header_issue.setOnClickListener(this);
        // tgj_ charts get their page from a fixed URL with no limit parameter, so the issue
        // selector is hidden for them.
        if (lotid != null) {//凸乾走势图隐藏期数选择
            tv_header_issue.setVisibility(lotid.startsWith("tgj_") ? View.GONE : View.VISIBLE);
        }

        // Each label is a number followed by one trailing character. The popup listener relies on
        // that form when it cuts off the last character to get the issue count.
        List<String> issueList = new ArrayList<String>();
        issueList.add("30期");
        issueList.add("60期");
        issueList.add("100期");
        issueList.add("200期");
        issueList.add("400期");

        // The id 1 passed here is the menu id that popupmenuClickListener switches on.
        issuePopmenuView = new PopmenuView(ChartActivity.this, tv_header_issue, issueList, popupmenuClickListener, issueSelectedMenuItem, 1,
                1);
        wv_chart = (WebView)findViewById(R.id.wv_chart) ;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(lotname + cnname + "走势图");
        tv_title.setTextSize(14);
        wv_chart.getSettings().setJavaScriptEnabled(true);
        //设置WebView是否支持缩放
        wv_chart.getSettings().setSupportZoom(true);  
        //设置是否出现缩放工具
        wv_chart.getSettings().setBuiltInZoomControls(true);
        wv_chart.getSettings().setAllowFileAccess(false);

        // On API 16 and above, universal access from file URLs is turned off through a reflective
        // lookup. Lookup or invocation failures are only printed, and the settings calls below
        // still run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = wv_chart.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
                if (m != null) {
                    m.invoke(wv_chart.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        wv_chart.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_chart.getSettings().setAllowFileAccessFromFileURLs(false);
        wv_chart.getSettings().setAllowFileAccess(false);
        wv_chart.getSettings().setUseWideViewPort(true);
        wv_chart.getSettings().setLoadWithOverviewMode(true);//设置此属性，可任意比例缩放,默认false

        wv_chart.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startProgress(ChartActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the WebView again after an earlier load error hid it.
                wv_chart.setVisibility(View.VISIBLE);
                stopProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 加载或通过WebView重定向时，调用此方法，该方法接收一个字符串参数URL，大多数情况下返回false，即WebView自行加载URL，
                // 如果返回值为true，则由应用处理URL，如果WebViewClient未定义，则WebView选择不处理
                if (lotid.startsWith("tgj_") && !url.endsWith(TGJ_URL_SUFFIX)) {
                    url += TGJ_URL_SUFFIX;
                }
                loadWebWiew(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                stopProgress();
                Utils.Toast(ChartActivity.this, "网页加载失败，请检查您的网络");
                wv_chart.setVisibility(View.GONE);
            }

        });
        loadWebWiew(getUrl());
    }

    private ImageView itv_bug;
    // Builds the chart URL. For lotids ending in "ssc" with a group, the group's prefix picks a
    // suffix. For example, lotid "cqssc" with group "前三组选" becomes "cqssc_q3"… rather "cqssc_qs",
    // which CommonUtil.getToolsLotid then maps. A group with no matching prefix keeps the plain
    // lotid. A tgj_ lotid replaces the whole URL: "tgj_cqssc" and "tgj_f3d" use fixed paths, and
    // any other lotid uses what follows the four-character "tgj_" prefix as the path.
    private String getUrl(){
        if (enname.endsWith(".html")) {
            // Cuts at the first ".html" in the name. For example, "abc.html" becomes "abc", so the
            // tgj_ URLs below can add ".html" back without doubling it.
            enname = enname.substring(0, enname.indexOf(".html"));
        }
        String lottype = lotid;
        if(groupname != null && lotid != null && lotid.endsWith("ssc")){//如果是时时彩
            if(groupname.startsWith("后三") || groupname.startsWith("三星")){//如果是 后三 或者 三星  则添加 _hs
                lottype += "_hs";//后三
            } else if(groupname.startsWith("中三")) {//或者 中三
                lottype += "_zs";
            } else if(groupname.startsWith("前三")) {//或者 前三
                lottype += "_qs";
            } else if(groupname.startsWith("后四")) {//或者 后四
                lottype += "_h4";
            }  else if(groupname.startsWith("前四") || groupname.startsWith("四星")) {//或者 前四
                lottype += "_q4";
            } else if(groupname.startsWith("后二") || groupname.startsWith("二星")) {//或者 后（小）二
                lottype += "_h2";
            } else if(groupname.startsWith("前二")) {//或者 前（大）二
                lottype += "_q2";
            }
        }
        String url = "https://tools.lottery-app.example/tb/" + CommonUtil.getToolsLotid(lottype) + "/" + enname + "/t/out/?limit=" + issue + "&from=android";
        if ("tgj_cqssc".equals(lotid)) {
            url = "https://tb.tuganjue.com/ssc/" + enname + ".html" + TGJ_URL_SUFFIX;
        } else if ("tgj_f3d".equals(lotid)) {
            url = "https://tb.tuganjue.com/f3d/" + enname + ".html" + TGJ_URL_SUFFIX;
        } else if (lotid != null && lotid.startsWith("tgj_")) {
            url = "https://tb.tuganjue.com/" + lotid.substring(4) + "/" + enname + ".html" + TGJ_URL_SUFFIX;
        }
        return url;
    }

    // Does nothing when lotid is null, so no page loads at all without that extra.
    private void loadWebWiew(String url) {
        if (lotid == null) {
            return;
        }
        wv_chart.loadUrl(url);
    }

    private final PopmenuView.PopupmenuClickListener popupmenuClickListener = new PopmenuView.PopupmenuClickListener() {
        @Override
        public void onClickMenuItem(int id_menu, int position, String value) {
            switch (id_menu) {
                case 1:
                    issuePopmenuView.dismiss();
                    issueSelectedMenuItem = position;
                    // Drops the last character of the label and reparses the rest. For example,
                    // "100期" gives "100", which becomes the new limit for getUrl.
                    issue = "" + Integer.parseInt(value.substring(0, value.length() - 1));
                    tv_header_issue.setText(value);
                    loadWebWiew(getUrl());
                // Case 1 has no break, so it falls through to this empty default.
                default:
                    break;
            }
        }

        @Override
        public void closeMenu(int id_menu) {
            switch (id_menu) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The issue header toggles the popup and reopens it on the last selection. The back button
        // returns RESULT_OK with an empty intent.
        if (v.getId() == R.id.tv_header_bangd) {
            if (issuePopmenuView.isShowing()) {
                issuePopmenuView.dismiss();
            } else {
                issuePopmenuView.show(issueSelectedMenuItem);
            }
        } else if (v.getId() == R.id.bt_back) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
