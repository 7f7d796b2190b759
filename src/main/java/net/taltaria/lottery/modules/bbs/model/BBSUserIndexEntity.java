package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;

import net.taltaria.lottery.widget.indexablelistview.IndexEntity;

/**
 * A followed user of the @-mention picker, read with fastjson; indexed and searched by user name.
 * Travels in the "indexUser" extra.
 */
public class BBSUserIndexEntity extends IndexEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return username;
	}

	public void setName(String name) {
		this.username = name;
	}

}
