package net.taltaria.lottery.modules.bbs.model;

import java.util.List;

/**
 * The forum boards as kept in preferences ("PreferenceBBSBoard"; written with Gson, read with
 * fastjson).
 */
public class BoardCache {
	private List<BoardGroup> boardGroupList;

	public List<BoardGroup> getBoardGroupList() {
		return boardGroupList;
	}

	public void setBoardGroupList(List<BoardGroup> boardGroupList) {
		this.boardGroupList = boardGroupList;
	}

}
