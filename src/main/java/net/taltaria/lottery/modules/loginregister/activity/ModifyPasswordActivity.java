/*
 * Changes the logged-in user's password. onClick checks that the old password is not blank and
 * that the new one passes LoginRegisterUtils.checkPwd. It then shows a progress dialog and posts
 * only an Authcode-encoded code, built from the user's common parameters and both passwords.
 * requestReceiver closes the dialog. On success it writes the new password into the stored input
 * user and saves that user with the reply before finishing.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码: the old password and a new one (same rule as registering); on success the stored login
 * state carries the new password.
 */
public class ModifyPasswordActivity extends LCBaseActivity implements View.OnClickListener {

	private EditText et_oldpwd;
	private EditText et_newpwd;
	private ProgressDialogUtil progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_modify_password);
		super.setBackButton(this);
		// With no stored user, this hands over to gotoLogin; the rest of the screen is still set
		// up below.
		if (LoginRegisterUtils.getUser(this) == null) {
			gotoLogin(this);
		}
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// LCBaseActivity sees every click first; only the submit button goes on from here.
		super.onClick(v);
		if (v.getId() != R.id.btn_submit) {
			return;
		}
		if (StringUtils.isBlank(et_oldpwd.getText().toString())) {
			LoginRegisterUtils.setErrorTips(et_oldpwd, "原密码不能为空");
			return;
		}
		// checkPwd returns an index into PWD_TIPS. Any result other than PWD_NUM_CHR is rejected,
		// and the tip at that index is shown.
		int checkPwd = LoginRegisterUtils.checkPwd(et_newpwd.getText().toString());
		if (checkPwd != LoginRegisterUtils.PWD_NUM_CHR) {
			LoginRegisterUtils.setErrorTips(et_newpwd, LoginRegisterUtils.PWD_TIPS[checkPwd]);
			return;
		}
		// A new dialog is made for each submit. requestReceiver dismisses it before anything else,
		// so every reply path closes it.
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");
		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		// Both passwords are sent as typed, without trimming, and the new one is saved the same
		// way below.
		params.add(new BasicNameValuePair("oldpass", et_oldpwd.getText().toString()));
		params.add(new BasicNameValuePair("newpass", et_newpwd.getText().toString()));
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params),
				"YOUR_EDIT_API_AUTHCODE_KEY")));
		ConnectionHelper.obtainInstance().httpPost(Constants.MODIFY_PASSWORD_URL, 0, postData, requestReceiver);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String result) {
			progressDialog.dismissProgressDialog();
			if (resultCode != 10200 || StringUtils.isEmpty(result)) {
				ToastUtils.toast(ModifyPasswordActivity.this, "修改密码失败");
				return;
			}
			try {
				LoginBaseModel model = new Gson().fromJson(result, LoginBaseModel.class);
				if (model.isSuccess()) {
					// Starts from the stored input user, the same kind of object LoginActivity
					// passes to saveLoginPreference, so only the password changes.
					User user = LoginRegisterUtils.getInputUser(ModifyPasswordActivity.this);
					user.setPassword(et_newpwd.getText().toString());
					LoginRegisterUtils.saveLoginPreference(model, user, ModifyPasswordActivity.this);
					ToastUtils.toast(ModifyPasswordActivity.this, "密码修改成功");
					finish();
				} else {
					// On failure, the server's msg is shown as it is.
					ToastUtils.toast(ModifyPasswordActivity.this, model.getMsg());
				}
			} catch (JsonSyntaxException e) {
				ToastUtils.toast(ModifyPasswordActivity.this, "修改密码失败");
			}
		}
	};
}
