/*
 * Binds a phone number to the logged-in account in two steps: first send an SMS code to the
 * entered number, then submit that number together with the code. One getCode method builds both
 * requests, and its key argument adds either the "state" field or the "captcha" field. Both
 * replies go to one RequestReceiver, which tells them apart by request code 0 or 1. A successful
 * submit updates the stored user and login preference, refreshes the login in the background, and
 * closes the screen once the user confirms a dialog.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 手机绑定
 */
public class BindPhoneActivity extends LCBaseActivity implements
		View.OnClickListener {

	private EditText et_yzm;
	private EditText et_phone;
	private Button btn_sendcode;
	private Button btn_submit;
	/**
	 * 180-second resend countdown, started on the send-code click and ended early when sending
	 * fails.
	 */
	private TimeCount time;
	/**
	 * Set by sendcode and submit before their requests and dismissed as soon as a reply arrives.
	 */
	private ProgressDialogUtil progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_bind_phone);
		time = new TimeCount(180000, 1000);
		super.setBackButton(this);
		// With no stored user the login screen is opened, yet the views below are still wired up.
		if (LoginRegisterUtils.getUser(this) == null) {
			gotoLogin(this);
		}
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
		btn_sendcode.setOnClickListener(this);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	/**
	 * While ticking, the send-code button is grey and disabled and shows whole seconds left, e.g.
	 * 61500 ms as 61; on finish it is red and clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_sendcode.setText(" 获取验证码 ");
			btn_sendcode.setBackgroundResource(R.drawable.bt_red);
			btn_sendcode.setClickable(true);
			// Allows onFinish to be called directly to stop a countdown that is still running.
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_sendcode.setClickable(false);
			btn_sendcode.setBackgroundResource(R.drawable.bt_grey);
			btn_sendcode.setText(" 重新发送(" + millisUntilFinished / 1000 + "秒) ");
		}
	}

	/**
	 * Request code 0 is the send-code reply and 1 is the submit reply; each needs result 10200 and
	 * a non-empty body. Status "1" on a send-code reply changes nothing, so the countdown keeps
	 * running.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestCode,
				String resultContent) {
			progressDialog.dismissProgressDialog();
			if (requestCode == 0 || requestCode == 1) {
				if (resultCode == 10200 && resultContent != null
						&& resultContent.length() > 0) {
					try {
						final LoginBaseModel model = new Gson().fromJson(
								resultContent, LoginBaseModel.class);
						if (model.getStatus().equals("1")) {
							if (requestCode == 1) {
								// Returns quietly, leaving the screen open, unless a stored user
								// with a password and a username or phone exists.
								String str = PreferencesUtils.getString(
										BindPhoneActivity.this,
										"preference_user");
								if (StringUtils.isBlank(str)) {
									return;
								}
								User user = GsonUtils.fromJson(str, User.class);
								if (StringUtils.isBlank(user.getPassword())) {
									return;
								}

								if (StringUtils.isBlank(user.getUsername())
										&& StringUtils.isBlank(user.getPhone())) {
									return;
								}
								// The entered phone becomes the user's login name and phone, and
								// saveLoginPreference stores it together with the reply model
								// before the background login.
								user.setUname(et_phone.getText().toString()
										.trim());
								user.setPhone(et_phone.getText().toString()
										.trim());
								LoginRegisterUtils.saveLoginPreference(model,
										user, BindPhoneActivity.this);
								new LoginRegisterUtils(BindPhoneActivity.this)
										.backgoundLogin();

								new AlertDialog.Builder(
										BindPhoneActivity.this)
										.setTitle("提示")
										.setMessage("手机绑定成功")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Closes without setting a result for the caller.
														BindPhoneActivity.this
																.finish();
													}
												}).show();

							}
						} else {
							Toast.makeText(BindPhoneActivity.this,
									model.getMsg(), Toast.LENGTH_LONG).show();
						}
					} catch (JsonSyntaxException e) {
						Log.d("error: ", e.getMessage());
					}
				} else {
					Toast.makeText(
							BindPhoneActivity.this,
							requestCode == 0 ? "验证码发送失败"
									: "手机绑定失败",
							Toast.LENGTH_LONG).show();
					// A failed send ends the countdown so a new code can be requested at once.
					if (requestCode == 0) {
						time.onFinish();
					}
				}
			}
		}
	};

	private void sendcode() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BindPhoneActivity.this
								.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		String url = Constants.BIND_PHONE_SEND_CODE_URL;
		ConnectionHelper http = ConnectionHelper.obtainInstance();
		final List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// Posts the encoded payload as the single "code" field; the "sendcode" key adds "state"
		// set to "new".
		postData.add(new BasicNameValuePair("code", getCode("sendcode")));
		http.httpPost(url, 0, postData, requestReceiver);
	}

	private void submit() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BindPhoneActivity.this
								.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		String url = Constants.BIND_PHONE_URL;
		ConnectionHelper http = ConnectionHelper.obtainInstance();
		final List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The "submit" key adds the trimmed SMS code as "captcha", and request code 1 sends the
		// reply to the submit branch.
		postData.add(new BasicNameValuePair("code", getCode("submit")));
		http.httpPost(url, 1, postData, requestReceiver);
	}

	/*
	 * 获取code
	 */
	private String getCode(String key) {
		// Starts from the common parameters with the fixed source "LB_AND", adds the phone, the
		// type and the uid, then joins and encodes them with Authcode. Any key other than
		// "sendcode" or "submit" adds neither extra field.
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				"LB_AND", BindPhoneActivity.this);
		params.add(new BasicNameValuePair("input", et_phone.getText().toString()));
		params.add(new BasicNameValuePair("type", "phone"));
		params.add(new BasicNameValuePair("uid", LoginRegisterUtils.getUser(
				BindPhoneActivity.this).getUid()));
		if (key.equals("sendcode")) {
			params.add(new BasicNameValuePair("state", "new"));
		} else if (key.equals("submit")) {
			params.add(new BasicNameValuePair("captcha", et_yzm.getText()
					.toString().trim()));
		}
		String request = LoginRegisterUtils.getParametersString(params);
		return Authcode.Encode(request, "YOUR_EDIT_API_AUTHCODE_KEY");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A blank phone blocks both buttons; the code field is checked only for submit.
		if (StringUtils.isBlank(et_phone.getText().toString().trim())) {
			LoginRegisterUtils.setErrorTips(et_phone, "手机号不能为空");
			return;
		}
		if (v.getId() == R.id.btn_sendcode) {
			// Started before the request so the button is disabled at once.
			time.start();
			sendcode();

		} else if (v.getId() == R.id.btn_submit) {
			if (StringUtils.isBlank(et_yzm.getText().toString().trim())) {
				LoginRegisterUtils.setErrorTips(et_yzm, "验证码不能为空");
				return;
			}
			submit();
		}
	}
}
