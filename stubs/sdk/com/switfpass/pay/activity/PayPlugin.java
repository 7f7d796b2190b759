// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no package registry serves:
// only the members this app calls. Billing stand-in that always answers unpaid: no pay page is
// opened and no money moves; right after the call returns, the calling activity gets the SDK's
// answer through onActivityResult (RESULT_CANCELED, extra "resultCode" = "fail").
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {

    /** Request code of the SDK's pay page. */
    private static final int REQUEST_CODE_PAY = 0x1234;

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("resultCode", "fail");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAY, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
