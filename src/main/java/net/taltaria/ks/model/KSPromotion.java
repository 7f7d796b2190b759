/*
 * Bean under KSBase with three string fields and matching accessors; values are stored and
 * returned as given, with no parsing into numbers.
 */
package net.taltaria.ks.model;

public class KSPromotion extends KSBase {
	private String extension_number;
	/**
	 * total_freenum and free_number are separate fields, and nothing here keeps them consistent.
	 */
	private String total_freenum;
	private String free_number;

	public String getExtension_number() {
		return extension_number;
	}

	public void setExtension_number(String extension_number) {
		this.extension_number = extension_number;
	}

	public String getTotal_freenum() {
		return total_freenum;
	}

	public void setTotal_freenum(String total_freenum) {
		this.total_freenum = total_freenum;
	}

	public String getFree_number() {
		return free_number;
	}

	public void setFree_number(String free_number) {
		this.free_number = free_number;
	}
}
