package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;
import java.util.List;

/**
 * A thread with its posts (the first post carries the subject), read with Gson.
 */
public class BBSThreadDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private BBSThread thread;
	private List<BBSThread> posts;

	public BBSThread getThread() {
		return thread;
	}

	public List<BBSThread> getPosts() {
		return posts;
	}

}
