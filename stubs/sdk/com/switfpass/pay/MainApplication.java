// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no package registry serves:
// only the members this app calls. Billing stand-in: no payment is ever made.
package com.switfpass.pay;

public class MainApplication {

    /** Trade type of WeChat H5 (wap) payment. */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
