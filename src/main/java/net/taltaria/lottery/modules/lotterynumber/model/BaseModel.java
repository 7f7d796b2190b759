package net.taltaria.lottery.modules.lotterynumber.model;

/**
 * Bare reply {"status":...}: read with fastjson (recharge order, "1" = created) and with Gson (unread
 * messages, "true" = some).
 */
public class BaseModel {
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
