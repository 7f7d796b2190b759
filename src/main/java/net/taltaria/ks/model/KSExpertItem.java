/*
 * Holds one expert offer or expert order as plain strings, numbers and times included, so callers
 * parse them themselves. Being Serializable, it can travel as an intent extra, and
 * serialVersionUID is fixed at 1.
 */
package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * An expert offer (in KSExpert.data) or one of the user's expert orders (record list). Travels in
 * the "KSExpertItem" extra.
 */
public class KSExpertItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String subtitle;
	private String totalissues;
	private String amount;
	private String profitmargin;
	private String type;
	private String lotname;
	private String serialnumber;
	/** 状态文字，如“进行中”“已结束” */
	private String statusStr;
	private String time;

	public String getId() {
		return id;
	}

	/**
	 * setId is the only setter; every other field is filled from the parsed reply.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getSubTitle() {
		return subtitle;
	}

	public String getTotalissues() {
		return totalissues;
	}

	public String getAmount() {
		return amount;
	}

	public String getProfitmargin() {
		return profitmargin;
	}

	public String getType() {
		return type;
	}

	public String getLotname() {
		return lotname;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public String getTime() {
		return time;
	}

}
