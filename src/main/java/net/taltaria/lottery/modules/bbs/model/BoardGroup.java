package net.taltaria.lottery.modules.bbs.model;

import java.util.List;

/**
 * A group of boards of the forum home (Gson from the server, fastjson from the cache), with whether
 * it is shown open.
 */
public class BoardGroup {
	private String fid;
	private String name;
	private List<BoardItem> forum;
	private boolean expand;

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

	public List<BoardItem> getForum() {
		return forum;
	}

	public void setForum(List<BoardItem> forum) {
		this.forum = forum;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
