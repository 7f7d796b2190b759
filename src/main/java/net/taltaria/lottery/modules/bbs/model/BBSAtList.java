package net.taltaria.lottery.modules.bbs.model;

import java.util.List;

/**
 * The threads in which the user was @-mentioned, read with fastjson.
 */
public class BBSAtList {
	private List<BBSThread> threads;

	public List<BBSThread> getThreads() {
		return threads;
	}

	public void setThreads(List<BBSThread> threads) {
		this.threads = threads;
	}

}
