/*
 * An Android screen that recharges the user's balance through a WeChat H5 payment. onCreate picks
 * the user and renders the account and balance. A button click sends the entered amount to
 * getOrderNo, which posts an encoded order request. requestReceiver filters the response and hands
 * it to parseJson, which passes the returned token id to startWeixinPay. startWeixinPay opens the
 * payment plugin and sets gotoWeixin, which onResume and onActivityResult then use to decide
 * whether to close the screen or show a result dialog.
 */
package net.taltaria.ks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.Recharge;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付充值
 */
public class RechargeWeixinActivity extends LCBaseActivity implements LoginListener, View.OnClickListener {

	
	private EditText et_number;
	private TextView tv_account,tv_balance,tv_title;

	private User user;
	/**
	 * Android delivers onActivityResult before onResume. So when the plugin returns data, this
	 * flag is cleared first and the screen stays open for the dialog. When data is null the flag
	 * stays true and onResume finishes the activity.
	 */
	private boolean gotoWeixin = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		// A "user" extra in the intent takes priority. Without extras the stored login is used,
		// and if there is none, the login flow is started.
		if (getIntent() == null || getIntent().getExtras() == null){
			user = LoginRegisterUtils.getUser(this);
			if (user == null){
				super.gotoLogin(null);
			}
		}else{
			user = (User) getIntent().getExtras().get("user");
		}
		super.setBackButton(this);
		super.hideHeaderButton(this,R.id.iv_updown);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_account.setText(user.getUname());
		
		// Replaces the plain text set just above with a bold label, using uname and falling back
		// to username when uname is null.
		tv_account.setText(Html.fromHtml(new StringBuilder()
				.append("<b>充值账户: </b>&nbsp;")
				.append(user.getUname() != null ? user.getUname() : user
						.getUsername()).toString()));
		
		// The balance value is rendered in a coloured font and shows "0" when getLebi returns
		// null.
		StringBuffer lebi = new StringBuffer()
				.append("<b>账户余额: </b>&nbsp;")
				.append("<font size=14px color='#98152a'>")
				.append(user.getLebi() != null ? user.getLebi() : "0")
				.append("</font>").append("乐币");
		tv_balance.setText(Html.fromHtml(lebi.toString()));
		tv_title.setText("微信支付充值");

		et_number = (EditText) findViewById(R.id.et_number);
		// Moves the cursor to the end of any prefilled amount.
		et_number.setSelection(et_number.length());

		findViewById(R.id.bt_recharege).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Once the plugin has been launched and no result has cleared the flag, coming back to
		// this screen closes it.
		if (gotoWeixin){
			finish();
		}else if (currentUser == null){
			super.gotoLogin(this);
			finish();
		}
	}

	@Override
	public void onLoginSuccess(User user) {

	}

	@Override
	public void onLoginFailed(String failedMessage) {

	}
	/**
	 * 获取充值订单
	 */
	private void getOrderNo(String price) {
		// The progress indicator started here is stopped inside parseJson on each of its paths.
		super.startProgress(this);

		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		// The common user parameters plus price are serialized and encoded by Authcode into one
		// "code" parameter. Scene 0 is what requestReceiver checks for.
		List<NameValuePair> p = CommonUtil.getCommonParametersWithUser(this);
		p.add(new BasicNameValuePair("price", price));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", Authcode.Encode(
				LoginRegisterUtils.getParametersString(p),
				"LEBI_URLCODE_API")));
		helper.httpPost(KSServerAPI.LEBI_BASE_URL + "/Recharge/wfpaynewk3zs",
				0, params, requestReceiver);
	}

	private void parseJson(String json) {
		if (StringUtils.isBlank(json)) {
			super.stopProgress();
			ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			return;
		}
		try {
			Recharge recharge = JSON.parseObject(json, Recharge.class);
	
			super.stopProgress();

			// Rejects a null result, a status of "-100", or a result where both out_trade_no and
			// token_id are empty. If only out_trade_no is present, the check passes.
			if (recharge == null
					|| (recharge != null && recharge.getStatus() != null && recharge
							.getStatus().equals("-100"))
					|| (StringUtils.isEmpty(recharge.getOut_trade_no()) && StringUtils
							.isEmpty(recharge.getToken_id()))) {
				ToastUtils.toast(this, "加载失败, 请重试!");
				return;
			}

			startWeixinPay(recharge.getToken_id());

		} catch (Exception e) {
			// Any exception thrown while parsing or starting the payment shows this failure toast.
			ToastUtils.toast(this, "充值失败, 请重试!");
			super.stopProgress();
		}
	}

	private void startWeixinPay(String tokenId) {
		RequestMsg msg = new RequestMsg();
		Float.parseFloat(et_number.getText().toString().trim());
		// The amount is read again from the field and parsed as an integer, so an entry of "50"
		// sets the money to 50.
		msg.setMoney(Integer.parseInt(et_number.getText().toString().trim()));
		msg.setTokenId(tokenId);
		msg.setTradeType(MainApplication.PAY_WX_WAP);
		
		  PayPlugin.unifiedH5Pay(this, msg);
		
		gotoWeixin = true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.bt_recharege) {
			super.hideKeyboard();

			// The trimmed text is sent unchanged as the price. An empty field only shows a prompt
			// toast.
			String number = et_number.getText().toString().trim();
			if (number.length() == 0) {
				ToastUtils.toast(this, "请输入要充值的金额");
			} else {
				getOrderNo(number);
			}
		}
	}

	/**
	 * 
	 * 充值订单请求结果
	 * 
	 **/
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int scene, String data) {
			// Only scene 0 with resultCode 10200 and non-empty data reaches parseJson. Anything
			// else shows a network toast.
			if (scene != 0 || resultCode != 10200 || StringUtils.isEmpty(data)){
				ToastUtils.toast(
						RechargeWeixinActivity.this,
						"网络出现问题，请检查您的网络");
				return;
			}
			parseJson(data);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		//支付页面返回处理
		if(data==null)return;
		gotoWeixin = false;
        
		// A case-insensitive "success" in the plugin's resultCode extra shows a non-cancelable
		// dialog whose button finishes the screen. Any other value shows a failure dialog that
		// only dismisses.
		String result = data.getExtras().getString("resultCode");
		if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
			new AlertDialog.Builder(this)
					.setTitle("充值乐币成功！")
					.setNegativeButton("返回个人中心",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RechargeWeixinActivity.this.finish();
								}
							}).setCancelable(false).show();
		} else
		{
			new AlertDialog.Builder(this)
					.setTitle("充值乐币失败")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setCancelable(false).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
