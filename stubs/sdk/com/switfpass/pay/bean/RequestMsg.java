// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no package registry serves:
// only the members this app calls. Billing stand-in: no payment is ever made.
package com.switfpass.pay.bean;

/**
 * A payment request: amount, the order's token id from the merchant server, trade type; no payment
 * is made, so none is kept.
 */
public class RequestMsg {

    public void setMoney(int money) {
    }

    public void setTokenId(String tokenId) {
    }

    public void setTradeType(String tradeType) {
    }
}
