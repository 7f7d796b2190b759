package net.taltaria.ks.model;

/**
 * A pay type of the 支付 gateway, read with fastjson from the cached pay type list: its name, the
 * amounts offered ("50元" ...), type "get" to pay in the browser, and the key sent as istype.
 */
public class Paytype {
	private String name;
	private String[] money;
	private String type;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getMoney() {
		return money;
	}

	public void setMoney(String[] money) {
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
