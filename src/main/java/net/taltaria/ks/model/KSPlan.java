package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * One investment plan of the user's record list. Travels in the "KSPlan" extra.
 */
public class KSPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String lotname;
	private String inpnumber;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLotname() {
		return lotname;
	}

	public String getInpnumber() {
		return inpnumber;
	}

	public String getTime() {
		return time;
	}

}
