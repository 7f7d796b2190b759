/*
 * Lists expert betting plans for the lottery id kept in preferences, shows the user's account
 * figures and the current issue's sale status with a countdown, and submits a chosen plan. Every
 * request goes through ConnectionHelper.httpPost with a request code (0 list, 1 user, 2 submit, 3
 * issue check), and each response comes back to the shared requestReceiver, which branches on that
 * code. onCreate sends the check, user and list requests, and a pull-down refresh sends all three
 * again. When the countdown ends, only the issue check runs again. submit reads ksNumber, which
 * only an issue-check response sets.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.adapter.ExpertAdapter;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.KSExpert;
import net.taltaria.ks.model.KSExpertItem;
import net.taltaria.ks.model.KSNumber;
import net.taltaria.ks.model.KSReturn;
import net.taltaria.ks.model.KSUser;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *         快三
 */
@SuppressLint("ValidFragment")
public class ExpertActivity extends KSBaseActivity {
	

	/**
	 * The pull-down list; the receiver ends its refresh state after a list response or after any
	 * failed response.
	 */
	private PullToRefreshListView refreshListView;

	private TextView tv_times;
	private TextView tv_balance;
	private TextView tv_term_no;
	private TextView tv_tip;
	
	private CountdownView cv_countdownView;
	
	private ExpertAdapter ksExpertAdapter;
	
	/**
	 * Backing list handed to the adapter; it is cleared on pull-down and again in parseJson before
	 * being refilled from the server data.
	 */
	private List<KSExpertItem> entities = new ArrayList<KSExpertItem>();
	
	private KSExpertItem item;
	
