/*
 * Loads a list of lottery result entries with a POST request and shows them in a pull-to-refresh
 * list. A request is sent when the view is created, when the list is pulled down and when the
 * refresh button is tapped. Each reply goes to the shared requestReceiver, which hands a good body
 * to parseJson. parseJson turns the JSON array into LotteryNumber objects, rewrites the prize pool
 * as readable text and folds the sjh entry into the 3d entry. The progress dialog opens only for
 * user-triggered refreshes, and either parseJson or the error branch closes it.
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
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class LNHighFrequencyListFragment extends LCBaseFragment implements View.OnClickListener{
	private PullToRefreshListView refreshListView;
	private LotteryNumberAdapter lotteryListAdapter;
	/**
	 * Reused across replies: a type 0 reply clears and refills it, and the same list instance is
	 * handed to the adapter each time.
	 */
	private List<LotteryNumber> lotteryNumberList = new ArrayList<LotteryNumber>();
	private ImageButton ib_refresh;
	private boolean dataLoaded = false;// 数据是否被从网络加载过
	
	
	protected FragmentActivity mActivity;
	private Context context;
	
	public LNHighFrequencyListFragment() {}

	/**
	 * Casting to FragmentActivity throws ClassCastException for any other kind of context; a
	 * context given here is kept by onAttach.
	 */
	public LNHighFrequencyListFragment(Context context) {
		super();
		this.context = context;
		mActivity = (FragmentActivity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		// Keeps the constructor's context when one was given; after the no-argument constructor it
		// falls back to the attached activity.
		context = context == null ? activity : context;
	}
	
	/**
	 * True only when CommonUtil.getPackname(context) equals the fixed package name, so it needs
	 * context to be set first.
	 */
	private boolean isLebi(){
		if (CommonUtil.getPackname(context).equals("net.taltaria.lebi")) {
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the adapter is built from the context field, so it depends on
		// onAttach or the context constructor having set it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lotterynumber_gp, null);
		lotteryListAdapter = new LotteryNumberAdapter(context);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_awardDetail);
		ib_refresh = (ImageButton) view.findViewById(R.id.ib_refresh);
		ib_refresh.setOnClickListener(this);
		
		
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
		refreshListView.setAdapter(lotteryListAdapter);

		// The first load shows no progress dialog; only pull-down and the refresh button pass
		// true.
		getList(false);
		
		return view;
	}

	/**
	 * 请求list列表的数据
	 */
	private void getList(boolean isDialog) {
		if (isDialog) {
			super.startProgress(mActivity);
		}
		// Posts an empty parameter list with request type 0, the only type parseJson acts on in
		// this fragment.
		List nameValuePairs = new ArrayList();
		ConnectionHelper.obtainInstance().httpPost("https://data.lottery.example/api/get_gaopin_list_first", 0, nameValuePairs, requestReceiver);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int statusCode, int type, String json) {
			// Only status 10200 with a non-empty body is parsed. Every other reply shows the
			// network toast and closes the progress dialog. Either way the pull header is reset
			// below.
			if (statusCode == 10200 && json != null && json.length() > 0) {
				parseJson(json, type);
			} else {
				ToastUtils.toast(context, "网络出现问题，请检查您的网络");
				LNHighFrequencyListFragment.super.stopProgress();
			}
			refreshListView.onRefreshComplete();
		}
	};

	private void parseJson(String json, final int type) {
		// Stopping progress first closes the dialog even when the body is blank or cannot be
		// parsed.
		super.stopProgress();
		if (StringUtils.isBlank(json)) {
			return;
		}

		try {
			JsonParser jsonParser = new JsonParser();
			// getAsJsonArray throws IllegalStateException when the top level is not an array; that
			// happens before the list is cleared, so the current rows stay on screen.
			JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();

			if (type == 0) {
				lotteryNumberList.clear();
				// 数据请求并解解析
				LotteryNumber sjhLotteryNumber = null;
				LotteryNumber f3dLotteryNumber = null;
				for (int i = 0; i < jsonArray.size(); i++) {
					LotteryNumber lotteryNumber = new Gson().fromJson(jsonArray.get(i),LotteryNumber.class);
					if (!StringUtils.isBlank(lotteryNumber.getJiangchi())) {
						try {
							// Integer division truncates: 250000000 gives 奖池:2亿元, 56789 gives
							// 奖池:5万元 and 9999 stays 奖池:9999元; a non-numeric value is logged and
							// kept as received.
							Long jiangchi = Long.parseLong(lotteryNumber.getJiangchi());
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
						// If several sjh entries arrive, the last one wins; likewise
						// f3dLotteryNumber keeps the last 3d entry.
						sjhLotteryNumber = lotteryNumber;
					}
					
				}
				if (f3dLotteryNumber != null && sjhLotteryNumber != null) {
					String issue = sjhLotteryNumber.getIssue();
					// A seven-character issue keeps only its last three characters, so 1234567
					// becomes 567; any other length is used whole, and a null issue is appended as
					// the text null.
					if(issue != null && issue.length() == 7){
						issue = issue.substring(4);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(issue).append("期试机号：");
					f3dLotteryNumber.setSjhIssue(sb.toString());
					// The 3d row carries the test numbers because the sjh row itself is left out
					// of the list.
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
			dataLoaded = false;
			Log.d("LotteryNumberListActivity,failed when parse json: " + json + ",", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_refresh) {
			// Scrolls back to the top before a refresh that shows the progress dialog.
			refreshListView.getRefreshableView().setSelection(0);
			getList(true);
		}
	}
}
