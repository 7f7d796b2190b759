/*
 * Shows the chart groups for one lottery as titled grids, fetched over HTTP, with a popup menu
 * that switches to another lottery. onCreate picks lotid, lotname and the menu index, then
 * initView builds the popup, loads the saved chart collection from preferences and calls getList.
 * requestReceiver passes a good response to parseJson, which stores chart and calls initGridView
 * to draw the groups with the saved charts placed first. lotid, lotname, chart and chartCollection
 * are shared by all these steps, and tapping a grid cell hands them to ChartActivity.
 */
package net.taltaria.lottery.modules.zst.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.zst.adapter.ChartListAdapter;
import net.taltaria.lottery.modules.zst.model.Chart;
import net.taltaria.lottery.modules.zst.model.ChartCollection;
import net.taltaria.lottery.modules.zst.model.ChartGroup;
import net.taltaria.lottery.modules.zst.model.ChartItem;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.LCGridView;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

public class ChartListActivity extends LCBaseActivity {

    private LinearLayout ll_container;
    private PopmenuView lotTypePopmenuView;
    /**
     * Index of the highlighted popup row. In onCreate the value 0 also means "not chosen yet", so
     * the intent extra can only set it while it is still 0.
     */
    private int lotTypeSelectedMenuItem = 0;
    private ImageView iv_updown;
    private TextView tv_title;

    private String lotid;
    private String lotname;
    private Chart chart;
    private ChartCollection chartCollection;

