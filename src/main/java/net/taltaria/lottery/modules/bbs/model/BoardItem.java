package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;

/**
 * A board of the forum: its id and name; collect marks it as a favourite. Travels in the
 * "BoardItem" extra.
 */
public class BoardItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fid;
	private String name;
	private boolean collect;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

}
