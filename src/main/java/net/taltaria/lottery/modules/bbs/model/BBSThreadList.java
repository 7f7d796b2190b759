package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * First page of a board, read with Gson: the board, its categories, its threads, and the
 * announcements and pinned threads shown above them.
 */
public class BBSThreadList implements Serializable {
	private static final long serialVersionUID = 1L;
	private BoardItem forum;
	private List<BBSType> types;
	private List<BBSThread> threads;
	private List<BBSThread> top_threads = new ArrayList<BBSThread>();
	private List<BBSThread> announcements = new ArrayList<BBSThread>();

	public BoardItem getForum() {
		return forum;
	}

	public List<BBSType> getTypes() {
		return types;
	}

	public List<BBSThread> getThreads() {
		return threads;
	}

	public List<BBSThread> getTop_threads() {
		return top_threads;
	}

	public List<BBSThread> getAnnouncements() {
		return announcements;
	}

}
