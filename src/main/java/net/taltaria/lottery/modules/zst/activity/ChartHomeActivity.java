/*
 * Shows the chart home page: groups of lotteries, each with a collapsible title row and a grid,
 * led by a "我的收藏" favourites group. Layout and per-item flags are kept as JSON in the
 * "preference_zst_all" preference. getData draws that cache straight away when present and then
 * fetches the navigation list. parseJson rebuilds charHomeList from the reply, and initGridView
 * merges the cached expand and collect flags into it by group name and item key before drawing.
 * Expanding, collapsing and favouriting write charHomeList back to the cache. Favouriting also
 * redraws, so the favourites group is rebuilt from the items' collect flags.
 */
package net.taltaria.lottery.modules.zst.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.zst.adapter.ChartHomeAdapter;
import net.taltaria.lottery.modules.zst.model.ChartHome;
import net.taltaria.lottery.modules.zst.model.ChartHomeCache;
import net.taltaria.lottery.modules.zst.model.ChartHomeItem;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.LCGridView;

public class ChartHomeActivity extends LCBaseActivity implements LoginListener{
    /**
     * Groups being shown. Every branch in initGridView makes the rendered list this very object,
     * so the favourites head it inserts at index 0 is also saved by saveToCache.
     */
    private List<ChartHome> charHomeList = new ArrayList<ChartHome>();
    /**
     * Cached groups by name. initGridView fills this map and reads from it only to carry expand
     * state over.
     */
    private Map<String, ChartHome> charHomeMap = new HashMap<String, ChartHome>();
    /**
     * Cached items by key. initGridView fills this map and reads from it only to carry collect
     * flags over.
     */
    private Map<String, ChartHomeItem> itemMap = new HashMap<String, ChartHomeItem>();
    private LinearLayout ll_container;
    /**
     * Last cache parsed from preferences. It stays from an earlier call when the stored string is
     * blank.
     */
    private ChartHomeCache charHomeCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_home) ;
        MobclickAgent.onEvent(ChartHomeActivity.this, "zst");//流量统计-走势图
        super.setBackButton(this);
        getData() ;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With cached data the page is drawn at once and no spinner is shown. Otherwise the
        // spinner runs until onResult calls stopProgress.
        String jsonStr = PreferencesUtils.getString(this, "preference_zst_all");
        if (jsonStr == null || jsonStr.length() == 0) {
            super.startProgress(this);
        } else {
            initGridView();
        }
        ConnectionHelper.obtainInstance().httpGet("https://tools.lottery-app.example/api/tubiao/nav", 0,
                requestReceiver);
    }

    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

        @Override
        public void onResult(int resultCode, int requestId, String requestResult) {
            // 10200 counts as success, and requestId 0 matches the id passed in getData. Any other
            // result code or an empty body only shows a toast. stopProgress runs in both cases. A
            // reply with no groups redraws the cached ones, so charHomeList holds them again.
            if (resultCode == 10200 && requestResult != null && requestResult.length() > 0) {
                if (requestId == 0) {
                    parseJson(requestResult);
                    if (charHomeList != null && charHomeList.size() > 0 || charHomeCache != null) {
                        initGridView();
                    }
                }
            } else {
                ToastUtils.toast(ChartHomeActivity.this, R.string.network_problem);
            }
            stopProgress();
        }
    };

    /**
     * Replaces charHomeList with the "flcp", "tycp" and "gpcp" groups, in that order, each holding
     * the items of its "data" array. The lists and maps are cleared first. A missing key or
     * malformed entry throws; the exception is caught and logged, and parsing ends there with only
     * the groups already added kept.
     */
    private void parseJson(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return;
        }
        try {
            charHomeList.clear();
            charHomeMap.clear();
            itemMap.clear();

            JsonParser parser = new JsonParser();
            List<JsonObject> typelist = new ArrayList<JsonObject>();
            typelist.add((JsonObject) parser.parse(jsonStr).getAsJsonObject().get("flcp"));
            typelist.add((JsonObject) parser.parse(jsonStr).getAsJsonObject().get("tycp"));
            typelist.add((JsonObject) parser.parse(jsonStr).getAsJsonObject().get("gpcp"));
            for (int i = 0; i < typelist.size(); i++) {
                JsonObject typeobj = typelist.get(i);
                ChartHome charHome = new ChartHome();
                charHome.setGroupname(typeobj.get("name").getAsString());
                JsonArray array = typeobj.getAsJsonArray("data");
                List<ChartHomeItem> itemlist = new ArrayList<ChartHomeItem>();
                for (int k = 0; k < array.size(); k++) {
                    ChartHomeItem item = new Gson().fromJson(array.get(k), ChartHomeItem.class);//解析Item
                    itemlist.add(item);
                    itemMap.put(item.getK(), item);
                }
                charHome.setList(itemlist);
                charHomeList.add(charHome);
                charHomeMap.put(charHome.getGroupname(), charHome);
            }
        } catch (Exception e) {
            Log.d("parse json: " + jsonStr + ",", e.getMessage());
        }
    }

    /**
     * Rebuilds the whole page. It picks the groups to show, with the reply winning over the cache,
     * and indexes the cached groups and items. It then copies cached expand and collect flags onto
     * matching groups and items, and collects every item flagged as collected into the favourites
     * head. Finally it inflates a title row and a grid for each group.
     */
    private void initGridView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_container.removeAllViews();
        charHomeMap.clear();
        itemMap.clear();
        String jsonStr = PreferencesUtils.getString(this, "preference_zst_all");
        List<ChartHome> charHomes = new ArrayList<ChartHome>();
        if (!StringUtils.isBlank(jsonStr)) {
            charHomeCache = JSON.parseObject(jsonStr, ChartHomeCache.class);
            if (charHomeList == null || charHomeList.size() == 0) {
                // No reply has been parsed yet, so the cached groups, which already contain their
                // favourites head, become the list shown.
                charHomes = charHomeList = charHomeCache.getCharHomeList();
            } else {
                charHomes = charHomeList;
            }
        } else {
            charHomes = charHomeList;
        }

        if (charHomeCache != null && charHomeCache.getCharHomeList() != null) {
            // Starts at 1 because index 0 of a saved list is the favourites head, whose items are
            // copies of items from the other groups.
            for (int i = 1; i < charHomeCache.getCharHomeList().size(); i++) {
                ChartHome charHome = charHomeCache.getCharHomeList().get(i);
                charHomeMap.put(charHome.getGroupname(), charHome);
                for (int j = 0; j < charHome.getList().size(); j++) {
                    ChartHomeItem item = charHome.getList().get(j);
                    itemMap.put(item.getK(), item);
                }
            }
        }
        //构造"我的收藏"
        ChartHome chartHomeHead = null;
        if (charHomes.size() > 0) {
            chartHomeHead = charHomes.get(0);
        }
        // Adds the favourites head only when it is not already first. A redraw after favouriting
        // finds the head in place and just replaces its items below.
        if (chartHomeHead == null || !chartHomeHead.getGroupname().equals("我的收藏")) {
            ChartHome head = new ChartHome();
            head.setGroupname("我的收藏");
            charHomes.add(0, head);
        }


        ChartHome head = charHomes.get(0);
        List<ChartHomeItem> collectionList = new ArrayList<ChartHomeItem>();
        // Skips the head. Items take the cached collect flag when their key is cached, so a fresh
        // network reply keeps the user's favourites. Collected items are gathered in group order.
        for (int i = 1; i < charHomes.size(); i++) {
            ChartHome charHome = charHomes.get(i);
            if (charHomeMap.containsKey(charHome.getGroupname())) {
                charHome.setExpand(charHomeMap.get(charHome.getGroupname()).isExpand());
            }
            for (int j = 0; j < charHome.getList().size(); j++) {
                ChartHomeItem item = charHome.getList().get(j);
                if (itemMap.containsKey(item.getK())) {
                    item.setCollect(itemMap.get(item.getK()).isCollect());
                }
                if (item.isCollect()) {
                    collectionList.add(item);
                }
            }
        }
        head.setList(collectionList);

        for (int m = 0; m < charHomes.size(); m++) {
            final ChartHome charHome = charHomes.get(m);
            final LinearLayout ll_row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_bbs_board_gird,
                    ll_container, false);
            final LinearLayout ll_title = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_bbs_board_title,
                    ll_container, false);
            final TextView tv_title = (TextView) ll_title.findViewById(R.id.tv_title);
            // The arrow and count in the title follow the stored expand flag. For example, an
            // expanded group of 5 items reads "▽ name(5)".
            if (charHome.isExpand()) {
                ll_row.setVisibility(View.VISIBLE);
                tv_title.setText("▽ " + charHome.getGroupname() + "(" + charHome.getList().size() + ")");
            } else {
                ll_row.setVisibility(View.GONE);
                tv_title.setText("▷ " + charHome.getGroupname() + "(" + charHome.getList().size() + ")");
            }
            final TextView tv_tip = (TextView) ll_title.findViewById(R.id.tv_tip);
            // Only the favourites group shows the tip view.
            if (charHome.getGroupname().indexOf("我的收藏") > -1) {
                tv_tip.setVisibility(View.VISIBLE);
            }
            ll_container.addView(ll_title);
            ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (charHome.isExpand()) {
                        ll_row.setVisibility(View.GONE);
                        tv_title.setText("▷ " + charHome.getGroupname() + "(" + charHome.getList().size() + ")");
                    } else {
                        ll_row.setVisibility(View.VISIBLE);
                        tv_title.setText("▽ " + charHome.getGroupname() + "(" + charHome.getList().size() + ")");
                    }
                    // The flag flips after the view update above, and the save makes it survive
                    // the next cache merge.
                    charHome.setExpand(!charHome.isExpand());
                    saveToCache();
                }
            });
            setGridView(ll_row, charHome, m);
            ll_container.addView(ll_row);
        }
    }

    /**
     * Written with Gson here but read back with fastjson in initGridView, so ChartHomeCache has to
     * round-trip through both.
     */
    private void saveToCache() {
        ChartHomeCache cache = new ChartHomeCache();
        // Saves charHomeList, which initGridView makes the rendered list (the cached one while no
        // reply has arrived).
        cache.setCharHomeList(charHomeList);
        PreferencesUtils.putString(this, "preference_zst_all", GsonUtils.objectToJson(cache));
    }

    public void setGridView(LinearLayout ll_row, final ChartHome charHome, int index) {
        LCGridView gridView = (LCGridView) ll_row.findViewById(R.id.gridview);
        // 去除gridView点击时的选中背景
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ChartHomeAdapter adapter = new ChartHomeAdapter();
        // The adapter gets the group's own list, so the grid position used by the click handlers
        // indexes the same list.
        adapter.setData(charHome.getList(), true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chart list for the tapped lottery, passing its key as lotid and its
                // display value as lotname.
                ChartHomeItem item = charHome.getList().get(position);
                if (item != null) {
                    Intent intent = new Intent(ChartHomeActivity.this, ChartListActivity.class);
                    intent.putExtra("lotid", item.getK());
                    intent.putExtra("lotname", item.getV());
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ChartHomeItem item = charHome.getList().get(position);
                // The dialog's neutral button toggles the item's collect flag, saves and redraws,
                // which adds the item to or drops it from the favourites group. The "取消" button
                // only closes the dialog.
                new AlertDialog.Builder(ChartHomeActivity.this)
                        .setTitle(item.getV())
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setNeutralButton(item.isCollect() ? "移除收藏" : "收藏", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(ChartHomeActivity.this, "zst_collect");
                                dialog.cancel();
                                item.setCollect(!item.isCollect());
                                saveToCache();
                                initGridView();
                            }
                        }).show();
                // Returning true consumes the long press, so the item-click handler does not also
                // open the chart list.
                return true;
            }
        });
    }

    @Override
    public void onLoginSuccess(User user) {

    }

    @Override
    public void onLoginFailed(String errMsg) {

    }


}