	/**
	 * Latest issue-check result; null until the first successful code-3 response, then replaced by
	 * each later one.
	 */
	private KSNumber ksNumber;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expert);
		
		super.setBackButton(this);
		this.updateTitle((TextView) findViewById(R.id.tv_title), "高手带打");
        
        setHelp("方案说明：\n"
        		+ "1、其中“普通奖金标准”是指官方彩票正常的奖金水平；而“派奖奖金标准”则是指某些地区偶尔进行的派奖活动临时执行的奖金水平。请参照您当地当时的奖金水平来选择。\n"
        		+ "2、其中“组三”方案会每期为您推荐组三号码、“组六”方案会每期为您推荐组六号码。请根据您对接下来一段时期内组三组六的倾向大致做出判断并选择。\n"
        		+ "3、“期数”与“金额”是该方案的最高执行时长与投入金额总数。\n"
        		+ "4、“收益下限”为中奖时您所获纯利润与中奖前累计投入资金的比例。\n\n"
        		+ "使用步骤：\n"
				+ "一、\t选择您中意的方案。\n"
				+ "二、\t确认付款。\n"
				+ "三、\t到“记录查询”栏接收助手每期发给您的指导（包含号码、倍数、金额）。");

        
		tv_times = (TextView) findViewById(R.id.tv_times);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_results);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		
		ksExpertAdapter = new ExpertAdapter(ExpertActivity.this);
		refreshListView.setAdapter(ksExpertAdapter);

		// Only pulling from the top is enabled, so onPullUpToRefresh below is left empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Old rows are dropped before the three requests go out; their
							// responses all pass through the same receiver, each identified by its
							// request code.
							entities.clear();
							checkLotNumber();
							getUserData();
							getList();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					}

				});
		
		cv_countdownView = (CountdownView) findViewById(R.id.cv_countdownView);
		//设置倒计时结束监听
		cv_countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
	        @Override
	        public void onEnd(CountdownView cv) {
	        	// Stopping and re-checking fetches the next issue's status and remaining seconds,
	        	// which restarts the countdown when that issue is on sale.
	        	cv_countdownView.stop();
	        	checkLotNumber();
	        }
	    });
		
		tv_term_no = (TextView) findViewById(R.id.tv_term_no);
		
		//首次获取期次，判断是否在开售中
		checkLotNumber();
		
		this.getUserData();
		this.getList();
	}
	
	
	/**
	 * Wraps the lotid parameter into one "code" value via KSServerAPI.getCommonCode and posts it
	 * with request code 0, so the response is parsed as the plan list.
	 */
	private void getList() {
		SVProgressHUD.showInView(ExpertActivity.this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String lotId = PreferencesUtils.getString(ExpertActivity.this, "PREFERENCE_LOTID");
		params.add(new BasicNameValuePair("lotid", lotId));
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("code", KSServerAPI
				.getCommonCode(ExpertActivity.this, params)));

		helper.httpPost(KSServerAPI.KS_EXPERT_LIST, 0, requestParams,
				requestReceiver);
	}

	
	/**
	 * 检查期次
	 */
	public void checkLotNumber() {
		
		// Same encoding as getList, but posted with request code 3; the response sets ksNumber and
		// the issue text and countdown.
		SVProgressHUD.showInView(ExpertActivity.this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String lotId = PreferencesUtils.getString(ExpertActivity.this, "PREFERENCE_LOTID");
		
		params.add(new BasicNameValuePair("lotid", lotId));
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("code", KSServerAPI
				.getCommonCode(ExpertActivity.this, params)));

		helper.httpPost(KSServerAPI.KS_EXPERT_CHECK, 3, requestParams,
				requestReceiver);
	}
	
	/**
	 * 提交
	 */
	public void submit(KSExpertItem item) {
		// Relies on ksNumber, which is set only by a response to checkLotNumber (request code 3).
		// Status "1" means the current issue is on sale; any other value, or none (also before
		// that response or after it failed), shows the not-on-sale dialog and sends nothing.
		if (ksNumber!=null&&ksNumber.getStatus()!=null&&ksNumber.getStatus().equals("1")) {
			// Sends lotid, the issue from ksNumber, and the plan's totalissues and type, all
			// packed into the single "code" parameter, under request code 2.
			SVProgressHUD.showInView(ExpertActivity.this, SVProgressHUD.Style.PROGRESS, null);
			ConnectionHelper helper = ConnectionHelper.obtainInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String lotId = PreferencesUtils.getString(ExpertActivity.this, "PREFERENCE_LOTID");
			params.add(new BasicNameValuePair("lotid", lotId));
			params.add(new BasicNameValuePair("issue", ksNumber.getIssue()));
			params.add(new BasicNameValuePair("totalissues", item.getTotalissues()));
			params.add(new BasicNameValuePair("type", item.getType()));
			
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("code", KSServerAPI.getCommonCode(ExpertActivity.this, params)));
		
			helper.httpPost(KSServerAPI.KS_EXPERT_SUBMIT, 2, requestParams,
					requestReceiver);
		}else {
			new AlertDialog.Builder(ExpertActivity.this)
			.setMessage("当前期次未开售，请稍后再试！")
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					}).show();
		}
	}
	
	
	// 异步请求用户数据
	private void getUserData() {
		// No business parameters are needed, but the empty list still goes through getCommonCode
		// so the request carries a "code" value; the response comes back as request code 1.
		SVProgressHUD
				.showInView(ExpertActivity.this, SVProgressHUD.Style.PROGRESS, null);
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("code", KSServerAPI
				.getCommonCode(ExpertActivity.this, params)));

		helper.httpPost(KSServerAPI.KS_GETUSER, 1, requestParams,
				requestReceiver);
	}

	/**
	 * Single callback for all four requests, so every new request type needs its own branch here
	 * keyed by its request code.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int errorCode, int what, String content) {
			// Handles every response by its request code: 0 is the expert list, 1 the user
			// account, 2 a plan submission and 3 the issue check. Only errorCode 10200 with a
			// non-empty body counts as success; anything else shows a toast and ends the pull-down.
			if (errorCode != 10200 || content == null || content.length() <= 0) {
				// A failure also ends the pull-down state, even when the failed request was not
				// the list request.
				ToastUtils.toast(ExpertActivity.this, "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
				refreshListView.onRefreshComplete();
			} else {
				/**
				 * 账户信息处理
				 */
				if (what == 1) {
					// The account response fills the free-times field from free_number and the
					// balance field from amount.
					KSUser user = new Gson().fromJson(content, KSUser.class);
					tv_times.setText(user.getFree_number());
					tv_balance.setText(user.getAmount());
				}else if (what == 2) {
					KSReturn ksBase = new Gson().fromJson(content, KSReturn.class);
					// The status string is read as an integer and only a positive value means
					// success: "1" shows the success dialog, while "0" or "-1" shows the failure
					// dialog with any message from the server.
					if (Integer.parseInt(ksBase.getStatus())>0) {
						new AlertDialog.Builder(ExpertActivity.this)
						.setMessage("高手带打成功")
						.setNegativeButton(StringUtils.isEmpty(ksBase.getId())?"返回高手带打记录列表查看":"查看高手代打内容",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										//设置返回数据
										Intent intent = new Intent();
										// RESULT_OK is set before finish so the calling screen
										// receives it; when an id exists, the detail screen is
										// opened with a KSExpertItem that carries only that id.
										ExpertActivity.this.setResult(RESULT_OK, intent);
										if (!StringUtils.isEmpty(ksBase.getId())) {
											Intent intent1 = new Intent(ExpertActivity.this, RecordExpertDetailActivity.class);
											KSExpertItem item = new KSExpertItem();
											item.setId(ksBase.getId());
											intent1.putExtra("KSExpertItem", item); 
											startActivity(intent1);
										}
										finish();
									}
								}).setPositiveButton("继续添加高手带打", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 取消
									dialog.cancel();
								}
							}).show();
					} else {
						new AlertDialog.Builder(ExpertActivity.this)
						.setMessage("高手带打失败，"+(ksBase.getMsg()!=null?ksBase.getMsg():""))
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						}).show();
					}
				}else if (what == 0) {
					// The list is refreshed from the body before the pull-down state is cleared.
					parseJson(content, what);	
					refreshListView.onRefreshComplete();
				}else if (what == 3) {
					// ksNumber is replaced even when its status is null; the UI is then left
					// unchanged, and submit treats that state as not on sale.
					ksNumber = new Gson().fromJson(content, KSNumber.class);
					if (ksNumber.getStatus()!=null) {
						StringBuffer sb = new StringBuffer();
						sb.append(ksNumber.getIssue()!=null?ksNumber.getIssue():"");
						sb.append("期");
						sb.append("(");
						sb.append(ksNumber.getStatus().equals("1")?"已开售":"未开售");
						sb.append(")");
						if (ksNumber.getOpentime()!=null&&ksNumber.getOpentime().length()>0) {
							sb.append(" 截止时间：");
							// opentime arrives in seconds and is multiplied by 1000 because
							// TimeUtils.getTime is given milliseconds.
							sb.append(TimeUtils.getTime(Long.parseLong(ksNumber.getOpentime())*1000, TimeUtils.DEFAULT_DATE_FORMAT_NO_YEAR_NO_SECOND));
						}
						tv_tip.setText(sb.toString());
						if (ksNumber.getStatus().equals("1")) {
							tv_term_no.setText("距离"+(ksNumber.getIssue()!=null?ksNumber.getIssue():"")+"开奖剩余");
							if (ksNumber.getMiao()!=null&&ksNumber.getMiao().length()>0) {
								cv_countdownView.setVisibility(View.VISIBLE);
								// miao is the remaining time in seconds; for example "90" becomes
								// 90000 ms and starts a 90-second countdown.
								cv_countdownView.start(Long.parseLong(ksNumber.getMiao())*1000);
							}else {
								// With no remaining time given, the countdown is hidden instead of
								// being started at zero.
								cv_countdownView.setVisibility(View.GONE);
							}		
						}else {
							// For an issue that is not on sale, the label shows the issue as not
							// on sale and the countdown is hidden.
							tv_term_no.setText((ksNumber.getIssue()!=null?ksNumber.getIssue():"")+"期(未开售)");
							cv_countdownView.setVisibility(View.GONE);
						}
					}
				}
			}
			// Runs after every response, success or failure, so each progress indicator shown by a
			// request method is dismissed.
			SVProgressHUD.dismissDelay(ExpertActivity.this);
		}

	};
	
	  private void parseJson(String content, int what) {
	        // A blank body returns at once and leaves the current rows and adapter as they were.
	        if (StringUtils.isBlank(content)) return;
	        try {
	        	// Rows are cleared before parsing; if parsing throws, entities stays empty, the
	        	// adapter is not given new data, and the error is only logged.
	        	entities.clear();
	        	KSExpert ksExpert = new Gson().fromJson(content, KSExpert.class);
	        	entities.addAll(ksExpert.getData());
	        	ksExpertAdapter.setData(entities,true);
	        } catch (Exception ex) {
	            Log.d("parse json: " + content + ",", ex.getMessage());
	        }
	    }

}
