/*
 * Bean of string fields for one entry: an issue, attrs2 to attrs4, and omit5 and omit6 groups in
 * base, _big and _cycle forms. KSDataXTList compares attrs2, attrs3 and attrs4 against fixed
 * literals, so these values must match those literals exactly to be counted.
 */
package net.taltaria.ks.model;

public class KSDataXT extends KSDataBase {
	private String omit5, omit5_big, omit5_cycle;
	private String attrs2, attrs3, attrs4;
	private String issue;

	/**
	 * Each omit6 field has two accessor pairs, one with a lowercase get/set prefix and one
	 * capitalised. Both pairs read and write the same field, so a value set through one pair is
	 * returned by the other.
	 */
	private String omit6, omit6_big, omit6_cycle;
	private String themisperiod;

	/**
	 * The lowercase variant returns the same omit6 field that getOmit6 returns.
	 */
	public String getomit6() {
		return omit6;
	}

	public void setomit6(String omit6) {
		this.omit6 = omit6;
	}

	public String getomit6_big() {
		return omit6_big;
	}

	public void setomit6_big(String omit6_big) {
		this.omit6_big = omit6_big;
	}

	public String getomit6_cycle() {
		return omit6_cycle;
	}

	public void setomit6_cycle(String omit6_cycle) {
		this.omit6_cycle = omit6_cycle;
	}

	public String getThemisperiod() {
		return themisperiod;
	}

	public void setThemisperiod(String themisperiod) {
		this.themisperiod = themisperiod;
	}

	public String getOmit6() {
		return omit6;
	}

	public void setOmit6(String omit6) {
		this.omit6 = omit6;
	}

	public String getOmit6_big() {
		return omit6_big;
	}

	public void setOmit6_big(String omit6_big) {
		this.omit6_big = omit6_big;
	}

	public String getOmit6_cycle() {
		return omit6_cycle;
	}

	public void setOmit6_cycle(String omit6_cycle) {
		this.omit6_cycle = omit6_cycle;
	}

	public String getOmit5() {
		return omit5;
	}

	public void setOmit5(String omit5) {
		this.omit5 = omit5;
	}

	public String getOmit5_big() {
		return omit5_big;
	}

	public void setOmit5_big(String omit5_big) {
		this.omit5_big = omit5_big;
	}

	public String getOmit5_cycle() {
		return omit5_cycle;
	}

	public void setOmit5_cycle(String omit5_cycle) {
		this.omit5_cycle = omit5_cycle;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getAttrs2() {
		return attrs2;
	}

	public void setAttrs2(String attrs2) {
		this.attrs2 = attrs2;
	}

	public String getAttrs3() {
		return attrs3;
	}

	public void setAttrs3(String attrs3) {
		this.attrs3 = attrs3;
	}

	public String getAttrs4() {
		return attrs4;
	}

	public void setAttrs4(String attrs4) {
		this.attrs4 = attrs4;
	}


}
