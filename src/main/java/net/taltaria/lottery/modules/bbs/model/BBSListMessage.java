package net.taltaria.lottery.modules.bbs.model;

/**
 * A conversation of the message list, or a system message, read with fastjson: the other user
 * (touid, tousername, avatar), the last message, its time (epoch seconds) and "1" in isnew when
 * it is unread.
 */
public class BBSListMessage {
	private String touid;
	private String tousername;
	private String avatar;
	private String message;
	private String dateline;
	private String isnew;

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

}
