/*
 * Lists the draw results of one lottery, one page at a time, with pull-to-refresh at both ends.
 * The lottery comes from the intent; the ids pl3 and pl5 are rewritten to p3 and p5 before the
 * adapter, the requests and the click handler use them. getList picks one of three endpoints: an
 * encoded POST for "sfc", a path-based GET for high-frequency lotteries, and a query GET for the
 * rest. Every response reaches requestReceiver, which calls parseJson to replace or extend
 * lotteryNumberList. curPage is shared by the refresh listener, parseJson and the receiver, and
 * the receiver rolls it back when a fetch fails.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberSingleAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开奖
 */
public class LotteryNumberSingleListActivity extends LCBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Rows gathered from every page loaded so far; parseJson clears it only when curPage is 1.
	 */
	private List<LotteryNumber> lotteryNumberList = new ArrayList<LotteryNumber>();
	private PullToRefreshListView refreshListView;
	private LotteryNumber lotteryNumber;
	private LotteryNumberSingleAdapter lotteryListAdapter;

	/**
	 * Base URL for lotteries that are neither "sfc" nor high-frequency; the high-frequency branch
	 * of getList declares its own local reqUrl, which hides this field.
	 */
	private String reqUrl = "https://www.lottery.example/interface/lotList.php?";
	/**
	 * One-based page counter: pull-up raises it before requesting, and a failed response lowers it
	 * again.
	 */
	private int curPage = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suoshui_archive_list);
		super.setBackButton(this);
		super.hideHeaderButton(this, R.id.iv_updown);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		lotteryNumber = (LotteryNumber) getIntent().getSerializableExtra("lotteryNumber");
		// The intent must carry a non-null lotteryNumber. The rewrite changes that object, so
		// every later use of getLotid sees "p3" or "p5".
		if(lotteryNumber.getLotid().equals("pl3")){
			lotteryNumber.setLotid("p3");
		}
		if(lotteryNumber.getLotid().equals("pl5")){
			lotteryNumber.setLotid("p5");
		}
		tv_title.setText("开奖列表 － " + lotteryNumber.getLotteryName());
		lotteryListAdapter = new LotteryNumberSingleAdapter(this, lotteryNumber.getLotid());
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView_awardDetail);
		// BOTH mode: pulling down reloads page 1, and pulling up asks for the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				getList(true, curPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// With nothing loaded yet, pulling up acts like a first load.
				if (lotteryNumberList == null || lotteryNumberList.size() == 0) {
					curPage = 1;
					getList(true, curPage);
				} else {
					// A row count that is not a multiple of PAGE_NUMBER means the last page came
					// back short, so nothing is requested. For example, with a page size of 20, 47
					// rows leave a remainder of 7.
					if (curPage >= 1 && lotteryNumberList.size() > 0 && (lotteryNumberList.size() % LotteryNumberUtils.PAGE_NUMBER != 0)) {
						Toast.makeText(LotteryNumberSingleListActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();
						// No request is made on this path, so the receiver will not close the pull
						// indicator; it is closed here after 200 ms instead.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 200);
					} else {
						// An exact multiple means the last page was full, so the next page is
						// requested.
						if (lotteryNumberList.size() % LotteryNumberUtils.PAGE_NUMBER == 0) {
							curPage++;
							getList(true, curPage);
						}
					}

				}
			}
		});
		// The first load passes isRefresh as false, so it shows the blocking progress dialog;
		// later loads rely on the pull indicator alone.
		getList(false, 1);
		// Rows are clickable only for lotteries that are not high-frequency, or for "sfc".
		if (!(lotteryNumber.isHighFrequency()) || lotteryNumber.getLotid().equals("sfc")) {
			refreshListView.setOnItemClickListener(this);
		}
		refreshListView.setAdapter(lotteryListAdapter);
	}
	
	
	/**
	 * 获取开奖列表
	 * 
	 * @param isRefresh
	 * @param page 页码
	 */
	private void getList(boolean isRefresh, int page) {

		if (!isRefresh) {
			startProgress(this);
		}

		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		if (lotteryNumber.getLotid().equals("sfc")) {
			// The "sfc" list sends page and a limit of 20, encoded together into a single "code"
			// field, as a POST to LN_ZC_SF_LIST.
			List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
			params.add(new BasicNameValuePair("page", page+""));
			params.add(new BasicNameValuePair("limit", "20"));
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params),
					"YOUR_AUTHCODE_KEY")));
			helper.httpPost(Constants.LN_ZC_SF_LIST, 0, param, requestReceiver);
			
		} else if (lotteryNumber.isHighFrequency()) {
			// The lotid is substituted into the path, and the page number is appended at the end
			// of the URL.
			String reqUrl = "https://data.lottery.example/api/get_gaopin_list_by_lotid/lotid/"
					+ "[LOTID]/page/";
			reqUrl = reqUrl.replace("[LOTID]", lotteryNumber.getLotid());
			helper.httpGet(reqUrl + page, 0, requestReceiver);
		} else {
			// Other lotteries pass lotid and the page number, under the name "list", as query
			// parameters on the field reqUrl.
			helper.httpGet(reqUrl + "lotid=" + lotteryNumber.getLotid() + "&list=" + page, 0,
					requestReceiver);
		}

	}
	
	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void parseJson(String result) {
		if (StringUtils.isBlank(result)) {
			return;
		}
		try {

			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(result).getAsJsonArray();
			// This reads curPage at parse time, not the page that was requested: page 1 replaces
			// the rows, and any later page appends to them.
			if (curPage == 1) {
				lotteryNumberList.clear();
			}
			for (int i = 0; i < array.size(); i++) {
				Gson gson = new Gson();
				// This local variable hides the lotteryNumber field inside the loop.
				LotteryNumber lotteryNumber = gson.fromJson(array.get(i), LotteryNumber.class);
				lotteryNumberList.add(lotteryNumber);
			}
			lotteryListAdapter.setData(lotteryNumberList, true);
		} catch (Exception e) {
			Log.d("LotteryNumberListActivity,failed when parse json: " + result + ",", e.getMessage());
		}

	}

	/**
	 * 网络请求监听
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String strResp) {
			// Both loading indicators are closed first, whatever the result, so neither one stays
			// visible.
			refreshListView.onRefreshComplete();
			stopProgress();

			if (0 == requestId && 10200 == resultCode
					&& strResp != null && strResp.length() > 0) {
				if (strResp != null && strResp.length() > 0) {
					parseJson(strResp);
				}
			} else {
				ToastUtils.toast(LotteryNumberSingleListActivity.this, "网络出现问题，请检查您的网络");
				// A failed next-page fetch undoes the increment, so the next pull-up retries the
				// same page; page 1 is never lowered.
				if (curPage > 1) curPage--;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("run", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is hosted inside a parent activity, the back key is handed to the
		// parent instead of closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		LotteryNumber info = (LotteryNumber) adapterView.getItemAtPosition(position);
		// "sfc" rows open LotteryNumberSFCDetailActivity with only the issue. Other rows open
		// LotteryNumberDetailActivity with the whole item, after its lotid is overwritten with the
		// list's possibly rewritten lotid.
		if (info != null && lotteryNumber.getLotid().equals("sfc")) {
			Intent intent = new Intent(LotteryNumberSingleListActivity.this, LotteryNumberSFCDetailActivity.class);
			intent.putExtra("issue", info.getIssue());
			LotteryNumberSingleListActivity.this.startActivity(intent);
		} else if (info != null) {
			Intent intent = new Intent(LotteryNumberSingleListActivity.this, LotteryNumberDetailActivity.class);
			info.setLotid(lotteryNumber.getLotid());
			intent.putExtra("lotteryNumber", info);
			LotteryNumberSingleListActivity.this.startActivity(intent);
		}
		
	}

}
