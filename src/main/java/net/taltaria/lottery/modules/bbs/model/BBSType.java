package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;

/**
 * A thread category of a board, read with Gson.
 */
public class BBSType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeid;
	private String name;

	public String getTypeid() {
		return typeid;
	}

	public String getName() {
		return name;
	}

}
