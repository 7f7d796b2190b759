package net.taltaria.ks.model;

/**
 * A reminder set by the user: lottery, condition type with k, open ("isv" = "0") or missed for v
 * issues, creation time in seconds, "1" when it has fired (with note).
 */
public class KSRemind extends KSBase {
	private String id;
	private String lotname;
	private String type;
	private String k;
	private String isv;
	private String v;
	private String time;
	private String iseffective;
	private String note;

	public String getId() {
		return id;
	}

	public String getLotname() {
		return lotname;
	}

	public String getType() {
		return type;
	}

	public String getK() {
		return k;
	}

	public String getIsv() {
		return isv;
	}

	public String getV() {
		return v;
	}

	public String getTime() {
		return time;
	}

	public String getIseffective() {
		return iseffective;
	}

	public String getNote() {
		return note;
	}

}
