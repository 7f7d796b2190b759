/*
 * Shows the recharge methods and sends a tap on each row to the screen or outside app that handles
 * it. onCreate picks the user to hand on: the "user" extra, else the stored login, else login is
 * opened. It then wires every row to onClick. It hides the rl_zny row when KSServerAPI.getPaytype
 * returns nothing, and hides the rl_pppay row on every launch. onClick branches on the tapped view
 * id. The ZNY, rl_weixinpay and PP screens get the user as an extra, the transfer and rl_wx rows
 * open RechargeActivity with title and key extras, and the phone and QQ rows hand off to other
 * apps.
 */
package net.taltaria.ks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.common.KSServerAPI;
import net.taltaria.ks.model.Paytype;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;

public class RechargeListActivity extends LCBaseActivity implements View.OnClickListener {

    private static final long serialVersionUID = 1L;
    private User user;
    private TextView tv_title;

    private RelativeLayout rl_pay_type;

    private RelativeLayout rl_unionpay;
    private RelativeLayout rl_weixinpay;
    private RelativeLayout rl_zz_wxpay;
    private RelativeLayout rl_zz_alipay;
    private RelativeLayout rl_zny;
    private RelativeLayout rl_pppay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);

        // A null or empty list hides the rl_zny row. Its listener is still attached below, but a
        // GONE view takes no taps.
        List<Paytype> paytypes = KSServerAPI.getPaytype(this);
        if (paytypes == null || paytypes.size() == 0) {
            findViewById(R.id.rl_zny).setVisibility(View.GONE);
        }

        // When any extras exist, user comes from the "user" key even if that key is absent, which
        // leaves user null. The stored login is read only when there are no extras at all.
        if (null != getIntent() && getIntent().getExtras() != null) {
            user = (User) getIntent().getExtras().get("user");
        } else {
            user = LoginRegisterUtils.getUser(this);
            if (null == user) {
                // gotoLogin does not end onCreate, so the rows below are still wired while login
                // opens.
                super.gotoLogin(null);
            }
        }

        hideHeaderButton(this, R.id.iv_updown);

        Button bt_back = (Button) findViewById(R.id.bt_back);
        // The back button is optional in the layout. Every row below must exist, since each one is
        // dereferenced without a check.
        if (null != bt_back) {
            bt_back.setOnClickListener(this);
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择充值方式");

        rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
        rl_pay_type.setOnClickListener(this);

        rl_zny = (RelativeLayout) findViewById(R.id.rl_zny);
        rl_zny.setOnClickListener(this);

        rl_weixinpay = (RelativeLayout) findViewById(R.id.rl_weixinpay);
        rl_weixinpay.setOnClickListener(this);

        rl_unionpay = (RelativeLayout) findViewById(R.id.rl_unionpay);
        rl_unionpay.setOnClickListener(this);

        rl_pppay = (RelativeLayout) findViewById(R.id.rl_pppay);
        rl_pppay.setOnClickListener(this);
        // Hidden on every launch. The listener and its click branch stay in place, so showing the
        // row again makes it work.
        rl_pppay.setVisibility(View.GONE);

        rl_zz_alipay = (RelativeLayout) findViewById(R.id.rl_zz_alipay);
        rl_zz_alipay.setOnClickListener(this);

        rl_zz_wxpay = (RelativeLayout) findViewById(R.id.rl_zz_wxpay);
        rl_zz_wxpay.setOnClickListener(this);

        RelativeLayout rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        rl_tel.setOnClickListener(this);

        RelativeLayout rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_qq.setOnClickListener(this);

        RelativeLayout rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wx.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // currentUser comes from LCBaseActivity and is separate from the user field. When it is
        // null, login reopens on each resume but this screen is not finished, unlike
        // RechargePPActivity.
        if (currentUser == null) {
            super.gotoLogin(null);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first. The chain below then matches the view id, and each
        // id reaches at most one branch.
        super.onClick(view);
        // Both rows open the same external page with the same title.
        if (view.getId() == R.id.rl_pay_type || view.getId() == R.id.rl_unionpay) {
            Intent intent = new Intent(this, ExternalLinksActivity.class);
            intent.putExtra("url", "http://lebi.lottery.example/api/recharge/paylist.html");
            intent.putExtra("title", "其他支付方式");
            startActivity(intent);
        } else if (view.getId() == R.id.rl_zny) {
            MobclickAgent.onEvent(this, "recharge_zny");
            Intent intent = new Intent(this, RechargeZNYActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_weixinpay) {// 微信支付
            Intent intent = new Intent(this, RechargeWeixinActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_pppay) {// PP闪豆支付
            Intent intent = new Intent(this, RechargePPActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_zz_wxpay) {// 微信转账
            // The transfer rows pass no user. They differ only in their title and key extras, and
            // rl_wx below follows the same pattern.
            Intent intent = new Intent(this, RechargeActivity.class);
            intent.putExtra("title", "微信转账支付");
            intent.putExtra("key", "wexin");
            startActivity(intent);
        } else if (view.getId() == R.id.rl_zz_alipay) {// 支付宝转账
            Intent intent = new Intent(this, RechargeActivity.class);
            intent.putExtra("title", "支付宝转账支付");
            intent.putExtra("key", "alipay");
            startActivity(intent);
        } else if (view.getId() == R.id.rl_tel) {// 客服电话
            MobclickAgent.onEvent(this, "more_telphone");
            // ACTION_CALL places the call directly instead of opening the dialer, which Android
            // permits only with the CALL_PHONE permission.
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4005550100")));
        } else if (view.getId() == R.id.rl_wx) { // 微信客服
            Intent intent = new Intent(this, RechargeActivity.class);
            intent.putExtra("title", "微信客服");
            intent.putExtra("key", "wexin_kf");
            startActivity(intent);
        } else if (view.getId() == R.id.rl_qq) {// QQ客服
            MobclickAgent.onEvent(this, "more_qq");
            // An implicit VIEW intent, so whichever app handles http links opens the page.
            Intent WebIntent = new Intent();

            WebIntent.setAction("android.intent.action.VIEW");

            Uri WebURI = Uri.parse("http://crm2.qq.com/page/portalpage/wpa.php?uin=4005550100&aty=0&a=0&curl=&ty=1");

            WebIntent.setData(WebURI);

            startActivity(WebIntent);
        } else if (view.getId() == R.id.bt_back) {
            finish();
        }
    }
}
