/*
 * Shows the detail of one expert's plan, passed in as the "KSExpertItem" extra, as header fields
 * and a paged list of KSExpertDetail rows from KSServerAPI.KS_EXPERT_MDETAIL. getList posts the
 * expert id and the current page. requestReceiver hands successful replies to parseJson, which
 * updates the header, appends the page's rows to entities and gives the whole list to the adapter.
 * Pull-down restarts from page 1, and pull-up asks for the next page only while the list holds a
 * whole number of pages.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.KSConstant;
import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.RecordExpertDetailAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSExpertDetail;
import net.taltaria.ks.model.KSExpertDetailList;
import net.taltaria.ks.model.KSExpertItem;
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
public class RecordExpertDetailActivity extends LCBaseActivity {
	private RecordExpertDetailAdapter recordExpertDetailAdapter;
	/**
	 * All rows loaded so far, accumulated across pages; only a pull-down clears it.
	 */
	private List<KSExpertDetail> entities = new ArrayList<KSExpertDetail>();
	private KSExpertItem ksExpert;
	private TextView tv_money, tv_no, tv_award;
	private PullToRefreshListView refreshListView;
	/**
	 * Page last requested, starting at 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_expert_detail);
		ksExpert = (KSExpertItem) getIntent().getExtras().get("KSExpertItem");

		super.setBackButton(this);
		((TextView) findViewById(R.id.tv_title)).setText("高手带打明细");

		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_award = (TextView) findViewById(R.id.tv_award);
		
		findViewById(R.id.rl_plan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(RecordExpertDetailActivity.this, PlanActivity.class);
				startActivity(i);
			}
		});

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_results);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		recordExpertDetailAdapter = new RecordExpertDetailAdapter(this);
		refreshListView.setAdapter(recordExpertDetailAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Restoring BOTH re-enables pull-up, which parseJson turns off when page 1 comes
				// back short.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

				page = 1;
				entities.clear();
				getList();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// An empty list reloads page 1. A count that is not a multiple of
				// KSConstant.PAGE_NUMBER means the last page came back short, so nothing more is
				// requested; an exact multiple means another page may exist.
				if (entities == null || entities.size() == 0) {
					page = 1;
					getList();
				} else if (page > 1 && entities.size() > 0 && entities.size() % KSConstant.PAGE_NUMBER != 0) {
					Toast.makeText(RecordExpertDetailActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();

					// No request is sent on this path, so the pull indicator is closed here after
					// 200 ms instead of by requestReceiver.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					}, 200);
				} else if (entities.size() % KSConstant.PAGE_NUMBER == 0) {
					page++;
					getList();
				}
			}
		});

		// Loads page 1 as soon as the screen is built.
		getList();
	}

	private void getList() {
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The expert id and the page are sent, wrapped into one "code" field.
		params.add(new BasicNameValuePair("id", ksExpert.getId()));
		params.add(new BasicNameValuePair("page", page + ""));

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

		valuePairs.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(this, params)));

		connectionHelper.httpPost(KSServerAPI.KS_EXPERT_MDETAIL, 0, valuePairs, requestReceiver);
	}

	final private ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status_code, int type, String json) {
			// Success needs status 10200 and a non-empty body, and a failure only shows a toast.
			// Both paths close the pull refresh and the HUD afterwards, so the list is never left
			// loading.
			if (status_code == 10200 && json != null && json.length() > 0) {
				parseJson(json, type);
			} else {
				ToastUtils.toast(RecordExpertDetailActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
			}

			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(RecordExpertDetailActivity.this);
		}
	};

	private void parseJson(String result, int type) {
		if (StringUtils.isBlank(result)) {
			return;
		}

		if (type == 0) {
			try {
				KSExpertDetailList ksExpertDetailList = new Gson().fromJson(result, KSExpertDetailList.class);
				// The header is rewritten from every page's reply, not only the first.
				tv_no.setText(ksExpertDetailList.getSerialnumber() + "\n(" +ksExpertDetailList.getName()+")");
				tv_money.setText((ksExpertDetailList.getMoney() != null ? ksExpertDetailList.getMoney() : "") + "元");
				tv_award.setText(ksExpertDetailList.getStatus());

				if (ksExpertDetailList.getScheme() != null && ksExpertDetailList.getScheme().size() > 0) {
					entities.addAll(ksExpertDetailList.getScheme());
					// addAll adds these same objects to entities, so flagging the page's final row
					// here also marks it in the list the adapter receives.
					ksExpertDetailList.getScheme().get(ksExpertDetailList.getScheme().size() - 1).setLastOne(true);
				}
				recordExpertDetailAdapter.setData(entities, true);
				// A short first page means everything is already loaded, so pull-up stays off
				// until a pull-down restores it.
				if (page == 1 && entities.size() > 0 && entities.size() % KSConstant.PAGE_NUMBER != 0) {
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} catch (Exception e) {
				// A parse failure leaves the header and list unchanged and only logs the raw
				// reply.
				Log.d("parse json: " + result + ",", e.getMessage());
			}
		}
	}
}
