/*
 * Changes the logged-in user's name. onCreate fills the field with the stored name, or hands over
 * to gotoLogin when no user is stored. onClick rejects a blank name, shows a progress dialog and
 * posts only an Authcode-encoded code, built from the user's common parameters and the trimmed
 * name. requestReceiver closes the dialog. On success it puts the field's trimmed name into the
 * stored input user and saves that user with the reply.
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
 * 修改用户名: shows the current name; on success the stored login state carries the new one.
 */
public class ModifyUsernameActivity extends LCBaseActivity implements View.OnClickListener {

	private EditText et_username;
	private ProgressDialogUtil progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_modify_username);
		super.setBackButton(this);
		et_username = (EditText) findViewById(R.id.et_username);
		User user = LoginRegisterUtils.getUser(this);
		if (user == null) {
			gotoLogin(this);
		} else {
			// The field is prefilled, so an edit starts from the current name.
			et_username.setText(user.getUsername());
		}
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_submit) {
			return;
		}
		// The raw text is checked here; the trimmed text is what gets sent and saved.
		if (StringUtils.isBlank(et_username.getText().toString())) {
			LoginRegisterUtils.setErrorTips(et_username, "用户名不能为空");
			return;
		}
		// A new dialog is made for each submit. requestReceiver dismisses it first, so every reply
		// path closes it.
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");
		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		params.add(new BasicNameValuePair("username", et_username.getText().toString().trim()));
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(params),
				"YOUR_EDIT_API_AUTHCODE_KEY")));
		ConnectionHelper.obtainInstance().httpPost(Constants.MODIFY_USERNAME_URL, 0, postData, requestReceiver);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String result) {
			progressDialog.dismissProgressDialog();
			if (resultCode != 10200 || StringUtils.isEmpty(result)) {
				ToastUtils.toast(ModifyUsernameActivity.this, "修改用户名失败");
				return;
			}
			try {
				LoginBaseModel model = new Gson().fromJson(result, LoginBaseModel.class);
				if (model.isSuccess()) {
					// The name is read from the field again when the reply arrives. It matches
					// what was sent unless the field was edited while waiting.
					User user = LoginRegisterUtils.getInputUser(ModifyUsernameActivity.this);
					user.setUsername(et_username.getText().toString().trim());
					LoginRegisterUtils.saveLoginPreference(model, user, ModifyUsernameActivity.this);
					ToastUtils.toast(ModifyUsernameActivity.this, "用户名修改成功");
					finish();
				} else {
					// On failure, the server's msg is shown as it is.
					ToastUtils.toast(ModifyUsernameActivity.this, model.getMsg());
				}
			} catch (JsonSyntaxException e) {
				ToastUtils.toast(ModifyUsernameActivity.this, "修改用户名失败");
			}
		}
	};
}
