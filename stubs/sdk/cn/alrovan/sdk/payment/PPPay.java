// Stand-in for the PP payment service's entry point (cn.alrovan.sdk.payment), which no package
// registry serves: only the member this app calls. Billing stand-in that always answers unpaid: it
// loads no plug-in, opens no pay page and moves no money; right after the call returns, the callback
// gets status 1 (not paid).
package cn.alrovan.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PPPay {

    public static void startPay(Activity activity, String verifyKey, String merchantId, String appCode,
                                String debugKey, String outTradeNo, String userId, String notifyUrl,
                                String amount, String goodsDesc, String payType, Map<String, String> uiConfig,
                                String merchantSubject, final PPResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.OnResponse(1, "支付未完成");
            }
        });
    }
}
