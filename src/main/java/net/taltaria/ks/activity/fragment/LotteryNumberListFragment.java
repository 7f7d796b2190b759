/*
 * Shows a paged list of draw results for one lottery type, fetched from the server into a
 * pull-to-refresh list. The lottery id and name come from preferences, first under the
 * lottery-number keys and then under the general keys. getList posts the request and
 * requestReceiver passes a good reply to parseJson, which fills lotteryNumberList and hands it to
 * the adapter. curPage is shared by the pull handlers, parseJson and the receiver: page 1 replaces
 * the list, later pages append, and a failed later page steps curPage back by one.
 */
package net.taltaria.ks.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.LotListActivity;
import net.taltaria.ks.activity.adapter.LotteryNumberSingleAdapter;
import net.taltaria.ks.common.KSCommonUtil;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSNumber;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开奖
 * 
 */
public class LotteryNumberListFragment extends KSBaseFragment implements
		View.OnClickListener {
	private PullToRefreshListView refreshListView;

	/**
	 * Backing list handed to the adapter through setData; it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<KSNumber> lotteryNumberList = new ArrayList<KSNumber>();
	private LotteryNumberSingleAdapter lotteryListAdapter;

	/**
	 * 1-based number of the last page requested; raised before a pull-up request and lowered again
	 * if that request fails.
	 */
	private int curPage = 1;// 目前页数

	/**
	 * Only assigned in setUserVisibleHint once the adapter exists; getList reads the id from
	 * preferences on its own.
	 */
	private String lotid;// 彩种id
	private TextView  tv_title;// 标题

	private Button bt_switch;// 选择彩种按钮
	private KSNumber ksNumber;
	/**
	 * Request code that onActivityResult matches to know the lottery picker has returned.
	 */
	private static final int SELECTD_LOT = 10;//选择彩种的code

	/**
	 * fragmentType is not used; each call returns a new fragment with no arguments.
	 */
	public static LotteryNumberListFragment getInstance(String fragmentType) {
		LotteryNumberListFragment fragment = new LotteryNumberListFragment();
		return fragment;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Prefers the lottery-number name and falls back to the general one; if both are empty, the
	 * title and button keep their current text.
	 */
	private void updateTitle(){
		String lotName = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME_LOTTERYNUMBER","");
		if(StringUtils.isEmpty(lotName)){
			lotName = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME","");
		}
		if(!StringUtils.isEmpty(lotName) && lotName!=null){
			tv_title.setText("开奖" + "("+lotName+")");
			bt_switch.setText(lotName);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_lotterynumber_list, null);
		super.setBackButton(getActivity());
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		bt_switch = (Button) view.findViewById(R.id.bt_switch);
		bt_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSelectedLotActivity();
			}
		});
		// Must run after tv_title and bt_switch are looked up, since updateTitle writes to both.
		updateTitle();
		lotteryListAdapter = new LotteryNumberSingleAdapter(getActivity(),
				lotid);

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView_awardDetail);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);// Mode参数:Mode.BOTH(上下拉),Mode.PULL_FROM_START(下拉),Mode.PULL_FROM_END(上拉)

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-down restarts at page 1 and empties the adapter at once, so old
						// rows disappear before the reply arrives.
						curPage = 1;

						lotteryNumberList.clear();
						if (curPage == 1) {
							lotteryNumberList.clear();
						}
						lotteryListAdapter.setData(lotteryNumberList, true);
						getList(true, curPage);

					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// With nothing loaded yet, a pull-up fetches the first page instead of a
						// next page.
						if (lotteryNumberList == null
								|| lotteryNumberList.size() == 0) {
							curPage = 1;
							getList(true, curPage);
							return;
						}
						// A row count that is not a whole number of pages means the last page came
						// back short. If PAGE_NUMBER were 10, 25 rows give 25 % 10 = 5, so the end
						// toast is shown; 20 rows give 0, so page curPage + 1 is requested.
						if (curPage >= 1 && lotteryNumberList.size() > 0
								&& lotteryNumberList.size()
										% LotteryNumberUtils.PAGE_NUMBER != 0) {
							Toast.makeText(getActivity(), "数据已经全部加载",
									Toast.LENGTH_SHORT).show();
							// No request is made on this path, so the receiver never closes the
							// refresh indicator; it is closed here after 200 ms instead.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									refreshListView.onRefreshComplete();
								}
							}, 200);
						} else if (lotteryNumberList.size()
								% LotteryNumberUtils.PAGE_NUMBER == 0) {
							curPage += 1;
							getList(true, curPage);
						}

					}
				});
		refreshListView.setAdapter(lotteryListAdapter);
		// The first load runs only while the list is empty, so a recreated view keeps rows it
		// already has.
		if (lotteryNumberList.size() == 0) {
			getList(false, 1);
		}
		return view;
	}

	/**
	 * 去选择彩种界面
	 */
	private void goSelectedLotActivity() {
		Intent intent = new Intent(getActivity(), LotListActivity.class);
		// Opens the picker with type 1; its result comes back through onActivityResult under
		// SELECTD_LOT.
		intent.putExtra("type", 1);
		startActivityForResult(intent, SELECTD_LOT);
	}


	/**
	 * 根据彩种id获取列表
	 */
	private void getList(boolean isPulldown, int page) {
		// The progress overlay is shown only for page 1; further pages rely on the pull-to-refresh
		// indicator.
		if(page == 1 ){
			SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);
		}
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String id = PreferencesUtils.getString(getContext(),"PREFERENCE_LOTID_LOTTERYNUMBER");
		if(StringUtils.isEmpty(id)){
			id = PreferencesUtils.getString(getContext(),"PREFERENCE_LOTID");
		}
		// lotid, limit and page are not posted as they are: getCommonCode folds them into the
		// single "code" parameter.
		params.add(new BasicNameValuePair("lotid", id));
		params.add(new BasicNameValuePair("limit", LotteryNumberUtils.PAGE_NUMBER+""));
		params.add(new BasicNameValuePair("page", page + ""));
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(getActivity(), params)));
		// Request id 0 is what requestReceiver checks before parsing.
		helper.httpPost(KSServerAPI.KS_LOTNUMBER, 0, lParams,
				requestReceiver);
	}

	/**
	 * 解析json后展示数据列表
	 * 
	 * @param json
	 */
	private void parseJson(String json) {
		// A blank reply leaves the list unchanged.
		if (StringUtils.isBlank(json)) {
			return;
		}
		try {
			Gson gson = new Gson();
			String json_new = KSCommonUtil.getCHJSONArrayDataByJson(json);
			List<KSNumber> list = gson.fromJson(json_new,
					new TypeToken<List<KSNumber>>() {
					}.getType());
			// Page 1 replaces the rows, later pages append. Any exception here, such as from the
			// array extraction or Gson, is caught without a message.
			if (curPage == 1) {
				lotteryNumberList.clear();
			}

			lotteryNumberList.addAll(list);
			lotteryListAdapter.setData(lotteryNumberList, true);
		} catch (Exception e) {
		}
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int statusCode, int requestId, String responseBody) {
			// The refresh indicator and progress are closed on every reply, whether it succeeded
			// or not.
			refreshListView.onRefreshComplete();
			LotteryNumberListFragment.super.stopProgress();
			if (requestId == 0 && statusCode == 10200
					&& responseBody != null && responseBody.length() > 0) {
				parseJson(responseBody);
			}else {
				// Stepping back lets the next pull-up ask for the same page again: if curPage is 3
				// and the request fails, it becomes 2, and the next pull-up raises it to 3 again.
				if (curPage > 1) {
					curPage = curPage - 1;
				}
				ToastUtils.toast(getActivity(),"网络出现问题，请检查您的网络");
			}
			SVProgressHUD.dismissDelay(getActivity());	
		}

	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can mark its first page visible before attaching it and running onCreateView,
		// which then makes the first load.
		if (isVisibleToUser && lotteryListAdapter != null) {
			// Reads only the general lottery id key; the request then prefers the lottery-number
			// key.
			lotid = PreferencesUtils.getString(getContext(),"PREFERENCE_LOTID");
			//获取lotid没空就更新列表数据
			if(!StringUtils.isEmpty(lotid)){
				updateTitle();
				lotteryNumberList.clear();
				lotteryListAdapter.setData(lotteryNumberList, true);
				curPage = 1;
				getList(false, 1);
			}
			// The analytics event is sent on every visible switch while the view exists, whether
			// or not a reload happened.
			MobclickAgent.onEvent(getActivity(), "ks_kj");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SELECTD_LOT && resultCode == Activity.RESULT_OK){
			updateTitle();
			// curPage is reset before the request so that parseJson treats the reply as page 1 and
			// replaces the rows.
			lotteryNumberList.clear();
			curPage = 1;
			getList(true, 1);
		}
	}
}
