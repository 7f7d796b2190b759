/*
 * Runs a phone-number registration screen: the user enters a phone number, requests an SMS
 * verification code, sets a password and optionally an invite code, then submits. Each server call
 * builds a parameter list from LoginRegisterUtils.getCommonParameters, encodes it with
 * Authcode.Encode into a single "code" post field, and posts it through ConnectionHelper with an
 * integer request code (0 register, 1 SMS, 2 phone check, 3 random username). Every reply arrives
 * at the one requestReceiver, which branches on that request code. The value of
 * APPSUtil.getCurrentApp decides which rows are shown, which endpoints are used and which key
 * encodes the parameters.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.zxing.ScanActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  注册
 */
public class RegisterActivity extends LCBaseActivity implements View.OnClickListener {

    /**
     * tuijianCodeEditText is only bound in the LCCAIHUANG branch of onCreate and stays null
     * otherwise, which is why getCode checks it for null.
     */
    private EditText phoneEditText, userNameEditText, passwordEditText, tuijianCodeEditText, et_sj_yzm, invitedCodeEditText;
    private CheckBox cB_daogouxieyi, cb_showpwd;
    private Button button_registration, bt_yzm;
    /**
     * A new dialog is created for each SMS or register request; the receiver dismisses whichever
     * one this field holds last.
     */
    private ProgressDialogUtil progressDialog;