    /**
     * Reacts to the popup. For menuType 2 it switches lotid, stores it under a preference key
     * built from this class name so the next launch reopens it, and reloads that lottery's saved
     * collection. For any menuType it then shows progress, disables the switcher and fetches
     * again; requestReceiver turns the switcher back on.
     */
    private final PopmenuView.PopupmenuClickListener popupmenuClickListener = new PopmenuView.PopupmenuClickListener() {
        @Override
        public void onClickMenuItem(int menuType, int position, String title) {
            if (menuType == 2) {
                iv_updown.setImageResource(R.drawable.icon_down);
                lotTypePopmenuView.dismiss();
                lotTypeSelectedMenuItem = position;
                lotid = LotteryNumberUtils.getLotidByTitle(title);
                lotname = title;
                PreferencesUtils.putString(ChartListActivity.this, "PreferenceLastTimeLotid_" + ChartListActivity.this.getClass().toString(), lotid);
                chartCollection.setLotid(lotid);
                initChartCollection();
                lotname = LotteryNumberUtils.getLotnameByLotid(lotid);
                tv_title.setText(title);
            }
            ChartListActivity.super.startProgress(ChartListActivity.this);
            enableWidgets(false);
            getList();
        }

        @Override
        public void closeMenu(int menuType) {
            if (menuType == 2) {
                iv_updown.setImageResource(R.drawable.icon_down);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_list);

        MobclickAgent.onEvent(this, "zst_zb");
        setBackButton(this);
        Intent intent = getIntent();
        lotid = intent.getStringExtra("lotid");
        lotname = intent.getStringExtra("lotname");
        // Fallback order for lotid is the intent extra, then the last stored choice, then "3d".
        // Example: with no extra and no stored value, lotid becomes "3d" and the menu index
        // becomes 1.
        if (StringUtils.isBlank(lotid)) {
            lotid = PreferencesUtils.getString(this, "PreferenceLastTimeLotid_" + getClass().toString());
        }
        if (StringUtils.isBlank(lotid)) {
            lotid = "3d";
            lotTypeSelectedMenuItem = 1;
        }
        // Reached with index 0 when lotid came from the extra or from preferences, so the caller's
        // index is used; the default argument keeps 0 if the extra is absent.
        if (lotTypeSelectedMenuItem == 0) {
            lotTypeSelectedMenuItem =  intent.getIntExtra("lotTypeSelectedMenuItem", lotTypeSelectedMenuItem);
        }
        if (StringUtils.isEmpty(lotname)) {
            lotname = LotteryNumberUtils.getLotnameByLotid(lotid);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(lotname);
        updateLotTypeSelectedMenuItem();
        initView();
    }

    /**
     * Looks up the current lotname in the menu titles for this app variant and takes its index. If
     * no title matches, the earlier index is kept. The first match wins.
     */
    private void updateLotTypeSelectedMenuItem() {
        if (!StringUtils.isBlank(lotid)) {
            ArrayList<String> lotNameList = CommonUtil.getToolsLotNameList(APPSUtil.getCurrentApp(this) == APPSUtil.LCLEBI ? CommonUtil.TOOLSType.LEBI_ZST : CommonUtil.TOOLSType.CH_ZST);
            for (int i = 0; i < lotNameList.size(); i++) {
                if (lotNameList.get(i).equals(lotname)) {
                    lotTypeSelectedMenuItem = i;
                    break;
                }
            }
        }
    }

    /**
     * Reads the collection stored as JSON under a key built from lotid; a blank value gives a new
     * empty collection for that lotid. It is called again after a switch and in onResume, so the
     * grid shows what is stored at that moment.
     */
    private void initChartCollection() {
        String collectionJson = PreferencesUtils.getString(this, "PreferenceCharCollection_" + lotid);
        if (!StringUtils.isBlank(collectionJson)) {
            chartCollection = JSON.parseObject(collectionJson, ChartCollection.class);
        } else {
            chartCollection = new ChartCollection(lotid);
        }
    }

    private void initView() {
        iv_updown = (ImageView) findViewById(R.id.iv_updown);
        // The lottery switcher is enabled only when getCurrentApp returns LCCAIHUANG. Otherwise the
        // arrow is hidden and no click listener is set.
        if (APPSUtil.getCurrentApp(this) == APPSUtil.LCCAIHUANG) {
            iv_updown.setOnClickListener(this);
            tv_title.setOnClickListener(this);
            iv_updown.setVisibility(View.VISIBLE);
        }else {
            iv_updown.setVisibility(View.GONE);
        }
        // Removes the "收费" text from the title before the popup is built.
        tv_title.setText(tv_title.getText().toString().replace("收费", ""));
        ArrayList<String> lotNameList = CommonUtil.getToolsLotNameList(APPSUtil.getCurrentApp(this) == APPSUtil.LCLEBI ? CommonUtil.TOOLSType.LEBI_ZST : CommonUtil.TOOLSType.CH_ZST);
        // The click and close callbacks only act for menuType 2, so the popup's type argument must
        // stay in step with those checks.
        lotTypePopmenuView = new PopmenuView(this, findViewById(R.id.rl_top), lotNameList, popupmenuClickListener, lotTypeSelectedMenuItem, 2, 2);
        // Progress is started before the first request; requestReceiver stops it whether the
        // request succeeds or fails.
        super.startProgress(this);
        initChartCollection();
        getList();
    }

    /**
     * Clears and rebuilds the whole container, because onResume calls this again after the first
     * load. It changes chart's own group list in place.
     */
    private void initGridView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_container.removeAllViews();
        List<ChartGroup> group = chart.getGroup();
        // The saved charts are shown as the first group
        if (chartCollection.getChartList().size() > 0 && group.size() > 0) {
            ChartGroup collectionGroup = new ChartGroup();
            collectionGroup.setGroupname("我的收藏");
            collectionGroup.setList(chartCollection.getChartList());
            if (group.get(0).getGroupname().equals("我的收藏")) {
                group.set(0, collectionGroup);
            }else {
                group.add(0, collectionGroup);
            }
        }else if (chartCollection.getChartList().size() == 0 && group.size() > 0 && group.get(0).getGroupname().equals("我的收藏")) {
            group.remove(0);
        }
        // Each group adds a title row and then a grid. Both are inflated against ll_container
        // without attaching, so the container's layout params apply when addView adds them.
        for (int i = 0; i < group.size(); i++) {
            final ChartGroup row = group.get(i);
            LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_char_title, ll_container, false);
            TextView tv_title = (TextView) titleLayout.findViewById(R.id.tv_title);
            tv_title.setText(row.getGroupname());
            ll_container.addView(titleLayout);

            LinearLayout ll_group = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_char_gird, ll_container, false);
            setGridView(ll_group, row, i);
            ll_container.addView(ll_group);
        }

    }

    /**
     * Fills one group's grid with an adapter over the row's charts. A click reads the chart at the
     * same position in row's list and ignores null entries.
     */
    public void setGridView(LinearLayout ll_group, final ChartGroup row, int i) {

        LCGridView gridview = (LCGridView) ll_group.findViewById(R.id.gridview);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));//选中背景透明

        ChartListAdapter adapter = new ChartListAdapter(lotid);
        adapter.setData(row.getList(), true);
        adapter.setLotid(lotid);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChartItem chartItem = row.getList().get(position);
                if (chartItem != null) {
                    openContent(row, chartItem);
                }
            }
        });
    }

    /**
     * Keeps the switcher disabled while a request is in flight, so a second fetch cannot start
     * before the first one finishes.
     */
    private void enableWidgets(boolean enable) {
        iv_updown.setEnabled(enable);
        tv_title.setEnabled(enable);
    }

    private void getList() {
        ConnectionHelper.obtainInstance().httpGet(getURL(), 0, requestReceiver);
    }
    /**
     * By default the request uses the tools endpoint, with lotid mapped through
     * CommonUtil.getToolsLotid. Ids starting with "tgj_" go to a second host instead.
     */
    private String getURL() {
        String url = "https://tools.lottery.example/api/tubiao/zstgrouplist.html?lotid=" + CommonUtil.getToolsLotid(lotid);
        if (lotid.equals("tgj_cqssc")) {
            url = "https://charts.partner.example/applist.php?lotid=" + "cqssc";
        }else if (lotid.equals("tgj_f3d")) {
            url = "https://charts.partner.example/applist.php?lotid=" + "f3d";
        }else if (lotid.startsWith("tgj_")) {
            // The prefix is cut off: "tgj_abc" is sent as "abc". Bare "tgj_" has length 4 and is
            // sent as it stands.
            url = "https://charts.partner.example/applist.php?lotid=" + (lotid.startsWith("tgj_") && lotid.length() > 4 ? lotid.substring(4) : lotid);
        }
        return url;
    }

    /**
     * Every request comes from getList with requestCode 0, so this receiver handles only chart
     * list responses.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int resultCode, int requestCode, String result) {
            // Only 10200 with a non-empty body is parsed. The progress indicator is stopped and
            // the lottery switcher enabled again in both cases.
            if (resultCode == 10200 && result != null && result.length() > 0) {
                parseJson(result, requestCode);
            } else {
                // On failure chart keeps its previous value, so an older grid stays on screen.
                ToastUtils.toast(ChartListActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
                enableWidgets(true);
            }
            ChartListActivity.super.stopProgress();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first successful parse chart is null, so nothing is drawn here. Later,
        // returning to this screen re-reads the collection and redraws.
        if (chart != null) {
            initChartCollection();
            initGridView();
        }
    }

    /**
     * Only requestCode 0 is parsed. A parse exception is logged and skips the redraw. The widgets
     * are turned back on in every case except blank input.
     */
    private void parseJson(String json, int requestCode) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        if (requestCode == 0) {
            try {
                chart = JSON.parseObject(json, Chart.class);
                initGridView();
            } catch (Exception e) {
                Log.d("parse json: " + json + ",", e.getMessage());
            }
        }
        enableWidgets(true);
    }

    /**
     * Toggles the lottery popup. The arrow points up while the popup is open and down after it is
     * dismissed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_title || v.getId() == R.id.iv_updown) {
            if (lotTypePopmenuView.isShowing()) {
                iv_updown.setImageResource(R.drawable.icon_down);
                lotTypePopmenuView.dismiss();
            } else {
                lotTypePopmenuView.show(lotTypeSelectedMenuItem);
                iv_updown.setImageResource(R.drawable.icon_up);
            }
        }
    }

    /**
     * The group name is the item's own, or the row's if the item's is empty. The collection object
     * travels in the intent, and onResume re-reads the stored copy when the user comes back.
     */
    private void openContent(ChartGroup row, ChartItem chartItem) {
        Intent intent = new Intent(this, ChartActivity.class);
        intent.putExtra("enname", chartItem.getEn());
        intent.putExtra("cnname", chartItem.getCn());
        intent.putExtra("groupname", StringUtils.isEmpty(chartItem.getGroupname()) ? row.getGroupname() : chartItem.getGroupname());
        intent.putExtra("chartCollection", chartCollection);
        intent.putExtra("lotname", lotname);
        intent.putExtra("lotid", lotid);
        startActivity(intent);
    }

}
