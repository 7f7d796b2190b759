// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no package registry serves:
// only the members this app calls. Billing stand-in: no payment is ever made.
package com.switfpass.pay.bean;

/** A payment request: amount, the order's token id from the merchant server, trade type. */
public class RequestMsg {

    private int money;
    private String tokenId;
    private String tradeType;

    public void setMoney(int money) {
        this.money = money;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
