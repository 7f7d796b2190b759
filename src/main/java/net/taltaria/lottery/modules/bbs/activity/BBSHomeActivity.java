package net.taltaria.lottery.modules.bbs.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.bbs.BBSUtil;
import net.taltaria.lottery.modules.bbs.adapter.BoardListAdapter;
import net.taltaria.lottery.modules.bbs.model.BoardCache;
import net.taltaria.lottery.modules.bbs.model.BoardGroup;
import net.taltaria.lottery.modules.bbs.model.BoardItem;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.LCGridView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 论坛首页，按分组展示版块并支持收藏。
 */
public class BBSHomeActivity extends LCBaseActivity implements LoginListener {
    private LinearLayout ll_container;
    private List<BoardGroup> boardGroupList = new ArrayList<BoardGroup>();
    private Map<String, BoardGroup> boardGroupMap = new HashMap<String, BoardGroup>();
    private Map<String, BoardItem> boardItemMap = new HashMap<String, BoardItem>();
    private BoardCache boardCache;
    private String from;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_home);
        MobclickAgent.onEvent(this, "bbs");

        if (getIntent().getStringExtra("from") != null) {
            from = getIntent().getStringExtra("from");
        }

        super.setBackButton(this);
        ucenter();
        findViewById(R.id.ib_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBSHomeActivity.this, BBSLesouActivity.class);
                startActivity(intent);
            }
        });

        getData();
        verifyStoragePermissions(this);
        verifyCameraPermissions(this);

    }

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginFailed(String info) {
    }

    @Override
    public void onResume() {
        super.onResume();

        User user = LoginRegisterUtils.getUser(this);
        if (user != null) {
            BBSUtil.checkUnreadMessage(this, user.getUid(), requestReceiver);
        }

    }

    private void ucenter() {
        ImageButton ib_profile = (ImageButton) this.findViewById(R.id.ib_profile);
        ib_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = LoginRegisterUtils.getUser(BBSHomeActivity.this);
                if (user == null) {
                    gotoLogin(BBSHomeActivity.this);
                } else {
                    Intent intent = new Intent(BBSHomeActivity.this, BBSUcenterActivity.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        String json = PreferencesUtils.getString(this, "PreferenceBBSBoard");
        if (json == null || json.length() == 0) {
            super.startProgress(this);
        } else {
            initGridView();
        }

        ConnectionHelper connection = ConnectionHelper.obtainInstance();
        List<NameValuePair> paramsList = CommonUtil.getCommonParametersWithUser(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils
                .getParametersString(paramsList), "AUTHCODE_KEY_PLACEHOLDER")));
        connection.httpPost(Constants.BBS_HOME_URL, 0, params,
                requestReceiver, APPSUtil.getUserAgent(this));
    }

    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

        @Override
        public void onResult(int resultCode, int action, String json) {
            if (resultCode == 10200 && json != null && json.length() > 0) {
                switch (action) {
                    case 0:
                        parseJson(json);
                        if (boardGroupList != null && boardGroupList.size() > 0) {
                            initGridView();
                        }
                        break;
                    case BBSUtil.RECEIVER_CHECK_UNREADMESSAGE:
                        try {
                            BaseModel baseModel = new Gson().fromJson(json, BaseModel.class);
                            if (baseModel != null && baseModel.getStatus() != null) {
                                PreferencesUtils.putBoolean(BBSHomeActivity.this, "PREFERENCE_BBS_UNREADMESSAGE",
                                        baseModel.getStatus().equals("true"));
                                if (baseModel.getStatus().equals("true")) {
                                    findViewById(R.id.v_dot).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.v_dot).setVisibility(View.GONE);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            findViewById(R.id.v_dot).setVisibility(View.GONE);
                        }
                        break;
                }
            } else {
                ToastUtils.toast(BBSHomeActivity.this, R.string.network_problem);
            }
            BBSHomeActivity.super.stopProgress();
        }

    };

    private void parseJson(String json) {
        if (StringUtils.isBlank(json)) {
            return;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(json).getAsJsonArray();
            List<BoardGroup> list = new ArrayList<BoardGroup>();
            for (int i = 0; i < jsonArray.size(); i++) {
                BoardGroup boardGroup = new Gson().fromJson(jsonArray.get(i), BoardGroup.class);
                list.add(boardGroup);
            }
            // 只有画出来的分组才替换当前分组，空的结果不会在收藏或展开时覆盖缓存
            if (list.size() > 0) {
                boardGroupList = list;
            }
        } catch (Exception e) {
            Log.d("parse json: " + json + ",", e.getMessage());
        }
    }

    private void initGridView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_container.removeAllViews();

        boardGroupMap.clear();
        boardItemMap.clear();

        List<BoardGroup> list_BoardGroup = new ArrayList<BoardGroup>();
        String json = PreferencesUtils.getString(this, "PreferenceBBSBoard");

        if (!StringUtils.isBlank(json)) {
            boardCache = JSON.parseObject(json, BoardCache.class);
            list_BoardGroup = boardGroupList = boardGroupList != null && boardGroupList.size() != 0 ? boardGroupList : boardCache.getBoardGroupList();
        } else {
            list_BoardGroup = boardGroupList;
        }

        // 读取缓存中各分组的展开状态和各版块的收藏状态
        if (null != boardCache && null != boardCache.getBoardGroupList()) {
            for (int i = 1; i < boardCache.getBoardGroupList().size(); i++) {
                BoardGroup boardGroupItem = boardCache.getBoardGroupList().get(i);
                boardGroupMap.put(boardGroupItem.getFid(), boardGroupItem);
                for (int n = 0; n < boardGroupItem.getForum().size(); n++) {
                    BoardItem boardItem = boardGroupItem.getForum().get(n);
                    boardItemMap.put(boardItem.getFid(), boardItem);
                }
            }
        }

        BoardGroup firstBoard = null;
        if (list_BoardGroup.size() > 0) {
            firstBoard = list_BoardGroup.get(0);
        }
        if (firstBoard == null || !firstBoard.getName().equals("我的收藏")) {
            firstBoard = new BoardGroup();
            firstBoard.setName("我的收藏");
            list_BoardGroup.add(0, firstBoard);// 收藏
        }

        List<BoardItem> collectList = new ArrayList<BoardItem>();
        for (int i = 1; i < list_BoardGroup.size(); i++) {
            BoardGroup boardGroup = list_BoardGroup.get(i);
            if (boardGroupMap.containsKey(boardGroup.getFid())) {
                BoardGroup cachedGroup = boardGroupMap.get(boardGroup.getFid());
                boardGroup.setExpand(cachedGroup.isExpand());
            }

            for (int j = 0; j < boardGroup.getForum().size(); j++) {
                BoardItem boardItem = boardGroup.getForum().get(j);
                if (boardItemMap.containsKey(boardItem.getFid())) {
                    BoardItem cachedItem = boardItemMap.get(boardItem.getFid());
                    boardItem.setCollect(cachedItem.isCollect());
                }

                if (boardItem.isCollect()) {
                    collectList.add(boardItem);
                } else if (from != null) {
                    if (from.equals("K3ZS_AND") && boardItem.getFid().equals("119")) {
                        collectList.add(boardItem);
                    }
                }
            }
        }

        firstBoard.setForum(collectList);

        for (int i = 0; i < list_BoardGroup.size(); i++) {
            final BoardGroup group = list_BoardGroup.get(i);

            final LinearLayout ll_row = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.view_bbs_board_gird, ll_container, false);

            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.view_bbs_board_title, ll_container, false);

            final TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            if (group.isExpand()) {
                ll_row.setVisibility(View.VISIBLE);
                tv_title.setText("▽ " + group.getName() + "(" + group.getForum().size() + ")");
            } else {
                ll_row.setVisibility(View.GONE);
                tv_title.setText("▷ " + group.getName() + "(" + group.getForum().size() + ")");
            }

            TextView tv_tip = (TextView) layout.findViewById(R.id.tv_tip);
            if (group.getName().indexOf("我的收藏") > -1) {
                tv_tip.setVisibility(View.VISIBLE);
            }

            ll_container.addView(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.isExpand()) {
                        ll_row.setVisibility(View.GONE);
                        tv_title.setText("▷ " + group.getName() + "(" + group.getForum().size() + ")");
                    } else {
                        ll_row.setVisibility(View.VISIBLE);
                        tv_title.setText("▽ " + group.getName() + "(" + group.getForum().size() + ")");
                    }
                    group.setExpand(!group.isExpand());
                    saveToCache();
                }
            });

            setGridView(ll_row, group, i);
            ll_container.addView(ll_row);
        }
    }

    private void saveToCache() {
        BoardCache boardCache = new BoardCache();
        boardCache.setBoardGroupList(boardGroupList);
        PreferencesUtils.putString(this, "PreferenceBBSBoard", GsonUtils.objectToJson(boardCache));
    }

    public void setGridView(LinearLayout ll_row, final BoardGroup group, int index) {
        LCGridView gridview = (LCGridView) ll_row.findViewById(R.id.gridview);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        BoardListAdapter boardListAdapter = new BoardListAdapter(this);
        boardListAdapter.setData(group.getForum(), true);
        gridview.setAdapter(boardListAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BoardItem boardItem = group.getForum().get(position);
                if (boardItem != null) {
                    Intent intent = new Intent(BBSHomeActivity.this, BBSListActivity.class);
                    intent.putExtra("BoardItem", boardItem);
                    startActivity(intent);
                }
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final BoardItem boardItem = group.getForum().get(position);
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BBSHomeActivity.this)
                            .setTitle(boardItem.getName())
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton(boardItem.isCollect() ? "移除收藏" : "收藏", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    boardItem.setCollect(!boardItem.isCollect());
                                    saveToCache();
                                    initGridView();
                                }
                            });
                    builder.show();
                }
                return true;
            }
        });
    }

    public static void verifyStoragePermissions(Activity activity) {
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void verifyCameraPermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_CAMERA,
                        REQUEST_CAMERA
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void verifyLocationPermissions(Activity activity) {
        try {
            String[] PERMISSIONS_LOCATION = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_LOCATION,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
