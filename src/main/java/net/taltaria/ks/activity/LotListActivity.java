/*
 * Lets the user pick a lottery type from a list fetched from the server and saves the choice in
 * preferences. The list is drawn first from a cached JSON string, then refreshed by a POST in
 * getList. parseJson turns the JSON into KSType entries, removes some of them when type is 0,
 * refreshes the adapter and caches the JSON again. The "type" intent extra decides which pair of
 * preference keys the confirm button writes. The back key shows a reminder to pick and confirm
 * instead of taking the default back handling.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.LotAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class LotListActivity extends LCBaseActivity implements AdapterView.OnItemClickListener {

    private ListView refreshListView;

    /**
     * Index into entities read by the confirm button; it starts at 0, and onItemClick leaves it
     * unchanged, so only setSelectedIndex moves it.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

    }

    private List<KSType> entities = new ArrayList<KSType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_list);

        super.setBackButton(this);

        // Type 0 uses the main preference keys and any other value uses the "_LOTTERYNUMBER" keys;
        // the same value also switches the isjh filter in parseJson.
        type = getIntent().getIntExtra("type", 0);

        ((TextView) findViewById(R.id.tv_title)).setText("切换彩种");

        Button btnConfirm = ((Button) findViewById(R.id.bt_confirm));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedIndex must point inside entities; with an empty list, get throws.
                KSType entity = entities.get(selectedIndex);

                PreferencesUtils.putString(LotListActivity.this, type == 0 ? "PREFERENCE_LOTID" : "PREFERENCE_LOTID_LOTTERYNUMBER", entity.getLotid());
                PreferencesUtils.putString(LotListActivity.this, type == 0 ? "PREFERENCE_LOTNAME" : "PREFERENCE_LOTNAME_LOTTERYNUMBER", entity.getLotname());

                // The choice reaches the caller through preferences; the result intent carries no
                // data.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        refreshListView = (ListView) findViewById(R.id.lv_results);

        refreshListView.setOnItemClickListener(this);

        lotAdapter = new LotAdapter(this);
        refreshListView.setAdapter(lotAdapter);

        // A cached JSON from an earlier successful parse fills the list at once. With no cache,
        // "[]" is parsed, which gives an empty list and stores "[]". The json field keeps the
        // value read here, because parseJson's parameter shadows it.
        json = PreferencesUtils.getString(this, "PREFERENCE_LOTS");
        if (!StringUtils.isEmpty(json)) {
            parseJson(json, 0);
        } else {
            parseJson("[]", 0);
        }

        // onCreate and onResume both call getList, so a first start sends two requests.
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void getList() {
        // The progress HUD appears only when there was no cached list at creation.
        if (StringUtils.isEmpty(json)) {
            SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
        }

        ConnectionHelper helper = ConnectionHelper.obtainInstance();

        // The user id, when logged in, feeds only into building the "code" value; "code" is the
        // sole parameter posted.
        List<NameValuePair> nvpCodes = new ArrayList<NameValuePair>();
        User user = LoginRegisterUtils.getUser(this);
        if (user != null) nvpCodes.add(new BasicNameValuePair("uid", user.getUid()));

        List<NameValuePair> nvpParams = new ArrayList<NameValuePair>();
        nvpParams.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(this, nvpCodes)));

        helper.httpPost(KSServerAPI.KS_LOTS, 0, nvpParams, new ConnectionHelper.RequestReceiver() {
            @Override
            public void onResult(int status, int operation, String result) {
                // Only status 10200 with a non-empty body is parsed. Anything else shows a network
                // toast, and the HUD is dismissed in both cases.
                if (status != 10200 || result == null || result.length() <= 0) {
                    ToastUtils.toast(LotListActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
                } else {
                    parseJson(result, operation);
                }

                SVProgressHUD.dismissDelay(LotListActivity.this);
            }
        });
    }

    private LotAdapter lotAdapter;
    private String json;
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void parseJson(String json, int operation) {
        if (StringUtils.isBlank(json)) {
            return;
        }

        // Only operation 0 is handled; both callers use 0, and getList passes 0 as the operation
        // to httpPost.
        if (operation == 0) {

            try {
                List<KSType> lots = new Gson().fromJson(json,
                        new TypeToken<List<KSType>>() {
                        }
                                .getType());

                if (type == 0){
                    // Walks backwards so removals do not shift entries not yet visited: for isjh
                    // values ["0","1","1"], i=2 and then i=1 are removed, leaving one entry.
                    for (int i = lots.size() - 1; i >= 0; i--) {
                        KSType entity = lots.get(i);
                        if ("1".equals(entity.getIsjh())) {
                            lots.remove(i);
                        }
                    }
                }

                // The list is replaced rather than merged. The JSON is cached only after a
                // successful parse, and any parse exception is caught and logged with the JSON in
                // the log tag.
                entities.clear();
                entities.addAll(lots);

                lotAdapter.setData(entities, true);

                PreferencesUtils.putString(LotListActivity.this, "PREFERENCE_LOTS", json);
            } catch (Exception e) {
                if (e != null) {
                    Log.d("parse json: " + json + ",", e.getMessage());
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press (repeat count 0) shows the reminder. The superclass is
        // never called here, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return backPressed();
        }

        return false;
    }

    protected boolean backPressed() {
        Toast.makeText(this, "请选择彩种，然后点击右上角的'确认'按钮！", Toast.LENGTH_LONG).show();

        return false;

    }
}
