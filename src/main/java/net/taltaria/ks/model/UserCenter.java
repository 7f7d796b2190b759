package net.taltaria.ks.model;

import java.util.List;

/**
 * A page of the user's recharge or consumption records, read with fastjson.
 */
public class UserCenter {
	private List<UserCenterItem> list;

	public List<UserCenterItem> getList() {
		return list;
	}

	public void setList(List<UserCenterItem> list) {
		this.list = list;
	}

}
