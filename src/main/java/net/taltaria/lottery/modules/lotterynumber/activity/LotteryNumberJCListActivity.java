/*
 * Lists the matches drawn on one date. Pulling down reloads the date the screen was opened with,
 * and a date picker loads another day. The opening date comes from the intent's "date" extra and
 * is kept in odate, while date follows what is currently shown and feeds the header line. loaddata
 * posts an encoded parameter string, and requestReceiver passes a good response to parseJson,
 * which rebuilds jclist and switches between the list and the no-data view. Progress starts in
 * loaddata and stops in the receiver.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberJCAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberJC;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开奖赛程
 * 
 */

public class LotteryNumberJCListActivity extends LCBaseActivity {
	private PullToRefreshListView refreshListView;
	private TextView tv_nodata, tv_date_week, tv_date_pick;
	private LotteryNumberJCAdapter jcAdapter;
	/**
	 * Rows are cleared and refilled by each successful parse.
	 */
	private ArrayList<LotteryNumberJC> jclist = new ArrayList<LotteryNumberJC>();
	/**
	 * odate stays fixed after onCreate. date changes with each pick and is reset to odate by
	 * pull-down.
	 */
	private String date, odate;
	private int page;
	private Intent intent;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the picker's last selection, starting at the current time, and seeds the dialog's
	 * initial year, month and day on each open.
	 */
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_jc_list);
		MobclickAgent.onEvent(LotteryNumberJCListActivity.this, "kaijiang_jczz");
		super.setBackButton(this);
		hideHeaderButton(this, R.id.ib_setting);
		intent = getIntent();
		date = intent.getStringExtra("date");
		odate = date;
		initView();
	}

	private void initView() {
		refreshListView = ((PullToRefreshListView) findViewById(R.id.lv_jclist));
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_date_week = (TextView) findViewById(R.id.tv_date_week);
		tv_date_pick = (TextView) findViewById(R.id.tv_date_pick);
		jcAdapter = new LotteryNumberJCAdapter(this);
		refreshListView.setAdapter(jcAdapter);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down discards any picked date: the label and date return to the
						// opening date before reloading.
						tv_date_pick.setText("日期");
						date = odate;
						loaddata(1, odate);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});
		tv_date_pick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						LotteryNumberJCListActivity.this, dateSetListener,
						dateAndTime.get(Calendar.YEAR),
						dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH));
				DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// The earliest selectable day is a fixed parsed constant. If parsing fails, no
					// minimum is set. The maximum is always the current moment.
					Date dd = d.parse("2016-04-13");
					datePickerDialog.getDatePicker().setMinDate(dd.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				datePickerDialog.show();
			}
		});
		loaddata(1, date);
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 修改日历控件的年，月，日
			// 这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值一致
			dateAndTime.set(Calendar.YEAR, year);
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// 将页面TextView的显示更新为最新时间
			tv_date_pick.setText(fmtDate.format(dateAndTime.getTime()));
			// date is updated before loading so the header line names the picked day.
			date = (fmtDate.format(dateAndTime.getTime()));
			loaddata(1, fmtDate.format(dateAndTime.getTime()));
		}
	};

	private void loaddata(int page, String date) {
		super.startProgress(this);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		// The common user parameters plus date are serialised, encoded by Authcode with a key, and
		// sent as one "code" field under requestId 0.
		List<NameValuePair> parameters = CommonUtil.getCommonParametersWithUser(this);
		parameters.add(new BasicNameValuePair("date", date));
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(parameters), "YOUR_AUTHCODE_KEY")));
		helper.httpPost(Constants.LN_ZC_JC_LIST, 0, postdata,
				requestReceiver);
	}

	/**
	 * http请求结果数据接收器
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

		/**
		 * 接收http访问返回的信息
		 */
		@Override
		public void onResult(int resultCode, int requestId, String response) {
			// Only a non-empty body with requestId 0 and resultCode 10200 is parsed.
			// stopProgress runs on both paths.
			if (resultCode == 10200 && response != null && response.length() > 0
					&& requestId == 0) {
				// On success, parseJson completes the pull-to-refresh itself. On failure, it is
				// completed here.
				parseJson(response, requestId);
			} else {
				ToastUtils.toast(LotteryNumberJCListActivity.this,
						R.string.network_problem);
				refreshListView.onRefreshComplete();
			}
			LotteryNumberJCListActivity.super.stopProgress();
		}
	};

	private void parseJson(String json, int code) {
		if (StringUtils.isBlank(json)) {
			return;
		}
		try {
			// Only requestId 0 is handled, which is the only id loaddata sends.
			if (code == 0) {
				jclist.clear();
				JSONArray jsonArray = JSON.parseArray(json);
				for(int i = 0; i< jsonArray.size(); i++) {
					// Each array element is parsed from its string form into a LotteryNumberJC.
					LotteryNumberJC info = JSON.parseObject(jsonArray.getString(i), LotteryNumberJC.class);
					jclist.add(info);
				}
				// An empty array hides the date header and list and shows the no-data text
				// instead.
				if (jclist.size() == 0) {
					tv_nodata.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_date_week).setVisibility(View.GONE);
					refreshListView.setVisibility(View.GONE);
				} else {
					tv_nodata.setVisibility(View.GONE);
					findViewById(R.id.ll_date_week).setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.VISIBLE);
					jcAdapter.setData(jclist, true);
					// The header joins date, TimeUtils's weekday for it and the row count. For
					// example, three rows give "<date> <weekday> 3场比赛已经开奖".
					tv_date_week.setText( 
	        				date + " " + TimeUtils.getWeek(date) + " " + jclist.size() + "场比赛已经开奖"
							);
				}
				refreshListView.onRefreshComplete();
				// Each parse ends the refresh and restores pull-from-start mode.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} catch (Exception e) {
			// Any exception while parsing is only logged.
			Log.d("parse json: " + json + ",", e.getMessage());
		}
	}
}
