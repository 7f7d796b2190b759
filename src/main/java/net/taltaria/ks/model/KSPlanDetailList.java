/*
 * Holds one plan's inpnumber, money and prize as unparsed strings, and its per-issue rows in
 * scheme, with getters only.
 */
package net.taltaria.ks.model;

import java.util.List;

/**
 * One investment plan with its issue-by-issue scheme.
 */
public class KSPlanDetailList {
	private String inpnumber;
	private String money;
	private String prize;
	private List<KSPlanDetail> scheme;

	public String getInpnumber() {
		return inpnumber;
	}

	public String getMoney() {
		return money;
	}

	public String getPrize() {
		return prize;
	}

	public List<KSPlanDetail> getScheme() {
		return scheme;
	}

}