    /**
     * One countdown shared by the SMS button click, which starts it, and the SMS failure reply,
     * which ends it early.
     */
    private TimeCount time;
    /**
     * randuname is filled from the reply to request 3 and stays null until then; from comes from
     * the "apiType" extra and stays null when that extra is absent, and is passed to every
     * getCommonParameters call.
     */
    private String randuname, from;
    /**
     * Request code matched in onActivityResult to recognise the scanner's result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginregister_register);
        super.setBackButton(this);
        MobclickAgent.onEvent(this, "register");

        // 180000 ms total with 1000 ms ticks, so the SMS button stays locked for three minutes
        // after a request.
        time = new TimeCount(180000, 1000);// 构造CountDownTimer对象

        Intent intent = getIntent();
        if (intent.hasExtra("apiType")) {
            from = intent.getStringExtra("apiType");
        }

        bt_yzm = (Button) findViewById(R.id.bt_yzm);
        bt_yzm.setOnClickListener(this);

        cB_daogouxieyi = (CheckBox) findViewById(R.id.cB_daogouxieyi);
        TextView tV_daigouxieyi = (TextView) findViewById(R.id.TV_daigouxieyi);
        // Html.fromHtml renders the underline so the terms text looks like a link; the click opens
        // a bundled asset page in WebViewActivity.
        tV_daigouxieyi.setText(Html.fromHtml("《<u>星辰用户条款</u>》"));
        tV_daigouxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url",
                        "file:///android_asset/html/user_terms.html");
                intent.putExtra("title", "星辰用户条款");
                startActivity(intent);
            }
        });

        ImageButton imageButtonSao = (ImageButton) this
                .findViewById(R.id.ib_scan);
        imageButtonSao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent(RegisterActivity.this,
                        ScanActivity.class);
                openCameraIntent.putExtra("backToPreView", true);
                startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
            }
        });

        phoneEditText = (EditText) findViewById(R.id.et_name);
        // Restricts the keyboard to digits for the phone number.
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_sj_yzm = (EditText) findViewById(R.id.et_sj_yzm);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        invitedCodeEditText = (EditText) findViewById(R.id.et_invitedcode);

        button_registration = (Button) findViewById(R.id.button_registration);
        button_registration.setOnClickListener(this);

        cb_showpwd = (CheckBox) findViewById(R.id.cb_showpwd);
        cb_showpwd
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton button,
                                                 boolean isChecked) {
                        // Checked means the password is shown, so the transformation is removed
                        // and the closed-eye icon is used; unchecked restores masking.
                        int id = R.drawable.icon_pwd_open;
                        if (isChecked) {
                            id = R.drawable.icon_pwd_close;
                            passwordEditText
                                    .setTransformationMethod(null);
                        } else {
                            id = R.drawable.icon_pwd_open;
                            passwordEditText
                                    .setTransformationMethod(new PasswordTransformationMethod());
                        }
                        // Puts the cursor back at the end of the password after the transformation
                        // is swapped.
                        passwordEditText.setSelection(passwordEditText
                                .getText().toString().length());
                        Drawable drawable = getResources().getDrawable(id);
                        // Bounds must be set explicitly because setCompoundDrawables, unlike the
                        // intrinsic-bounds variant, draws with whatever bounds the drawable
                        // already has.
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        cb_showpwd.setCompoundDrawables(drawable, null, null, null);
                    }
                });

        // Fires request 3 during setup so a server-generated username can be stored in randuname
        // before the user submits.
        getUname();

        // For LCCAIHUANG the invite and recommend rows are hidden, the recommend field is bound
        // for getCode, and the terms link gets new text and a different asset path.
        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCCAIHUANG) {
            findViewById(R.id.tableRow_yqm).setVisibility(View.GONE);
            findViewById(R.id.tableRow_tjm).setVisibility(View.GONE);
            tuijianCodeEditText = (EditText) findViewById(R.id.et_tuijiancode);
            tV_daigouxieyi.setText(Html.fromHtml("《<u>用户服务条款</u>》"));
            tV_daigouxieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url",
                            "file:///android_asset/user_terms.html");
                    intent.putExtra("title", "用户服务条款");
                    startActivity(intent);
                }
            });
        }

        // For LCKS both rows are hidden and only the terms link target changes; its text keeps the
        // default set above.
        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCKS) {
            findViewById(R.id.tableRow_yqm).setVisibility(View.GONE);
            findViewById(R.id.tableRow_tjm).setVisibility(View.GONE);
            tV_daigouxieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url",
                            "file:///android_asset/user_terms.html");
                    intent.putExtra("title", "用户服务条款");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its decoded text under the "result" extra.
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                if (!StringUtils.isBlank(scanResult)
                        && scanResult.indexOf("/") > -1) {
                    // Splits the scanned text on "/" and takes the segment after "invite":
                    // "x/invite/ABC123" gives ["x","invite","ABC123"], so ABC123 is filled in and
                    // the field is locked; an "invite" with nothing after it is skipped by the
                    // length check.
                    String[] param_arrs = scanResult.split("/");
                    for (int i = 0; i < param_arrs.length; i++) {
                        if (param_arrs[i].equals("invite")
                                && param_arrs.length > (i + 1)) {
                            invitedCodeEditText.setText(param_arrs[i + 1]);
                            invitedCodeEditText.setEnabled(false);
                            // Stops at the first "invite" segment so a later one cannot overwrite
                            // it.
                            return;
                        }
                    }
                }
            }
        }
    }

    private void getUname() {
        // Request 3: common parameters plus type=username; the receiver stores the raw reply
        // string as the username without parsing it.
        List<NameValuePair> nameValuePairs = LoginRegisterUtils.getCommonParameters(from, this);
        nameValuePairs.add(new BasicNameValuePair("type", "username"));
        String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
        String code = Authcode.Encode(parameters, "YOUR_REGIST_API_KEY");
        ConnectionHelper connectionHelper = ConnectionHelper
                .obtainInstance();
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("code", code));
        connectionHelper.httpPost(Constants.GET_RAND_UNAME, 3,
                postData, requestReceiver);
    }

    private void ckFormData() {
        // Request 2 asks the server to check the phone number with unique=1; the receiver parses
        // the status but takes no visible action on it.
        List<NameValuePair> nameValuePairs = LoginRegisterUtils.getCommonParameters(from, this);
        nameValuePairs.add(new BasicNameValuePair("input", phoneEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("type", "phone"));
        nameValuePairs.add(new BasicNameValuePair("unique", "1"));
        String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
        String code = Authcode.Encode(parameters, "YOUR_FORM_API_KEY");
        ConnectionHelper connectionHelper = ConnectionHelper
                .obtainInstance();
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("code", code));
        connectionHelper
                .httpPost(Constants.FORM_CHECK_URL, 2, postData,
                        requestReceiver);
    }

    /**
     * @MethodName: sendSMS
     */
    private void sendSMS() {
        // Hides the soft keyboard before the progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.showProgressDialog("请稍候...");

        ConnectionHelper connectionHelper = ConnectionHelper
                .obtainInstance();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The whole encoded parameter string travels as the single "code" field.
        nameValuePairs.add(new BasicNameValuePair("code", getSMSCode()));

        // LCCAIHUANG uses its own SMS endpoint; every other app uses REGISTER_SEND_CODE_URL, and
        // both replies are handled under request code 1.
        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCCAIHUANG)
            connectionHelper.httpPost(Constants.CH_REGISTER_SEND_SMS_URL, 1, nameValuePairs,
                    requestReceiver);
        else
            connectionHelper.httpPost(Constants.REGISTER_SEND_CODE_URL, 1, nameValuePairs,
                    requestReceiver);
    }

    private String getSMSCode() {
        List<NameValuePair> nameValuePairs = LoginRegisterUtils.getCommonParameters(from, this);
        String code = "";
        // The two branches send different field names (mobile plus ip versus phone plus md5type)
        // and encode with different keys, so each must match its endpoint.
        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCCAIHUANG) {
            nameValuePairs.add(new BasicNameValuePair("mobile", phoneEditText
                    .getText().toString().trim()));
            String ip = PreferencesUtils.getString(this,
                    "ip_17500");
            // A missing stored ip is sent as an empty value rather than skipped, so the "ip" field
            // is always present.
            if (ip == null) {
                ip = "";
            }
            nameValuePairs.add(new BasicNameValuePair("ip", ip));
            String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
            code = Authcode.Encode(parameters, Constants.CAIHUANG_URLCODE_API);
        } else {
            nameValuePairs.add(new BasicNameValuePair("md5type", "apireg"));
            nameValuePairs.add(new BasicNameValuePair("phone", phoneEditText
                    .getText().toString().trim()));
            String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
            code = Authcode.Encode(parameters, "YOUR_REGIST_API_KEY");
        }
        return code;
    }

    /**
     * @MethodName: registor
     */
    private void registor() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.showProgressDialog("请稍候...");

        ConnectionHelper connectionHelper = ConnectionHelper
                .obtainInstance();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Outer field "code" carries the encoded form; it is distinct from the inner "code"
        // parameter getCode adds for the SMS code in the LCCAIHUANG branch.
        nameValuePairs.add(new BasicNameValuePair("code", getCode()));

        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCCAIHUANG)
            connectionHelper.httpPost(Constants.CH_REGISTER_URL, 0, nameValuePairs,
                    requestReceiver);
        else
            connectionHelper.httpPost(Constants.REGISTER_URL, 0, nameValuePairs,
                    requestReceiver);
    }

    private String getCode() {
        List<NameValuePair> nameValuePairs = LoginRegisterUtils.getCommonParameters(from, this);
        String code = "";
        // The LCCAIHUANG branch sends mobile, SMS code and password, plus tuijian only when that
        // field exists and is non-empty.
        if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCCAIHUANG) {
            nameValuePairs.add(new BasicNameValuePair("mobile", phoneEditText
                    .getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("code", et_sj_yzm.getText()
                    .toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("password", passwordEditText
                    .getText().toString().trim()));
            if (tuijianCodeEditText != null && tuijianCodeEditText.getText().length() > 0)
                nameValuePairs.add(new BasicNameValuePair
                        ("tuijian", tuijianCodeEditText.getText().toString().trim()));
            String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
            code = Authcode.Encode(parameters,  Constants.CAIHUANG_URLCODE_API);
        } else {
            // Other apps send the random username from request 3, the phone, the password, the SMS
            // code as "captcha" and the device id as "unioncode".
            nameValuePairs.add(new BasicNameValuePair("username", randuname));
            nameValuePairs.add(new BasicNameValuePair("phone", phoneEditText
                    .getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("password", passwordEditText
                    .getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("captcha", et_sj_yzm
                    .getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("md5type", "apireg"));
            nameValuePairs.add(new BasicNameValuePair("os", "and"));
            nameValuePairs.add(new BasicNameValuePair("unioncode", Utils.getDeviceID(this)));
            // invite_code is added only when non-empty and, unlike the other fields, is sent
            // untrimmed.
            if (invitedCodeEditText.getText().toString().length() > 0) {
                nameValuePairs.add(new BasicNameValuePair
                        ("invite_code", invitedCodeEditText.getText().toString()));
            }
            String parameters = LoginRegisterUtils.getParametersString(nameValuePairs);
            code = Authcode.Encode(parameters, "YOUR_REGIST_API_KEY");
        }
        return code;
    }

    /**
     * 检查EditText
     *
     * @return 任一为空时返回true
     */
    public boolean isCheck(String name, String pwd, String yzm) {
        // Returns true when any of the three strings is empty, the reverse sense of isExist below.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd)
                || StringUtils.isEmpty(yzm))
            return true;
        else
            return false;

    }

    /**
     * 判断EditText是否为空
     *
     * @return 两者都不为空时返回true
     */
    public boolean isExist(String name, String pwd) {
        // Returns true only when both strings are non-empty.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(pwd))
            return false;
        else
            return true;

    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Validation runs in a fixed order and reports only the first problem: phone, then SMS
        // code, then password rule, then terms checkbox.
        if (v.getId() == R.id.button_registration) {// 注册
            String name = phoneEditText.getText().toString();
            String code = et_sj_yzm.getText().toString();
            String pwd = passwordEditText.getText().toString();

            if (StringUtils.isEmpty(name)) {
                LoginRegisterUtils.setErrorTips(phoneEditText, "手机号不能为空");
            } else if (StringUtils.isEmpty(code)) {
                LoginRegisterUtils.setErrorTips(et_sj_yzm, "验证码不能为空");
            } else {
                // checkPwd must return PWD_NUM_CHR to pass; any other result is used as an index
                // into PWD_TIPS to pick the error message.
                int checkPwd = LoginRegisterUtils.checkPwd(pwd);
                if (checkPwd != LoginRegisterUtils.PWD_NUM_CHR) {
                    LoginRegisterUtils.setErrorTips(passwordEditText, LoginRegisterUtils.PWD_TIPS[checkPwd]);
                } else if (!cB_daogouxieyi.isChecked()) {
                    Toast.makeText(RegisterActivity.this, "请同意《星辰网用户条款》", Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The button is disabled to block repeat submissions and is re-enabled at the
                    // end of requestReceiver.onResult.
                    button_registration.setText("注册中...");
                    button_registration.setEnabled(false);
                    registor();
                }
            }

        } else if (v.getId() == R.id.bt_yzm) {// 获取验证码
            // isBlank is used here, so a phone field of only spaces is rejected before sending the
            // SMS request.
            if (StringUtils.isBlank(phoneEditText.getText().toString())) {
                Toast.makeText(RegisterActivity.this, "请填写您的手机号码",
                        Toast.LENGTH_LONG).show();
            } else {
                // The countdown starts before the request; if the server refuses, the receiver
                // calls onFinish to unlock the button early.
                time.start();
                sendSMS();
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            bt_yzm.setText(" 获取验证码 ");
            bt_yzm.setBackgroundResource(R.drawable.bt_red);
            bt_yzm.setClickable(true);
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick locks the button and shows whole seconds left, e.g. 179500 ms gives 179 by
            // integer division.
            bt_yzm.setClickable(false);
            bt_yzm.setBackgroundResource(R.drawable.bt_grey);
            bt_yzm.setText(" 重新发送(" + millisUntilFinished / 1000 + "秒) ");
        }
    }

    /**
     * Single receiver for all four requests, distinguished by requestCode; the results that reach
     * this code show 10200 as the value treated as a successful response.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int resultCode, int requestCode, String response) {
            Gson gson = new Gson();
            LoginBaseModel loginBaseModel;
            if (requestCode == 0) {
                if (resultCode == 10200 && null != response && response.length() > 0) {
                    try {
                        // The register reply is parsed into LoginBaseModel; a JSON syntax error is
                        // caught and shown as a retry message.
                        loginBaseModel = gson.fromJson(response, LoginBaseModel.class);
                        if (loginBaseModel.isSuccess()) {
                            MobclickAgent.onEvent(RegisterActivity.this, "register_success");
                            // Saved credentials combine the phone and password from the form with
                            // the username returned by the server.
                            User user = new User();
                            user.setPhone(phoneEditText.getText().toString());
                            user.setUsername(loginBaseModel.getUser().getUsername());
                            user.setPassword(passwordEditText.getText().toString());
                            LoginRegisterUtils.saveLoginPreference(loginBaseModel, user, RegisterActivity.this);
                            // Only LCLEBI also posts the device registration and stores the invite
                            // code under "preference_invitedcode".
                            if (APPSUtil.getCurrentApp(RegisterActivity.this) == APPSUtil.LCLEBI) {
                                LoginRegisterUtils loginRegisterUtils = new LoginRegisterUtils(RegisterActivity.this);
                                loginRegisterUtils.postDeviceForTZZ(RegisterActivity.this, true);
                                //注册成功, 保存邀请码
                                PreferencesUtils.putString(RegisterActivity.this, "preference_invitedcode",
                                        invitedCodeEditText.getText().toString());
                            }
                            Intent data = new Intent();
                            // Returns RESULT_OK to the caller before closing the screen.
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, loginBaseModel.getMsg(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d("error when post by login api : ", e.getMessage());
                        Toast.makeText(RegisterActivity.this, "注册失败，请重试",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "注册失败，请重试",
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 1) {
                if (resultCode == 10200 && null != response && response.length() > 0) {
                    try {
                        loginBaseModel = gson.fromJson(response, LoginBaseModel.class);
                        if (loginBaseModel.isSuccess()) {
                            Toast.makeText(RegisterActivity.this, "验证码已发送",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The server message is shown when present, otherwise a fixed retry
                            // text.
                            Toast.makeText(RegisterActivity.this, StringUtils.isBlank(loginBaseModel.getMessage()) ?
                                            "发送验证码失败，请重试" : loginBaseModel.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            // Ends the countdown at once so the user can request another code
                            // after a refused send.
                            time.onFinish();
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d("error when post by login api : ", e.getMessage());
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "发送验证码失败，请重试",
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                // Request 2 parses status as an integer; a negative status and a status of "1"
                // both fall into empty branches.
                loginBaseModel = gson.fromJson(response, LoginBaseModel.class);
                if (null != loginBaseModel
                        && Integer.parseInt(loginBaseModel.getStatus()) < 0) {

                } else if (null != loginBaseModel) {
                    if ("1".equals(loginBaseModel.getStatus())) {
                    }
                }
            } else if (requestCode == 3) {
                // The raw response body becomes the username sent later by getCode.
                randuname = response;
            }

            // Runs after every reply, including SMS and username replies, so the register button
            // and progress dialog are always reset.
            button_registration.setText("注册");
            button_registration.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismissProgressDialog();
            }
        }
    };
}
