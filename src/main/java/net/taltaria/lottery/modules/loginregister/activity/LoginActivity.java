/*
 * Logs a user in, and starts registration or a password reset from the same screen. login builds
 * the common parameters for apiType, or for LoginRegisterUtils.getFrom when no "apiType" extra
 * came in, then signs them with Authcode and posts them. receiver saves the reply together with
 * the typed input and closes the screen with RESULT_OK. The forgot link calls sendResetCode with
 * findReceiver, which opens RestPaswordActivity on success. RegisterActivity and
 * RestPaswordActivity are both started for a result, and either one returning RESULT_OK closes
 * this screen with RESULT_OK too. login sets the input field and receiver reads it, so a login
 * must be sent before its reply is handled.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.FindPassword;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录: posts the typed name or phone and password as LoginRegisterUtils.backgoundLogin does,
 * saves the login state and finishes with RESULT_OK and no data Intent (callers re-read the user).
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes for the two screens this one waits on; onActivityResult treats both the same
	 * way.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_RESET = 2;

	private EditText et_username;
	private EditText et_password;
	/**
	 * Source tag from the "apiType" extra. It may be null, and then each request falls back to
	 * LoginRegisterUtils.getFrom. It is passed on unchanged to the register and reset screens.
	 */
	private String apiType;
	/**
	 * Name and password of the latest login attempt, replaced on every attempt and read by
	 * receiver when the reply comes back.
	 */
	private User input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_login);
		apiType = getIntent().getStringExtra("apiType");
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_back) {
			finish();
		} else if (id == R.id.btn_login) {
			login();
		} else if (id == R.id.tv_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("apiType", apiType);
			startActivityForResult(intent, REQUEST_REGISTER);
		} else if (id == R.id.tv_forget) {
			// The reset needs an account, so the same name-or-phone field is checked before any
			// request is sent.
			String name = et_username.getText().toString().trim();
			if (StringUtils.isBlank(name)) {
				LoginRegisterUtils.setErrorTips(et_username, "请输入用户名或手机号");
				return;
			}
			sendResetCode(this, apiType, name, findReceiver);
		}
	}

	/**
	 * 找回密码: finds the account by name or phone and has the server send the reset code to its
	 * phone; the reply is the FindPassword RestPaswordActivity needs. With no receiver the result
	 * is only shown.
	 */
	static void sendResetCode(final Activity activity, String from, String input,
			ConnectionHelper.RequestReceiver receiver) {
		// from replaces the source tag only when it is not null. This request uses id 1; login
		// uses 0.
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				from == null ? LoginRegisterUtils.getFrom(activity) : from, activity);
		params.add(new BasicNameValuePair("input", input));
		params.add(new BasicNameValuePair("md5type", "apiforgot"));
		// Only the encoded code goes in the body, and the plain parameters are not posted beside
		// it.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params),
				"FORGOT_API_KEY_PLACEHOLDER")));
		ConnectionHelper.obtainInstance().httpPost(Constants.FIND_PASSWORD_URL, 1, postData,
				receiver != null ? receiver : new ConnectionHelper.RequestReceiver() {
					@Override
					public void onResult(int resultCode, int requestId, String result) {
						ToastUtils.toast(activity, resultMessage(resultCode, result));
					}
				});
	}

	/** The reply's message, or why there is none. */
	private static String resultMessage(int resultCode, String result) {
		// A code other than 10200, an empty body, unparsable JSON or a blank msg all give the same
		// fallback. For example, code 10200 with {"msg":""} shows 发送验证码失败，请重试.
		if (resultCode != 10200 || StringUtils.isEmpty(result)) {
			return "发送验证码失败，请重试";
		}
		try {
			LoginBaseModel model = new Gson().fromJson(result, LoginBaseModel.class);
			return StringUtils.isBlank(model.getMsg()) ? "发送验证码失败，请重试" : model.getMsg();
		} catch (JsonSyntaxException e) {
			return "发送验证码失败，请重试";
		}
	}

	/**
	 * The toast from resultMessage always comes first, so the server's text shows on success as
	 * well. The reset screen opens only when the reply reports success. The reply is parsed twice:
	 * once for the success flag and once as the FindPassword extra. A parse failure here was
	 * already met by the fallback toast, so it is dropped.
	 */
	private final ConnectionHelper.RequestReceiver findReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String result) {
			ToastUtils.toast(LoginActivity.this, resultMessage(resultCode, result));
			if (resultCode == 10200 && !StringUtils.isEmpty(result)) {
				try {
					if (new Gson().fromJson(result, LoginBaseModel.class).isSuccess()) {
						Intent intent = new Intent(LoginActivity.this, RestPaswordActivity.class);
						intent.putExtra("FindPassword", new Gson().fromJson(result, FindPassword.class));
						intent.putExtra("apiType", apiType);
						startActivityForResult(intent, REQUEST_RESET);
					}
				} catch (JsonSyntaxException e) {
				}
			}
		}
	};

	private void login() {
		String name = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// The checks run on trimmed text, and the same trimmed values are what get sent and
		// stored.
		if (StringUtils.isBlank(name)) {
			LoginRegisterUtils.setErrorTips(et_username, "请输入用户名或手机号");
			return;
		}
		if (StringUtils.isBlank(password)) {
			LoginRegisterUtils.setErrorTips(et_password, "密码不能为空");
			return;
		}
		input = new User();
		input.setUsername(name);
		input.setPassword(password);
		List<NameValuePair> params = LoginRegisterUtils.getCommonParameters(
				apiType == null ? LoginRegisterUtils.getFrom(this) : apiType, this);
		params.add(new BasicNameValuePair("input", name));
		params.add(new BasicNameValuePair("type", "auto"));
		params.add(new BasicNameValuePair("password", password));
		// The code is computed over the parameters before it is appended to the same list. This
		// post therefore carries the plain parameters plus the code, unlike the reset request.
		String code = Authcode.Encode(LoginRegisterUtils.getParametersString(params), "YOUR_LOGIN_API_KEY");
		params.add(new BasicNameValuePair("code", code));
		ConnectionHelper.obtainInstance().httpPost(Constants.LOGIN_URL, 0, params, receiver);
	}

	private final ConnectionHelper.RequestReceiver receiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String result) {
			// A bad result code or an empty body is reported as a network problem, not as a failed
			// login.
			if (resultCode != 10200 || StringUtils.isEmpty(result)) {
				ToastUtils.toast(LoginActivity.this, "网络不给力，请稍后再试");
				return;
			}
			try {
				LoginBaseModel model = new Gson().fromJson(result, LoginBaseModel.class);
				if (model != null && model.isSuccess()) {
					// Replaces the typed text with the server's user name, so a login by phone
					// number still stores the account name.
					input.setUsername(model.getUser().getUsername());
					LoginRegisterUtils.saveLoginPreference(model, input, LoginActivity.this);
					setResult(RESULT_OK);
					finish();
				} else {
					// Shows the server's message when it has one, otherwise a generic failure
					// text.
					ToastUtils.toast(LoginActivity.this, model == null || StringUtils.isBlank(model.getMessage())
							? "登录失败" : model.getMessage());
				}
			} catch (JsonSyntaxException e) {
				ToastUtils.toast(LoginActivity.this, "登录失败");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A register or reset that ends with RESULT_OK counts as a login here as well; a cancel
		// leaves this screen open.
		if ((requestCode == REQUEST_REGISTER || requestCode == REQUEST_RESET) && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
