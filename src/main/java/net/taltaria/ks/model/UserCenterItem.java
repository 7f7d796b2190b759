package net.taltaria.ks.model;

/**
 * One recharge or consumption record, read with fastjson: time in seconds, price (negative for
 * spending), pay type, balance after it, lottery and title.
 */
public class UserCenterItem {
	private String time;
	private String price;
	private String paytype;
	private String balance;
	private String lotid;
	private String title;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLotid() {
		return lotid;
	}

	public void setLotid(String lotid) {
		this.lotid = lotid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
