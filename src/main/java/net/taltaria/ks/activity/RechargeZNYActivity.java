/*
 * Shows a top-up screen where the user picks a pay type and an amount, creates a recharge order on
 * the server, then polls that order's status until it succeeds, fails or runs out of tries.
 * onCreate builds one radio button per Paytype from KSServerAPI.getPaytype and fills the amount
 * spinner from the checked type's money list. A click on the recharge button posts the order as
 * request type 0, and parseJson keeps the returned Recharge and opens either the browser or
 * RechargeWebViewActivity. When the screen resumes with a stored order, getOrdernoStatus posts
 * status queries as type 1. Both kinds of reply arrive through the single requestReceiver, which
 * routes them by type.
 */
package net.taltaria.ks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.Paytype;
import net.taltaria.ks.model.Recharge;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeZNYActivity extends LCBaseActivity implements LoginListener, View.OnClickListener {
	private TextView tv_account, tv_balance, tv_title;
	private EditText et_number;
	private ProgressDialogUtil progressDialog;
	private RadioGroup rg_type;
	private Spinner sp_number;
	private User user;
	/**
	 * The order from the last successful create reply. While it is set, every onResume queries its
	 * status; it goes back to null only when a create reply reports failure.
	 */
	private Recharge recharge;
	private boolean gotoWeixin=false;
	/**
	 * Pay-type code that parseJson reads: "get" sends the user to an external browser, and any
	 * other value opens the in-app web view. getOrderNo replaces it from the chosen Paytype before
	 * each order.
	 */
	private String type = "alipaymobile";
	/**
	 * Number of status queries since the last order or manual refresh. getOrdernoStatus raises it,
	 * and parseOrderStatusJson uses it both as the retry limit and as the delay multiplier.
	 */
	private int orderStatuLoadTimes = 0;

	private List<Paytype> paytypes = new ArrayList<Paytype>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_zny);

		paytypes =KSServerAPI.getPaytype(this);
		// With no pay type the screen has nothing to offer, so a non-cancelable dialog only leads
		// back. Returning here also skips paytypes.get(0) below, which would throw on an empty
		// list.
		if (paytypes == null || paytypes.size() == 0) {
			new AlertDialog.Builder(this).setTitle("该支付方式暂时不可用！")
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
			return;
		}

		// The caller's "user" extra comes first; when the extras carry no user the stored login is
		// used instead. With neither, login is started and onResume closes this screen.
		if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().get("user") == null) {
			user = LoginRegisterUtils.getUser(this);
			if (user == null) {
				super.gotoLogin(null);
				return;
			}
		} else {
			user = (User) getIntent().getExtras().get("user");
		}

		super.setBackButton(this);
		super.hideHeaderButton(this, R.id.iv_updown);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_account.setText(user.getUname());
		// The uname is shown when present; otherwise the username is used.
		tv_account.setText(Html.fromHtml("<b>充值账户: </b>&nbsp;" + (user.getUname() != null ? user.getUname() : user.getUsername())));
		StringBuffer balanceBuf = new StringBuffer();
		balanceBuf.append("<b>账户余额: </b>&nbsp;");
		balanceBuf.append("<font size=14px color='#98152a'>");
		// A missing balance shows as 0.
		balanceBuf.append(user.getLebi() != null ? user.getLebi() : "0");
		balanceBuf.append("</font>");
		balanceBuf.append("乐币");
		tv_balance.setText(Html.fromHtml(balanceBuf.toString()));
		tv_title.setText("乐彩支付");

		et_number = (EditText) findViewById(R.id.et_number);
		et_number.setSelection(et_number.length());

		findViewById(R.id.bt_recharege).setOnClickListener(this);

		// The radio listener below also uses this adapter, clearing and refilling it when the pay
		// type changes.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_showed_item) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			// 不显示最后一项
			public int getCount() {
				// Because the count is one less than the array, a four-entry amount list shows
				// three choices.
				return super.getCount() - 1;
			}
		};
		adapter.setDropDownViewResource(R.layout.spinner_option_items);
		sp_number = (Spinner) findViewById(R.id.sp_number);
		String str[] = paytypes.get(0).getMoney();
		adapter.addAll(str);
		sp_number.setAdapter(adapter);
		// Preselects the third amount only when it is shown (the last entry is hidden).
		if (str.length > 3) {
			sp_number.setSelection(2);
		}
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId can index paytypes directly because each button's id is set to its
				// list position in the loop below.
				String[] mlist = paytypes.get(checkedId).getMoney();
				adapter.clear();
				adapter.addAll(mlist);
				sp_number.setAdapter(adapter);
				if (mlist.length > 3) {
					sp_number.setSelection(2);
				}
			}
		});
		// Clears any buttons from the layout so the group holds only the generated ones, whose ids
		// 0..n-1 match paytypes.
		rg_type.removeAllViews();
		for (int i = 0; i < paytypes.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					RechargeZNYActivity.this).inflate(
					R.layout.view_radio_menuitem, rg_type, false);
			radioButton.setId(i);
			radioButton.setText(paytypes.get(i).getName());
			// 设为选中状态
			if (i == 0) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
			rg_type.addView(radioButton);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(gotoWeixin){
			this.finish();
			return;
		}

		if (currentUser == null) {
			super.gotoLogin(this);
			finish();
		}
		// A stored order means the user is back from the payment page, so its status is polled.
		if (recharge != null) {
			getOrdernoStatus();
		}
	}
	final private ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int status_code, int type, String json) {
			// Type 0 is order creation and type 1 is the status query. Only status 10200 with a
			// non-empty body is parsed; anything else shows the network toast and closes both the
			// base progress and the polling dialog.
			if (type == 0 && status_code == 10200
					&& !StringUtils.isEmpty(json)) {
				parseJson(json);
			} else if (type == 1 && status_code == 10200
					&& !StringUtils.isEmpty(json)) {
				parseOrderStatusJson(json);
			} else {
				ToastUtils.toast(RechargeZNYActivity.this, "网络出现问题，请检查您的网络");
				stopProgress();
				if(progressDialog!=null) {
					progressDialog.dismissProgressDialog();
					progressDialog=null;
				}
			}
		}
	};

	private void getOrderNo() {//创建充值订单
		super.startProgress(this);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(
				"55", "LB_AND", this);
		// Spinner entries carry the unit, so a label such as "50元" is sent as "50".
		params.add(new BasicNameValuePair("price", sp_number.getSelectedItem().toString().replace("元", "")));
		String istype="";
		if(paytypes!=null&&paytypes.size()>0) {
			// The checked button's id is its paytypes index, so this picks the chosen pay type's
			// code and key.
			type=paytypes.get(rg_type.getCheckedRadioButtonId()).getType();
			istype=paytypes.get(rg_type.getCheckedRadioButtonId()).getKey();
		}
		
		params.add(new BasicNameValuePair("istype", istype));

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// All parameters are flattened into one string and encoded with Authcode, and only that
		// single "code" field is posted.
		valuePairs.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params), "LEBI_URLCODE_API")));

		connectionHelper.httpPost(KSServerAPI.LEBI_BASE_URL + "/Recharge/znypay", 0, valuePairs, requestReceiver);
		// Resetting the counter gives each new order a full series of status polls.
		orderStatuLoadTimes = 0;
	}

	private void getOrdernoStatus() {
		// The dialog is created only when none is open, so repeated polls share one dialog until a
		// final result dismisses it.
		if(progressDialog==null){
			progressDialog = new ProgressDialogUtil(
					this);
			progressDialog.showProgressDialog("刷新订单状态...", false);
		}
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(
				"55", "LB_AND", this);
		// The order number falls back to the order id when the server returned no number.
		params.add(new BasicNameValuePair("orderno", StringUtils.isEmpty(recharge.getOrderno())?recharge.getOrderid():recharge.getOrderno()));
		connectionHelper.httpPost(KSServerAPI.LEBI_BASE_URL + "/Recharge/znygetorder", 1, params, requestReceiver);
		orderStatuLoadTimes++;
	}
	
	private void parseJson(String result) {
		if (StringUtils.isBlank(result)) {
			super.stopProgress();
			ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			return;
		}
		try {
			BaseModel rrp = JSON.parseObject(result, BaseModel.class);
			// Only status "1" counts as created, and the order itself is read from the reply's
			// "data" object.
			if("1".equals(rrp.getStatus())){
				JSONObject json = JSON.parseObject(result);
				recharge = JSON.parseObject(json.getJSONObject("data").toJSONString(), Recharge.class);
				if(recharge!=null){
					// For "get" the payment page opens in an external browser after the user
					// confirms, and this activity stays underneath so onResume can poll on return.
					if("get".equals(type)){
						new AlertDialog.Builder(RechargeZNYActivity.this).setTitle("订单创建成功").setMessage("1. 点击'确定'打开浏览器\n2. 确认充值金额，然后打开支付宝/微信完成充值\n* 为了区分订单，支付金额可能会差几分钱")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();        
						        intent.setAction("android.intent.action.VIEW");    
						        Uri content_url = Uri.parse(recharge.getUrl());   
						        intent.setData(content_url);  
						        startActivity(intent);
							}
						}).setCancelable(false)
						.show();
					}else{
						gotoWebView(recharge);
					}
				}else{
					recharge = null;
					ToastUtils.toast(this, "充值失败, 请重试!");
				}
				super.stopProgress();
			}else{
				recharge = null;
				ToastUtils.toast(this, "充值失败, 请重试!");
				super.stopProgress();
			}
		} catch (Exception e) {
			// A parse error shows the failure toast but leaves any earlier order in place.
			ToastUtils.toast(this, "充值失败, 请重试!");
			super.stopProgress();
		}
	}
	
	private void gotoWebView(Recharge recharge) {
		Intent intent = new Intent(this, RechargeWebViewActivity.class);
		intent.putExtra("recharge", recharge);
		startActivity(intent);
	}

	private void parseOrderStatusJson(String result) {//解析订单状态查询结果
		if (StringUtils.isBlank(result)) {
			if(progressDialog!=null) {
				progressDialog.dismissProgressDialog();
				progressDialog=null;
			}
			ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			return;
		}
		try {
			// This local Recharge only carries the status. The field keeps the original order, so
			// a later onResume can query again.
			Recharge recharge = JSON.parseObject(result, Recharge.class);
			// Status "99" is success and "-99" is failure; any other value or a missing status
			// counts as still pending.
			if(recharge != null && recharge.getStatus()!=null && recharge.getStatus().equals("99")){
				new AlertDialog.Builder(RechargeZNYActivity.this).setTitle("充值成功！")
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false)
				.show();
				if(progressDialog!=null) {
					progressDialog.dismissProgressDialog();
					progressDialog=null;
				}
			} else if(recharge != null && recharge.getStatus()!=null && recharge.getStatus().equals("-99")){
				new AlertDialog.Builder(RechargeZNYActivity.this).setTitle("充值失败，请重新提交")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setCancelable(false)
				.show();
				if(progressDialog!=null) {
					progressDialog.dismissProgressDialog();
					progressDialog=null;
				}
			}else{
				// The first query leaves the counter at 1. Pending replies then wait 1, 2, 3, 4
				// and 5 seconds, so six queries run over about 15 seconds before the failure
				// dialog appears.
				if (orderStatuLoadTimes <= 5) {//次数
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getOrdernoStatus();
						}
					}, 1000 * orderStatuLoadTimes);//递增
				} else{
					if(progressDialog!=null) {
						progressDialog.dismissProgressDialog();
						progressDialog=null;
					}
					new AlertDialog.Builder(RechargeZNYActivity.this).setTitle("充值失败")
					.setMessage("1. 如果您已经取消(中断)充值，请重新提交充值\n2. 如果您已经完成充值，请稍后在'我的'页面刷新查看充值结果" +
							"\n3. 如果支付宝/微信扣款成功，乐币没有充值成功，请联系客服：400-000-0000")
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setPositiveButton("刷新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Refresh restarts the count, giving the user another full series of
							// polls.
							orderStatuLoadTimes = 0;
							getOrdernoStatus();
						}
					}).setCancelable(false)
					.show();
				}
			}

		} catch (Exception e) {
			ToastUtils.toast(this, "充值失败, 请重试!");
			if(progressDialog!=null) {
				progressDialog.dismissProgressDialog();
				progressDialog=null;
			}
		}
	}

	@Override
	public void onLoginSuccess(User user) {
	}

	@Override
	public void onLoginFailed(String error) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_recharege) {
			hideKeyboard();
			getOrderNo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (intent == null) {
			return;
		}
		// The "resultCode" extra decides the dialog, and "success" in any letter case counts as
		// success.
		String str = intent.getExtras().getString("resultCode");
		// No dialog is shown once the activity is finishing.
		if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")
				&& !isFinishing()) {
			new AlertDialog.Builder(this).setTitle("充值乐币成功！")
					.setNegativeButton("返回个人中心", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		} else if (!isFinishing()) {

			new AlertDialog.Builder(this).setTitle("充值乐币失败")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setCancelable(false).show();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onRBClick(View view) {
		// parseJson reads the value set here only if getOrderNo has not replaced it from the
		// chosen pay type.
		if(view.getId()==R.id.rb_zfb) {
			type="zfb";
		}else if(view.getId()==R.id.rb_wx) {
			type="wx";
		}
	}

}
