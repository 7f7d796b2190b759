/*
 * Completes a password reset: it reads the account lookup result and API type from the launching
 * intent, collects a verification code and a new password, and posts them to one of two reset
 * endpoints chosen by the running app variant. onClick checks the inputs and then calls
 * resetPassword. resetPassword sends a single field whose value getCode builds by
 * Authcode-encoding all parameters. requestReceiver parses the reply into a LoginBaseModel; on
 * success it stores the user locally, saves login preferences, sets RESULT_OK and finishes. The
 * resend button asks LoginActivity to send a new code to the same contact.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.FindPassword;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener so both buttons go through onClick, which still calls
 * super.onClick so the base activity sees each click too.
 */
public class RestPaswordActivity extends LCBaseActivity implements View.OnClickListener
{

    private Button bt_ljzh;

    private Button bt_retry;

    private EditText et_yzm;

    private EditText et_cz_password;

    private CheckBox cb_showpwd;

    /**
     * Created anew on each submit and dismissed in requestReceiver when any reply arrives.
     */
    private ProgressDialogUtil progressDialog;

    /**
     * API type from the "apiType" extra; passed to the common request parameters and to the resend
     * call, and stays null when the extra is absent.
     */
    private String from;

    /**
     * Lookup result from the "FindPassword" extra; its phone, or its email when the phone is
     * empty, is both the contact the code went to and the account identifier sent to the server.
     */
    private FindPassword findPassword;

    private TextView tv_tel_number;

    /**
     * Label telling whether the shown contact is an email address or a phone number.
     */
    private TextView tv_sendtype;

