/*
 * Shows the logged-in user's recharge records in a pull-to-refresh list that loads pages of 20
 * rows from the server. Building the view, a pull-down and becoming visible all reset page to 1
 * and call getList. A pull-up raises page only when the loaded count is a multiple of 20. Each
 * reply reaches requestReceiver, which either passes it to parseJson or lowers page again after a
 * failure. The pull listener, the request and the reply all share page, entities and the list
 * mode.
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

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.RecordRechargeAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSType;
import net.taltaria.ks.model.UserCenter;
import net.taltaria.ks.model.UserCenterItem;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RecordRechargeFragment extends KSBaseFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView refreshListView;
	private RecordRechargeAdapter recordRechargeAdapter;
	/**
	 * Every row loaded so far across pages; a page-1 reply clears it, and its size decides whether
	 * a pull-up asks for more.
	 */
	private List<UserCenterItem> entities = new ArrayList<UserCenterItem>();
	private TextView tv_nodata;
	/**
	 * Page number sent with the next request.
	 */
	private int page = 1;

	public static RecordRechargeFragment getInstance(KSType ksType) {
		RecordRechargeFragment fragment = new RecordRechargeFragment();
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
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_record, null);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		// The header is inflated against the root only to resolve its attributes, then given
		// AbsListView.LayoutParams, the type a ListView expects of its rows.
		LinearLayout ll_header_view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_record_recharge, view,
				false);
		ll_header_view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_results);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);

		recordRechargeAdapter = new RecordRechargeAdapter(getActivity());
		refreshListView.setAdapter(recordRechargeAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getRefreshableView().addHeaderView(ll_header_view);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restores BOTH because parseJson may have switched to PULL_FROM_START after a
				// short first page.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 往下刷新
				page = 1;
				getList();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded, a pull-up acts as a fresh first-page load.
				if (entities == null || entities.size() == 0) {
					page = 1;
					getList();
					return;
				}// 往上刷新
				// A page holds 20 entries; a short page means everything is loaded
				if (page > 1 && entities.size() > 0 && entities.size() % 20 != 0) {
					Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					}, 200);
					return;
				}
				// Example: 40 rows after page 2 gives 40 % 20 == 0, so page becomes 3 and a
				// request follows.
				if (entities.size() % 20 == 0) {
					page += 1;
					getList();
				}
			}

		});
		// A view built again (the host rebuilds its pages) keeps the loaded rows, so its first load
		// replaces them from page 1.
		page = 1;
		getList();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The reload waits until the view exists, since getList touches tv_nodata and
		// refreshListView; the analytics event is sent either way.
		if (isVisibleToUser) {
			page = 1;
			if (refreshListView != null)
				getList();
			MobclickAgent.onEvent(getActivity(), "ks_me_czjl");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Without a logged-in user no request is made, and the empty label shows a login prompt in
	 * place of the list. Otherwise the label is reset for the empty case and a progress overlay is
	 * shown. The common user parameters plus the page are then encoded with Authcode into a single
	 * code parameter, posted with request id 0, the id parseJson handles.
	 */
	private void getList() {
		if (LoginRegisterUtils.getUser(mActivity) == null) {
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("登录后查看");
			refreshListView.setVisibility(View.GONE);
			return;
		}
		tv_nodata.setText("没有数据");
		tv_nodata.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> nameValuePairs = CommonUtil.getCommonParametersWithUser(mActivity);
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nameValuePairs),
				"LEBI_URLCODE_API")));
		connectionHelper.httpPost(KSServerAPI.EXPERT_RECHARGE_URL, 0, params, requestReceiver);
	}

	/**
	 * Only replies with id 0 are handled; a parse error is logged and swallowed.
	 */
	private void parseJson(String json, int id) {
		if (StringUtils.isBlank(json)) {
			return;
		}
		if (id == 0) {
			try {
				UserCenter models = JSON.parseObject(json, UserCenter.class);
				// A first page replaces what is shown; later pages add to it.
				if (page == 1) {
					entities.clear();
				}
				if (models.getList() != null && models.getList().size() > 0) {
					entities.addAll(models.getList());
					// The adapter is given the whole accumulated list, not just the new rows.
					recordRechargeAdapter.setData(entities, true);

				} else {
					// An empty later page changes nothing on screen; only an empty first page
					// shows the no-data label.
					if (page == 1) {
						tv_nodata.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
				}
				// A first page that is not a multiple of 20, e.g. 7 rows, has no next page, so
				// pull-up is turned off until a pull-down restores BOTH.
				if (page == 1 && entities.size() > 0 && entities.size() % 20 != 0) {
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} catch (Exception e) {
				Log.d("failed when parse json: " + json + ",", e.getMessage());
			}
		}
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status, int id, String result) {
			// Any status other than 10200, or an empty body, counts as a failure.
			if (status != 10200 || result == null || result.length() <= 0) {
				// A pull-up raised page before its request, so a failed next page is asked for
				// again by the next pull-up.
				if (page > 1) {
					page--;
				}
				ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			} else {
				parseJson(result, id);
			}
			// Both branches end the refresh animation and dismiss the overlay, so a failed request
			// does not leave the list stuck refreshing.
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(getActivity());
		}
	};

}
