/*
 * Shows lottery draw results in a pull-to-refresh list, drawing first from a cached reply and then
 * from the network. onCreateView parses the JSON saved in preferences. If that works, it puts the
 * list into its refreshing state; if not, it requests fresh data. All replies go to the shared
 * requestReceiver. A good type 0 reply is parsed, cached and then triggers a GET whose type 2 rows
 * are appended below the draw results. parseJson turns each array element into a LotteryNumber,
 * formats the prize pool and merges the sjh entry into the 3d entry.
 */
package net.taltaria.lottery.modules.lotterynumber.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class LotteryListFragment extends LCBaseFragment {
	private PullToRefreshListView refreshListView;
	private LotteryNumberAdapter lotteryListAdapter;
	/**
	 * Cleared only by a type 0 reply, so the list holds the draw results followed by any
	 * high-frequency rows.
	 */
	private List<LotteryNumber> lotteryNumberList = new ArrayList<LotteryNumber>();
	private boolean dataLoaded = false;//数据是否被从网络加载过
	/**
	 * Set only in onAttach; the failure toast depends on it.
	 */
	protected FragmentActivity mActivity;
	
	private Context context;
	
	public LotteryListFragment() {
	}

	/**
	 * After the no-argument constructor, onAttach sets context to the activity.
	 */
	public LotteryListFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		// A context passed to the constructor takes priority over the attached activity.
		context = context == null ? activity : context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lotterynumber_ct, null);
		//如果构造函数中没有setContext则传递getActivity()
		lotteryListAdapter = new LotteryNumberAdapter(context==null? getActivity():context);
		
		//下拉刷新效果
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_awardDetail);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		//设置listView的数据适配器
		refreshListView.setAdapter(lotteryListAdapter);
		
		//优先加载本地，如果不是第一次加载网络更新数据
		parseJson(PreferencesUtils.getString(context==null? getActivity():context, "preference_lottery_number"), 0);
		// dataLoaded is true only if the cached reply parsed as an array; a first start with no
		// cache returns early from parseJson and goes straight to getList.
		if (dataLoaded) {
			refreshListView.setRefreshing(true);
		}else {
			getList(false);
		}
		return view;
	}


	/**
	 * 请求list列表的数据
	 */
	private void getList(boolean isDialog) {
		// Every call posts an empty parameter list with type 0, and its reply is cached and then
		// triggers getHighFrequencyList.
		ConnectionHelper.obtainInstance().httpPost("https://www.lottery.example/interface/KJdata.php?action=all", 0, new ArrayList(), requestReceiver);
	}
	
	/**
	 * Sent only after a successful type 0 reply, with type 2, so its rows add to the draw results
	 * instead of replacing them.
	 */
	private void getHighFrequencyList(){
		//请求高频中奖号码，在开奖数据成功后再次拉取该数据
		ConnectionHelper.obtainInstance().httpGet(Constants.LN_ZC_LAST, 2, requestReceiver);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int statusCode, int type, String json) {
			// The body is parsed before it is cached, so the cache is written even when parsing
			// fails.
			if (statusCode == 10200 && json != null && json.length() > 0) {
				parseJson(json, type);
				if(type == 0){
					PreferencesUtils.putString(context, "preference_lottery_number", json);
					getHighFrequencyList();
				}else if(type == 1){
					// Type 1 replies are stored under the banner key; parseJson only checks that
					// they are a JSON array and builds no rows from them.
					PreferencesUtils.putString(context, "preference_lottery_number_banner", json);
				}
			} else {
				// The toast puts the status code in front of the message.
				Toast.makeText(mActivity, statusCode + "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			// 结束下拉刷新
			refreshListView.onRefreshComplete();
		}
	};

	private void parseJson(String json, final int type) {
		// Closing progress first means a blank or broken body still dismisses the dialog.
		super.stopProgress();
		if (StringUtils.isBlank(json)) {
			return;
		}

		try {
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();

			//0:开奖数据 2：高频中奖的。
			if (type == 0 || type == 2) {
				// A type 2 reply skips this and appends to the rows just filled by the type 0
				// reply.
				if (type == 0) {
					lotteryNumberList.clear();
				}
				
				// 数据请求并解解析
				LotteryNumber sjhLotteryNumber = null;
				LotteryNumber f3dLotteryNumber = null;
				for (int i = 0; i < jsonArray.size(); i++) {
					LotteryNumber lotteryNumber = new Gson().fromJson(jsonArray.get(i),LotteryNumber.class);
					if (!StringUtils.isBlank(lotteryNumber.getJiangchi())) {
						try {
							Long jiangchi = Long.parseLong(lotteryNumber.getJiangchi());
							// Integer division truncates: 1200000000 gives 奖池:12亿元 and 30000 gives
							// 奖池:3万元; a value that does not parse is logged and kept as received.
							if (jiangchi > 99999999) {
								lotteryNumber.setJiangchi("奖池:" + jiangchi / 100000000 + "亿元");
							} else if (jiangchi > 9999) {
								lotteryNumber.setJiangchi("奖池:" + jiangchi / 10000 + "万元");
							} else {
								lotteryNumber.setJiangchi("奖池:" + jiangchi + "元");
							}
						} catch (NumberFormatException e) {
							Log.d("error：", e.getMessage());
						}
					}
					// 试机号放到3d信息区显示，不单独显示
					if (!"sjh".equals(lotteryNumber.getLotid())) {
						lotteryNumberList.add(lotteryNumber);
						
						if ("3d".equals(lotteryNumber.getLotid())) {
							f3dLotteryNumber = lotteryNumber;
						}
					} else {
						// Both locals start as null on each call, so an sjh entry only updates a
						// 3d entry from the same reply, and the last one of each kind wins.
						sjhLotteryNumber = lotteryNumber;
					}
					
				}
				if (f3dLotteryNumber != null && sjhLotteryNumber != null) {
					String issue = sjhLotteryNumber.getIssue();
					// A seven-character issue keeps its last three characters, so 1234567 becomes
					// 567; other lengths are used whole.
					if(issue != null && issue.length() == 7){
						issue = issue.substring(4);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(issue).append("期试机号：");
					f3dLotteryNumber.setSjhIssue(sb.toString());
					f3dLotteryNumber.setSjnum(sjhLotteryNumber.getKjnum());
				}
				
				if (isLebi()) {
					lotteryListAdapter.setData(lotteryNumberList, true);
				} else {
					lotteryListAdapter.setData(lotteryNumberList, true);
				}
				
				dataLoaded = true;
			}
		} catch (JsonSyntaxException | IllegalStateException e) {
			// This is reset on a syntax error or a reply that is not an array, so a bad cached
			// reply makes onCreateView send the network request.
			dataLoaded = false;
			Log.d("LotteryNumberListActivity,failed when parse json: " + json + ",", e.getMessage());
		}
	}

	/**
	 * True only when CommonUtil.getPackname(context) matches the fixed package name; context must
	 * already be set.
	 */
	private boolean isLebi(){
		if (CommonUtil.getPackname(context).equals("net.taltaria.lebi")) {
			return true;
		}
		return false;
	}
}
