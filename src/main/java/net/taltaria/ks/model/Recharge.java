/*
 * Carries a recharge order between the gateway reply and the web view screen. Every field is a
 * String with a getter and setter, through which fastjson fills it, and Serializable lets it
 * travel in an intent extra. The fields form groups: order ids (out_trade_no, orderno, orderid,
 * token_id), the payment page and callbacks (url, notify_url, return_url), and the order details
 * (goodsname, price, istype, orderuid, key).
 */
package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * An order of the recharge gateways, read with fastjson. Travels in the "recharge" extra to
 * RechargeWebViewActivity.
 */
public class Recharge implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy stays readable after fields are added. Changing it stops
	 * extras written under the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String status;
	private String out_trade_no;
	private String token_id;
	private String orderno;
	private String orderid;
	private String url;
	private String goodsname;
	/**
	 * Holds the pay type's key, the value Paytype.getKey() returns.
	 */
	private String istype;
	private String notify_url;
	private String orderuid;
	private String price;
	private String return_url;
	private String key;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getIstype() {
		return istype;
	}

	public void setIstype(String istype) {
		this.istype = istype;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getOrderuid() {
		return orderuid;
	}

	public void setOrderuid(String orderuid) {
		this.orderuid = orderuid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
