/*
 * Shows the detail of one investment plan handed in through the launching Intent. It posts the
 * plan id to the plan-detail endpoint. The shared receiver parses the JSON reply into a
 * KSPlanDetailList, fills the three summary text views and appends the scheme rows to the list
 * adapter. onCreate builds the views and starts the first fetch, and pulling down clears the
 * accumulated rows and resets page to 1 before fetching again. The entities list is shared by the
 * refresh callbacks and parseJson, and the receiver ends the refresh animation and dismisses the
 * progress HUD on every reply.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.KSConstant;
import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.RecordPlanDetailAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSPlan;
import net.taltaria.ks.model.KSPlanDetail;
import net.taltaria.ks.model.KSPlanDetailList;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
//投资计划明细页面
public class RecordPlanDetailActivity extends LCBaseActivity {
	private RecordPlanDetailAdapter recordPlanAdapter;
	private PullToRefreshListView refreshListView;
	private KSPlan ksPlan;
	private TextView tv_no, tv_money, tv_award;
	// 页数
	private int page = 1;

	/**
	 * Rows gathered across replies; parseJson only appends to it, and only a pull-down empties it,
	 * so it holds everything shown since the last reset.
	 */
	private List<KSPlanDetail> entities = new ArrayList<KSPlanDetail>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_plan_detail);
		// The Intent must carry a KSPlan under the "KSPlan" key, because getList reads its id with
		// no null check.
		ksPlan = (KSPlan) this.getIntent().getExtras().get("KSPlan");
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("投资计划明细");
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_award = (TextView) findViewById(R.id.tv_award);
		((RelativeLayout) findViewById(R.id.rl_plan))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens PlanActivity with no extras when the plan summary area is tapped.
						Intent i = new Intent(RecordPlanDetailActivity.this,
								PlanActivity.class);
						startActivity(i);

					}
				});
		// The header is inflated with no parent, so it gets no list layout params of its own; they
		// are set by hand so it fills the list width and wraps its content height like a row.
		LinearLayout header = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_record_plan_detail, null, false);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_results);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		recordPlanAdapter = new RecordPlanDetailAdapter(this);
		refreshListView.setAdapter(recordPlanAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.getRefreshableView().addHeaderView(header);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Puts the list back into pull-down-only mode and restarts from the first
						// page with an empty list, so the new reply replaces the old rows instead
						// of adding to them.
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						page = 1;
						entities.clear();
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With nothing loaded yet, a pull-up acts as a first load.
						if (entities == null || entities.size() == 0) {
							page = 1;
							getList();

						} else {
							// A page count not divisible by PAGE_NUMBER means the last reply was a
							// short page, so nothing more is left. For example, with 10 rows per
							// page, 25 entities leave a remainder of 5.
							if (page > 1 && entities.size() > 0
									&& entities.size() % KSConstant.PAGE_NUMBER != 0) {
								// 没有更多了数据
								Toast.makeText(RecordPlanDetailActivity.this,
										"数据已经全部加载", Toast.LENGTH_SHORT).show();
								// Ends the refresh animation 200 ms later; without this the list
								// would stay in its refreshing state, since no request is sent on
								// this path.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										refreshListView.onRefreshComplete();
									}
								}, 200);
							}
						}
					}
				});
		getList();
	}

	// 请求计划明细
	private void getList() {

		// The HUD shown here is dismissed in requestReceiver after the reply arrives.
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> attachments = new ArrayList<NameValuePair>();
		// 单号
		attachments.add(new BasicNameValuePair("id", ksPlan.getId()));
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(
				this, attachments)));
		// Request type 0 is the only type parseJson acts on.
		helper.httpPost(KSServerAPI.KS_TZJH_DETAIL, 0, values,
				requestReceiver);

	}

	private void parseJson(String inText, int requestType) {
		// A blank reply leaves the views and the list unchanged.
		if (StringUtils.isBlank(inText))
			return;

		if (requestType == 0) {
			try {
				Gson gson = new Gson();
				KSPlanDetailList ksPlanList = gson.fromJson(inText,
						KSPlanDetailList.class);
				tv_no.setText(ksPlanList.getInpnumber());
				tv_money.setText(ksPlanList.getMoney() + "元");
				tv_award.setText(ksPlanList.getPrize() + "元");
				// New rows are appended, and the adapter is given the whole accumulated list each
				// time.
				entities.addAll(ksPlanList.getScheme());
				recordPlanAdapter.setData(entities, true);

				// On the first page, a row count that is not a whole number of pages keeps the
				// list in pull-down-only mode.
				if (page == 1 && entities.size() > 0
						&& entities.size() % KSConstant.PAGE_NUMBER != 0) {
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

			} catch (Exception e) {
				// Any parse or binding error is only logged, so summary fields set before the
				// failure keep their new values.
				Log.d("failed when parse json: " + inText + ",",
						e.getMessage());
			}
		}
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status, int requestType, String result) {
			// Any status other than 10200, or an empty body, counts as a network failure and is
			// only shown as a toast.
			if (status != 10200 || result == null
					|| result.length() <= 0) {
				ToastUtils
						.toast(RecordPlanDetailActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			} else {
				parseJson(result, requestType);
			}
			// Runs on both success and failure, so the pull-to-refresh animation and the HUD
			// always end.
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(RecordPlanDetailActivity.this);
		}
	};

}
