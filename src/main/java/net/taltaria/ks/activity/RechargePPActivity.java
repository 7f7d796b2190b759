/*
 * Recharges the account through the PPPay SDK. The flow runs form, server order, SDK, then result
 * dialog. onCreate settles the user and shows the account name and balance. A tap on bt_recharege
 * sends the entered price to the server, and requestReceiver passes a good reply to parseJson.
 * parseJson reads out_trade_no and hands it to openPPSDK, which starts PPPay.startPay with this
 * activity as the PPResponse. The SDK then reports back through OnResponse. The progress started
 * in getOrderNo is stopped on every reply path.
 */
package net.taltaria.ks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alrovan.sdk.payment.PPPay;
import cn.alrovan.sdk.payment.PPResponse;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class RechargePPActivity extends LCBaseActivity implements LoginListener, View.OnClickListener, PPResponse {

    private static final long serialVersionUID = 1L;

    private User user;
    private TextView tv_title;
    private TextView tv_account;
    private TextView tv_balance;
    private EditText et_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // The "user" extra comes first. The stored login is used when the extras carry no user;
        // with neither, login is started and onResume closes this screen.
        if (null != getIntent() && getIntent().getExtras() != null && getIntent().getExtras().get("user") != null) {
            user = (User) getIntent().getExtras().get("user");
        } else {
            user = LoginRegisterUtils.getUser(this);
            if (null == user) {
                super.gotoLogin(null);
                // Returning here leaves the views unset, so nothing below touches a null user.
                return;
            }
        }

        setBackButton(this);
        hideHeaderButton(this, R.id.iv_updown);

        TextView tv1 = (TextView) findViewById(R.id.tv_tip);
        tv1.setText("* 第三方接口原因，不太稳定，假如失败请多尝试几次。");

        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_account.setText(user.getUname());

        // Overwrites the plain text set just above. Falls back to getUsername when getUname is
        // null.
        tv_account.setText(Html.fromHtml("<b>充值账户: </b>&nbsp;" + (null != user.getUname() ? user.getUname() : user.getUsername())));

        StringBuffer sb = new StringBuffer();
        sb.append("<b>账户余额: </b>&nbsp;");
        // A null balance shows as "0".
        sb.append("<font size=14px color='#98152a'>" + (null != user.getLebi() ? user.getLebi() : "0") + "</font>");
        sb.append("乐币");

        tv_balance.setText(Html.fromHtml(sb.toString()));

        tv_title.setText("PP闪豆支付充值");

        et_number = (EditText) findViewById(R.id.et_number);
        // Puts the cursor after any text already in the field.
        et_number.setSelection(et_number.length());

        findViewById(R.id.bt_recharege).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (currentUser == null) {
            // Passes this activity as the LoginListener, but both listener callbacks are empty, so
            // the finish that follows closes the screen whatever the login result.
            super.gotoLogin(this);
            finish();
        }
    }

    private void getOrderNo(String price) {

        // Each path through requestReceiver stops this progress.
        super.startProgress(this);

        ConnectionHelper conHelper = ConnectionHelper.obtainInstance();

        List<NameValuePair> httpParams = CommonUtil.getCommonParametersWithUser(this);
        // Price is sent exactly as typed and trimmed. Only emptiness is checked before this point.
        httpParams.add(new BasicNameValuePair("price", price));

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The common user parameters plus price are flattened to one string and encoded with
        // Authcode. The POST body therefore carries just the single "code" field.
        params.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(httpParams), "YOUR_AUTHCODE_KEY")));

        // The reply comes back through requestReceiver on its own schedule, not as a return value.
        conHelper.httpPost(KSServerAPI.LEBI_BASE_URL + "/Recharge/pprechargek3zs", 0, params, requestReceiver);

    }

    private void parseJson(String result) {
        if (StringUtils.isBlank(result)) {
            super.stopProgress();
            ToastUtils.toast(this, "网络出现问题，请检查您的网络");
            return;
        }

        try {
            Recharge recharge = JSON.parseObject(result, Recharge.class);
            // Progress is stopped before branching, so both outcomes leave it cleared.
            super.stopProgress();
            // A status of "-100" or an empty order number counts as failure. A null status throws
            // here and ends in the catch, which shows the same toast.
            if (null == recharge || recharge.getStatus().equals("-100") || StringUtils.isEmpty(recharge.getOut_trade_no())) {
                ToastUtils.toast(this, "加载失败, 请重试!");
            } else {
                openPPSDK(recharge.getOut_trade_no());
            }
        } catch (Exception e) {
            ToastUtils.toast(this, "加载失败, 请重试!");
            super.stopProgress();
        }
    }

    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

        @Override
        public void onResult(int action, int statuCode, String result) {

            // Only statuCode 0, action 10200 and a non-empty body reach parseJson. Everything else
            // gets the network toast and stops the progress.
            if (statuCode == 0 && action == 10200 && !StringUtils.isEmpty(result)) {
                parseJson(result);
            } else {
                ToastUtils.toast(RechargePPActivity.this, "网络出现问题，请检查您的网络");
                stopProgress();
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bt_recharege) {
            hideKeyboard();
            String price = et_number.getText().toString().trim();

            if (price.length() == 0) {
                ToastUtils.toast(this, "请输入要充值的金额");
                return;
            }

            getOrderNo(price);
        }
    }

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginFailed(String errorMsg) {

    }

    private void openPPSDK(String outTradeNo) {
        // UI配置
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("dominant", "FF84021F");
        paramMap.put("background", "FFF3F3F3");
        paramMap.put("pressed", "FF008B00");
        paramMap.put("normal", "FF84021F");
        paramMap.put("disabled", "FF999999");
        paramMap.put("useanimation", "1");

        Log.e("pppay orderNo", outTradeNo);
        // Reads the field again rather than reusing the price that was sent. For example, "12"
        // gives 12, while "12.5" throws NumberFormatException, which parseJson's catch turns into
        // the failure toast.
        int number = Integer.parseInt(et_number.getText().toString().trim());
        // The amount goes in fen, so 12 becomes "1200". The payer id comes from the stored login,
        // not from the user field. Passing this as the last argument routes the result to
        // OnResponse.
        PPPay.startPay(this,
                "YOUR_PP_VERIFY_KEY",
                "YOUR_PP_MERCHANT_ID",
                "YOUR_PP_APP_CODE",
                "YOUR_PP_DEBUG_KEY",
                outTradeNo,
                LoginRegisterUtils.getUser(this).getUid(),
                "http://lebi.lottery.example/api/recharge/ppnotify",
                number * 100 + "",// 金额(分为单位)
                "示例网乐币充值 - " + number + "乐币",
                "1",
                paramMap,
                "示例科技有限公司 乐币充值",
                this
        );
    }

    @Override
    public void OnResponse(int status, String btoken) {
        // Statuses other than 0 and 1 show nothing.
        switch (status) {
            case 0://回调状态结果为0，成功.
                Log.d("SDK", "商户支付成功");
                // The dialog cannot be cancelled, so its only button is the way out, and that
                // button finishes the activity.
                new AlertDialog.Builder(RechargePPActivity.this).setTitle("充值乐币成功！").setNegativeButton("返回个人中心", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
                break;
            case 1://回调状态结果为1，失败.
                Log.d("SDK", "商户未支付成功");
                // btoken is appended to the title. The button only dismisses the dialog, which
                // leaves the form open for another try.
                new AlertDialog.Builder(RechargePPActivity.this).setTitle("充值乐币失败，" + btoken).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
                break;
        }
    }
}
