/*
 * Collects whichever of phone binding and real-name binding the incoming LoginBaseModel still
 * requires, checks the inputs and posts them to the server, or lets the user skip when that is
 * allowed. Sending the SMS code, submitting and skipping all reply to one shared RequestReceiver,
 * which tells them apart by request code 0, 1 or 2. onCreate decides which form rows are shown,
 * and getCode and onClick decide which fields are sent and checked, all from the same model flags,
 * so a null model means every row is shown, sent and validated. A successful submit or skip
 * refreshes the stored login in the background and finishes with RESULT_OK.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.ks.activity.ExternalLinksActivity;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 手机及实名绑定
 */
public class BindActivity extends LCBaseActivity implements
		View.OnClickListener {

	private EditText et_yzm;
	private EditText et_phone;
	private EditText et_name;
	private EditText et_id;
	private Button btn_sendcode;
	private Button btn_submit;
	private Button btn_skip;
	/**
	 * 180-second resend countdown, started by the send-code click and ended early by the receiver
	 * when sending fails.
	 */
	private TimeCount time;
	/**
	 * Created anew by each of sendcode, submit and skip before its request, and dismissed first
	 * thing in the receiver, so a reply is expected only after one of those calls.
	 */
	private ProgressDialogUtil progressDialog;
	/**
	 * Extra passed in by the caller; when it is null no rows are hidden and both bindings are
	 * treated as required.
	 */
	private LoginBaseModel loginBaseModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 180000 ms in total with 1000 ms ticks, so the send-code button counts down from about
		// 179 seconds.
		time = new TimeCount(180000, 1000);
		setContentView(R.layout.activity_loginregister_bind);

		super.setBackButton(this);

		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(this);

		// Read before any rows are hidden, since the skip button and row visibility depend on its
		// flags.
		loginBaseModel = (LoginBaseModel) getIntent().getSerializableExtra(
				"LoginBaseModel");

		if (loginBaseModel != null) {
			// The skip button stays hidden unless the model marks this step as skippable with "1".
			if (loginBaseModel.getSkipnext() != null
					&& loginBaseModel.getSkipnext().equals("1")) {
				btn_skip.setVisibility(View.VISIBLE);
			}
			// Real-name rows are hidden when that binding is not required or a real name is
			// already on record; the phone rows below follow the same rule.
			if (!loginBaseModel.needBindRealName()
					|| !StringUtils.isEmpty(loginBaseModel.getRealname())) {
				findViewById(R.id.tr_name).setVisibility(View.GONE);
				findViewById(R.id.tr_id).setVisibility(View.GONE);
			}
			if (!loginBaseModel.needBindPhone()
					|| !StringUtils.isEmpty(loginBaseModel.getPhone())) {
				findViewById(R.id.tr_phone).setVisibility(View.GONE);
				findViewById(R.id.tr_code).setVisibility(View.GONE);
			}
		}

		((TextView) findViewById(R.id.tv_rule))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BindActivity.this,
								ExternalLinksActivity.class);
						intent.putExtra("url",
								"https://h5.forum.example/forum/2/thread/5901959");
						intent.putExtra("title", "互联网用户账号名称管理规定");
						startActivity(intent);
					}
				});
		// With no stored user the login screen is opened, but the setup below still runs.
		if (LoginRegisterUtils.getUser(this) == null) {
			gotoLogin(this);
		}
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
		btn_sendcode.setOnClickListener(this);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_ID);
	}

	/**
	 * Drives the send-code button: while ticking it is grey, cannot be clicked and shows the
	 * seconds left, and on finish it is restored.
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
			// Lets the receiver call onFinish directly to stop a running countdown and re-enable
			// the button at once.
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_sendcode.setClickable(false);
			btn_sendcode.setBackgroundResource(R.drawable.bt_grey);
			// Integer division shows whole seconds, e.g. 42999 ms left reads as 42.
			btn_sendcode.setText(" 重新发送(" + millisUntilFinished / 1000 + "秒) ");
		}
	}

	/**
	 * Request codes come from the three senders: 0 is send SMS code, 1 is submit binding, 2 is
	 * skip. Codes 0 and 1 need result 10200 and a non-empty body before the JSON is read, while
	 * code 2 parses the body directly.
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
						// Status "1" means success; any other status shows the server message. A
						// successful send-code reply needs nothing more, because the countdown
						// started on click keeps running.
						if (model.getStatus().equals("1")) {
							if (requestCode == 1) {
								// The stored user must have a password and either a username or a
								// phone; otherwise the method returns quietly, with no dialog, and
								// the screen stays open.
								String str = PreferencesUtils.getString(
										BindActivity.this,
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
								// The entered phone becomes both the login name and the phone of
								// the stored user, which is written back before the background
								// login reads it.
								user.setUname(et_phone.getText().toString()
										.trim());
								user.setPhone(et_phone.getText().toString()
										.trim());
								PreferencesUtils.putString(BindActivity.this,
										"preference_user", GsonUtils.objectToJson(user));
								new LoginRegisterUtils(BindActivity.this)
										.backgoundLogin();

								new AlertDialog.Builder(
										BindActivity.this)
										.setTitle("提示")
										.setMessage("实名认证成功")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The caller gets RESULT_OK, with an empty intent,
														// only once the dialog is confirmed.
														Intent intent = new Intent();
														BindActivity.this
																.setResult(
																		RESULT_OK,
																		intent);
														BindActivity.this
																.finish();
													}
												}).show();

							}
						} else {
							Toast.makeText(BindActivity.this, model.getMsg(),
									Toast.LENGTH_LONG).show();
						}
					} catch (JsonSyntaxException e) {
						Log.d("error: ", e.getMessage());
					}
				} else {
					Toast.makeText(
							BindActivity.this,
							requestCode == 0 ? "验证码发送失败" : "手机绑定失败",
							Toast.LENGTH_LONG).show();
					// A failed send ends the countdown early so the user can ask for a new code
					// right away.
					if (requestCode == 0) {
						time.onFinish();
					}
				}
			} else if (requestCode == 2) {
				LoginBaseModel obj = new Gson().fromJson(resultContent,
						LoginBaseModel.class);
				if (obj != null && "1".equals(obj.getStatus())) {
					new LoginRegisterUtils(BindActivity.this)
							.backgoundLogin();
					// Records the moment of skipping, as epoch milliseconds, under the skip
					// preference key.
					PreferencesUtils.putLong(BindActivity.this, "preference_skip_realname_hours", new Date().getTime());
					Intent intent = new Intent();
					BindActivity.this.setResult(RESULT_OK, intent);
					BindActivity.this.finish();
				} else {
					Toast.makeText(BindActivity.this, "跳过出错",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Hides the keyboard, shows the progress dialog, then posts the encoded payload as the single
	 * "code" field under request code 0.
	 */
	private void sendcode() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BindActivity.this.getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		String url = Constants.REGISTER_SEND_CODE_URL;
		ConnectionHelper http = ConnectionHelper.obtainInstance();
		final List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", getSMSCode()));
		http.httpPost(url, 0, postData, requestReceiver);
	}

	private void submit() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BindActivity.this.getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		String url = Constants.BIND_REALNAME_URL;
		ConnectionHelper http = ConnectionHelper.obtainInstance();
		final List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", getCode()));
		// Request code 1 sends the reply to the submit branch of the receiver.
		http.httpPost(url, 1, postData, requestReceiver);
	}

	private void skip() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BindActivity.this.getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		String url = Constants.BIND_REALNAME_SKIP_URL;
		ConnectionHelper http = ConnectionHelper.obtainInstance();
		final List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", getSkipCode()));
		// Request code 2 sends the reply to the skip branch, which needs no user input.
		http.httpPost(url, 2, postData, requestReceiver);
	}

	/*
	 * 获取短信code
	 */
	private String getSMSCode() {
		// The common parameters, "md5type" and the trimmed phone are joined into one string and
		// encoded with Authcode; the server receives only that encoded string.
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				LoginRegisterUtils.getFrom(BindActivity.this),
				BindActivity.this);
		params.add(new BasicNameValuePair("md5type", "newphone"));
		params.add(new BasicNameValuePair("phone", et_phone.getText()
				.toString().trim()));
		String request = LoginRegisterUtils.getParametersString(params);
		return Authcode.Encode(request, "YOUR_REGISTER_AUTHCODE_KEY");
	}

	/*
	 * 获取提交 code
	 */
	private String getCode() {
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				LoginRegisterUtils.getFrom(BindActivity.this),
				BindActivity.this);
		// Relies on a stored user, whose uid names the account being bound.
		params.add(new BasicNameValuePair("uid", LoginRegisterUtils.getUser(
				BindActivity.this).getUid()));
		// Phone fields are sent only when phone binding is required, and real-name fields only
		// when real-name binding is required. Without the model every row is shown, so both are.
		if (loginBaseModel == null || loginBaseModel.needBindPhone()) {
			params.add(new BasicNameValuePair("sms", et_yzm.getText()
					.toString().trim()));
			params.add(new BasicNameValuePair("mobile", et_phone.getText()
					.toString()));
		}
		if (loginBaseModel == null || loginBaseModel.needBindRealName()) {
			params.add(new BasicNameValuePair("idcard", et_id.getText()
					.toString().trim()));
			params.add(new BasicNameValuePair("realname", et_name.getText()
					.toString()));
		}
		String request = LoginRegisterUtils.getParametersString(params);
		return Authcode.Encode(request, "YOUR_API_AUTHCODE_KEY");
	}

	/*
	 * 获取跳过 code
	 */
	private String getSkipCode() {
		// Only the common parameters and the uid are sent, since skipping carries no form data.
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				LoginRegisterUtils.getFrom(BindActivity.this),
				BindActivity.this);
		params.add(new BasicNameValuePair("uid", LoginRegisterUtils.getUser(
				BindActivity.this).getUid()));

		String request = LoginRegisterUtils.getParametersString(params);
		return Authcode.Encode(request, "YOUR_API_AUTHCODE_KEY");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Skip is handled before any checks, so it works even with empty fields.
		if (v.getId() == R.id.btn_skip) {
			skip();
			return;
		}
		// When phone binding is required (or no model was given, so every row is shown), a blank
		// phone blocks both sending the code and submitting.
		if (loginBaseModel == null || loginBaseModel.needBindPhone()) {
			if (StringUtils.isBlank(et_phone.getText().toString().trim())) {
				LoginRegisterUtils.setErrorTips(et_phone, "手机号不能为空");
				return;
			}
		}
		if (v.getId() == R.id.btn_sendcode) {
			// The countdown starts before the request so the button is disabled at once; a failed
			// send ends it again in the receiver.
			time.start();
			sendcode();

		} else if (v.getId() == R.id.btn_submit) {
			if (loginBaseModel == null || loginBaseModel.needBindPhone()) {
				if (StringUtils.isBlank(et_yzm.getText().toString().trim())) {
					LoginRegisterUtils.setErrorTips(et_yzm, "验证码不能为空");
					return;
				}
			}
			if (loginBaseModel == null || loginBaseModel.needBindRealName()) {
				// The name must be non-blank, all Chinese characters and 2 to 4 characters long,
				// e.g. a 3-character name passes and a 5-character one fails; after that the ID
				// number must pass StringUtils.isIDCard.
				String name = et_name.getText().toString().trim();
				if (StringUtils.isBlank(name)) {
					LoginRegisterUtils.setErrorTips(et_name, "真实姓名不能为空");
					return;
				} else if (!StringUtils.isChinese(name)) {
					LoginRegisterUtils.setErrorTips(et_name, "真实姓名必须是汉字");
					return;
				} else if (name.length() < 2 || name.length() > 4) {
					LoginRegisterUtils.setErrorTips(et_name, "真实姓名长度2-4个汉字");
					return;
				} else if (!StringUtils.isIDCard(et_id.getText().toString()
						.trim())) {
					LoginRegisterUtils.setErrorTips(et_id, "请输入有效的身份证号码");
					return;
				}
			}
			submit();
		}
	}

	/**
	 * Returns false for every key and never calls super, so the base Activity's own key handling,
	 * back key included, is not run from here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return false;
	}
}