    private TextView call_number;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginregister_reset_password);
        super.setBackButton(this);

        Intent intent = getIntent();
        if (intent.hasExtra("FindPassword"))
        {
            findPassword = (FindPassword) intent.getSerializableExtra("FindPassword");
        }
        if (intent.hasExtra("apiType"))
        {
            from = intent.getStringExtra("apiType");
        }

        bt_ljzh = (Button) findViewById(R.id.bt_ljzh);
        bt_ljzh.setOnClickListener(this);
        bt_retry = (Button) findViewById(R.id.button_retry);
        bt_retry.setOnClickListener(this);
        tv_sendtype = (TextView) findViewById(R.id.tv_sendtype);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_cz_password = (EditText) findViewById(R.id.et_cz_password);

        tv_tel_number = (TextView) findViewById(R.id.tv_tel_number);
        // Shows the phone number and falls back to the email when the phone is empty; the same
        // empty-phone test picks the label below, the request key in getCode and the identifier
        // sent.
        if (findPassword != null)
        {
            tv_tel_number.setText((StringUtils.isEmpty(findPassword.getPhone()) ? findPassword.getEmail() : findPassword
                    .getPhone()));
        }
        tv_sendtype.setText(StringUtils.isEmpty(findPassword.getPhone()) ? "邮  箱 :" : "手机号 :");
        call_number = (TextView) findViewById(R.id.call_number);
        call_number.setText("如果你未绑定手机或邮箱，请拨打客服电话：4000000000，让客服人员协助您找回密码");

        cb_showpwd = (CheckBox) findViewById(R.id.cb_showpwd);
        // Checked removes the password mask so the characters show, unchecked restores it, and the
        // icon is swapped to match.
        cb_showpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                int id = R.drawable.icon_pwd_open;
                if (isChecked)
                {
                    id = R.drawable.icon_pwd_close;
                    et_cz_password.setTransformationMethod(null);
                }
                else
                {
                    id = R.drawable.icon_pwd_open;
                    et_cz_password.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Keeps the cursor at the end of the text after the display mode changes.
                et_cz_password.setSelection(et_cz_password.getText().toString().length());

                Drawable drawable = getResources().getDrawable(id);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                cb_showpwd.setCompoundDrawables(drawable, null, null, null);
            }
        });

    }

    /**
     * 提交参数
     */
    private void resetPassword()
    {
        /**
         * 隐藏键盘
         */
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the focused view before the progress dialog
        // appears.
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        progressDialog = new ProgressDialogUtil(this);
        progressDialog.showProgressDialog("请稍候...");

        // The LCCAIHUANG variant posts to its own endpoint; every other variant uses the default
        // forget-password URL.
        String url = APPSUtil.getCurrentApp(this) == APPSUtil.LCCAIHUANG ? Constants.CH_FORGET_SET_PASSWORD_CODE_URL
                : Constants.FORGET_SET_PASSWORD_CODE_URL;
        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // All reset parameters travel encoded inside this one "code" field; request id 0 is what
        // requestReceiver checks to recognise the reply.
        list.add(new BasicNameValuePair("code", getCode()));
        helper.httpPost(url, 0, list, requestReceiver);

    }

    private String getCode()
    {
        List<NameValuePair> list = LoginRegisterUtils.getCommonParameters(from, this);
        if (APPSUtil.getCurrentApp(this) == APPSUtil.LCCAIHUANG)
        {
            list.add(new BasicNameValuePair("input", (StringUtils.isEmpty(findPassword.getPhone()) ? findPassword
                    .getEmail() : findPassword.getPhone())));
            // The code is trimmed but the password is sent exactly as typed, so leading or
            // trailing spaces become part of the new password.
            list.add(new BasicNameValuePair("password", et_cz_password.getText().toString()));
            list.add(new BasicNameValuePair("code", et_yzm.getText().toString().trim()));
        }
        else
        {
            // Other variants send the contact under "email" or "phone", plus captcha, the md5type
            // "apiforgot" and newpass.
            list.add(new BasicNameValuePair((StringUtils.isEmpty(findPassword.getPhone()) ? "email" : "phone"),
                    (StringUtils.isEmpty(findPassword.getPhone()) ? findPassword.getEmail() : findPassword.getPhone())));
            list.add(new BasicNameValuePair("captcha", et_yzm.getText().toString().trim()));
            list.add(new BasicNameValuePair("md5type", "apiforgot"));
            list.add(new BasicNameValuePair("newpass", et_cz_password.getText().toString()));
            // lid is added only when the lookup returned a user whose lid is not null.
            if (findPassword.getUser() != null && findPassword.getUser().getLid() != null)
            {
                list.add(new BasicNameValuePair("lid", findPassword.getUser().getLid()));
            }
            list.add(new BasicNameValuePair((StringUtils.isEmpty(findPassword.getPhone()) ? "email" : "phone"),
                    (StringUtils.isEmpty(findPassword.getPhone()) ? findPassword.getEmail() : findPassword.getPhone())));
            list.add(new BasicNameValuePair("captcha", et_yzm.getText().toString().trim()));
            list.add(new BasicNameValuePair("md5type", "apiforgot"));
            list.add(new BasicNameValuePair("newpass", et_cz_password.getText().toString()));
            if (findPassword.getUser() != null && findPassword.getUser().getLid() != null)
            {
                list.add(new BasicNameValuePair("lid", findPassword.getUser().getLid()));
            }

        }
        // The encoding key follows the same variant test as the URL in resetPassword.
        String code = Authcode.Encode(LoginRegisterUtils.getParametersString(list),
                APPSUtil.getCurrentApp(this) == APPSUtil.LCCAIHUANG ? Constants.CAIHUANG_URLCODE_API
                        : "FORGOT_API_KEY_PLACEHOLDER");
        return code;
    }

    /**
     * Handles replies from ConnectionHelper. Only request id 0 (the reset post) is processed, but
     * the progress dialog is dismissed whatever the id.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver()
    {

        @Override
        public void onResult(int resultCode, int requestId, String result)
        {
            if (requestId == 0)
            {
                // A reply is parsed only with result code 10200 and a non-empty body; anything
                // else shows a generic failure toast.
                if (resultCode == 10200 && result != null && result.length() > 0)
                {
                    try
                    {
                        LoginBaseModel model = new Gson().fromJson(result, LoginBaseModel.class);
                        // Success means isCHSuccess for LCCAIHUANG and isSuccess otherwise; both
                        // accept status "true" or any positive integer, so "1" succeeds and "0"
                        // shows the server's msg.
                        if ((APPSUtil.getCurrentApp(RestPaswordActivity.this) == APPSUtil.LCCAIHUANG ? model
                                .isCHSuccess() : model.isSuccess()))
                        {
                            // The stored user takes the displayed contact as its phone (an email
                            // when no phone was given), the lookup's username if there is one, and
                            // the new password. It is saved as JSON under "preference_user" before
                            // the login preferences are written.
                            User user = new User();
                            user.setPhone(tv_tel_number.getText().toString());
                            if (findPassword != null && findPassword.getUser() != null)
                            {
                                user.setUsername(findPassword.getUser().getUsername());
                            }
                            user.setPassword(et_cz_password.getText().toString());
                            PreferencesUtils.putString(RestPaswordActivity.this, "preference_user",
                                    GsonUtils.objectToJson(user));
                            LoginRegisterUtils.saveLoginPreference(model, user, RestPaswordActivity.this);
                            // Only variants other than LCCAIHUANG register the device after the
                            // reset; LCCAIHUANG instead shows a success toast and logs out, so the
                            // user signs in again with the new password.
                            if (APPSUtil.getCurrentApp(RestPaswordActivity.this) != APPSUtil.LCCAIHUANG)
                            {
                                LoginRegisterUtils loginRegisterUtils = new LoginRegisterUtils(
                                        RestPaswordActivity.this);
                                loginRegisterUtils.postDeviceForTZZ(RestPaswordActivity.this, true);
                            }
                            Intent intent = new Intent();
                            // RESULT_OK tells the caller that the reset succeeded before the
                            // activity closes.
                            setResult(RESULT_OK, intent);
                            if (APPSUtil.getCurrentApp(RestPaswordActivity.this) == APPSUtil.LCCAIHUANG)
                            {
                                Toast.makeText(RestPaswordActivity.this, "您的密码已经修改成功！", Toast.LENGTH_LONG).show();
                                LoginRegisterUtils.Logout(RestPaswordActivity.this);
                            }
                            finish();
                        }
                        else
                        {
                            Toast.makeText(RestPaswordActivity.this, model.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        // Malformed JSON is only logged with no toast, and the dialog is still
                        // dismissed below.
                        Log.d("error： ", e.getMessage());
                    }
                }
                else
                {
                    Toast.makeText(RestPaswordActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
                }
            }
            progressDialog.dismissProgressDialog();
        }

    };

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Submit checks its inputs before any network call. A blank code puts an error on its
        // field. The password passes only when checkPwd returns PWD_NUM_CHR; any other result
        // indexes PWD_TIPS for the error text.
        if (v.getId() == R.id.bt_ljzh)
        {
            if (StringUtils.isBlank(et_yzm.getText().toString()))
            {
                LoginRegisterUtils.setErrorTips(et_yzm, "验证码不能为空");
                return;
            }
            int checkPwd = LoginRegisterUtils.checkPwd(et_cz_password.getText().toString());
            if (checkPwd != LoginRegisterUtils.PWD_NUM_CHR)
            {
                LoginRegisterUtils.setErrorTips(et_cz_password, LoginRegisterUtils.PWD_TIPS[checkPwd]);
                return;
            }
            resetPassword();
        }
        else if (v.getId() == R.id.button_retry)
        {
            // Resend asks LoginActivity for a new code to the contact now shown, with the same API
            // type.
            LoginActivity.sendResetCode(this, from, tv_tel_number.getText().toString(), null);
        }

    }

}
