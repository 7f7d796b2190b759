/*
 * Lists the logged-in user's plans (KSPlan) in a pull-to-refresh list, loaded 20 rows per page,
 * with taps mapped back to the loaded plans. onCreateView builds the list and its header, wires
 * pull-down to a reload of page 1 and pull-up to the next page, and starts the first load;
 * becoming visible reloads page 1. getList posts limit and page as one "code" field,
 * requestReceiver hands the reply to parseJson, and parseJson fills entities for the adapter. The
 * page number and entities are shared across these steps, so page must still name the request in
 * flight when its reply arrives.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.RecordPlanAdapter;
import net.taltaria.ks.common.KSCommonUtil;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSCommonListData;
import net.taltaria.ks.model.KSPlan;
import net.taltaria.ks.model.KSType;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RecordPlanFragment extends KSBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * One-based page of the last request; pull-up raises it first and a failed reply lowers it
     * back.
     */
    private int page = 1;
    /**
     * Loaded plans in page order, given to the adapter; onItemClick indexes into the same list.
     */
    private List<KSPlan> entities = new ArrayList<KSPlan>();

    private PullToRefreshListView refreshListView;
    private TextView tv_nodata;
    private RecordPlanAdapter recordPlanAdapter;

    public static RecordPlanFragment getInstance(KSType ksType) {
        RecordPlanFragment fragment = new RecordPlanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Holds the list together with the no-data text that getList and parseJson show or hide.
        RelativeLayout rl_layout = (RelativeLayout) inflater.inflate(R.layout.fragment_record, null);
        //空白显示
        tv_nodata = (TextView) rl_layout.findViewById(R.id.tv_nodata);
        //标题
        LinearLayout ll_head = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_record_plan, rl_layout, false);
        // Header views are list rows, so they take AbsListView.LayoutParams: full width, natural
        // height.
        ll_head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        refreshListView = (PullToRefreshListView) rl_layout.findViewById(R.id.lv_results);
        // Taps arrive in onItemClick with positions that still count the header rows.
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setFooterDividersEnabled(true);
        recordPlanAdapter = new RecordPlanAdapter(getActivity());
        refreshListView.setAdapter(recordPlanAdapter);

        // Both directions start enabled; parseJson may drop pull-up after a short first page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getRefreshableView().addHeaderView(ll_head);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up comes back on a reload, as the new page 1 may be full.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty list makes the pull-up reload page 1.
                if (null != entities && entities.size() != 0) {
                    // A total such as 52 after page 3 (52 % 20 = 12) means the last page was
                    // short, so nothing more is fetched.
                    if (page > 1 && entities.size() > 0 && entities.size() % 20 != 0) {
                        Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
                        // Without a request nothing would end the pull-up indicator, so it is
                        // closed 200 ms later on the main thread.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete();
                            }
                        }, 200);
                    } else if (entities.size() % 20 == 0) {
                        page++;
                        getList();
                    }
                } else {
                    page = 1;
                    getList();
                }
            }
        });
        // A view built again (the host rebuilds its pages) keeps the loaded rows, so its first load
        // replaces them from page 1.
        page = 1;
        getList();
        return rl_layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads page 1 and logs an analytics event whenever the page is shown; before
        // onCreateView, refreshListView is null and the view's own first load does the fetch.
        if (isVisibleToUser) {
            page = 1;
            if (refreshListView != null) {
                getList();
            }
            MobclickAgent.onEvent(getActivity(), "ks_me_tzjh");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void getList() {
        // No request is made without a logged-in user; the login prompt replaces the list.
        if (LoginRegisterUtils.getUser(mActivity) == null) {
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("登录后查看");
            refreshListView.setVisibility(View.GONE);
            return;
        } else {
            // Restores the no-data wording, so parseJson only has to make it visible for an empty
            // first page.
            tv_nodata.setText("没有数据");
            tv_nodata.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
        // The overlay is dismissed by requestReceiver, whatever the result.
        SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> keyValues = new ArrayList<NameValuePair>();
        // 20 per page matches the % 20 checks that decide whether another page may exist.
        keyValues.add(new BasicNameValuePair("limit", "20"));
        keyValues.add(new BasicNameValuePair("page", page + ""));

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // limit and page are combined into a single "code" field by KSServerAPI.getCommonCode.
        postParams.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(getContext(), keyValues)));
        // Action 0 is echoed back to onResult and chooses case 0 in parseJson.
        helper.httpPost(KSServerAPI.KS_TZJH_LIST, 0, postParams, requestReceiver);
    }


    /**
     * Called once per request. Only status 10200 with non-empty content goes to parseJson; the
     * refresh indicator and the overlay are closed in every case.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int statusCode, int action, String content) {

            if (statusCode == 10200 && content != null && content.length() > 0) {
                parseJson(content, action);
            } else {
                // A pull-up raised page before its request, so a failed next page is asked for
                // again by the next pull-up.
                if (page > 1) {
                    page--;
                }
                ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
            }
            // Also runs after a parse error has been caught in parseJson.
            refreshListView.onRefreshComplete();
            SVProgressHUD.dismissDelay(getActivity());
        }
    };

    private void parseJson(String json, int action) {
        if (StringUtils.isBlank(json)) return;
        try {
            switch (action) {
                case 0:
                    KSCommonListData result = new Gson().fromJson(json, KSCommonListData.class);
                    // The plan array is pulled from the reply by KSCommonUtil and read through a
                    // TypeToken so Gson builds KSPlan elements.
                    List<KSPlan> plans = new Gson().fromJson(KSCommonUtil.getCHJSONArrayDataByJson(json), new TypeToken<List<KSPlan>>() {
                    }.getType());
                    // A first page replaces the list; any later page adds to its end.
                    if (page == 1) {
                        entities.clear();
                    }
                    entities.addAll(plans);
                    recordPlanAdapter.setData(entities, true);

                    // A first page of, say, 7 plans (7 % 20 ≠ 0) is complete, so pull-up is
                    // disabled until a pull-down.
                    if (page == 1 && entities.size() > 0 && entities.size() % 20 != 0) {
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    // Checked after the merge, so the no-data text shows only for an empty first
                    // page.
                    if (page == 1 && entities.size() == 0) {
                        tv_nodata.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }

                    break;
            }
        } catch (Exception e) {
            // The failure is logged and dropped; onResult still completes the refresh.
            Log.d("failed when parse json: " + json + ",", e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions count its header rows: the pull-to-refresh spacer and the column titles.
        position -= ((ListView) parent).getHeaderViewsCount();
        // A tap on a header row gives a negative index and is ignored; with the two header rows,
        // position 2 becomes entities index 0.
        if (position < 0) return;
        KSPlan plan = entities.get(position);
    }


}
