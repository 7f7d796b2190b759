/*
 * Holds a set of string lists under numbered names, plus one string, as a plain bean under
 * KSDataBase. Each field has one getter that returns the stored reference and one setter that
 * replaces it. Nothing is copied, checked or derived, so a list taken from a getter is the same
 * object the setter received, and changes to it show in this instance. Fields stay null until set,
 * and no field depends on another, so the setters may run in any order.
 */
package net.taltaria.ks.model;

import java.util.List;

public class KSData extends KSDataBase {
	/**
	 * Five separate lists, cs and cs1 through cs4; each stays null until its own setter runs, and
	 * setting one never touches the others.
	 */
	private List<String> cs, cs1, cs2, cs3, cs4;
	/**
	 * The noc entries come in pairs for indexes 1 to 3, a base list and a _big list, with no
	 * _cycle list for any of them.
	 */
	private List<String> noc1, noc1_big, noc2, noc2_big, noc3, noc3_big;
	/**
	 * omit1 has only base and _big lists, while omit2 and omit3 each add a _cycle list.
	 */
	private List<String> omit1, omit1_big, omit2, omit2_big, omit2_cycle,
			omit3, omit3_big, omit3_cycle;

	/**
	 * From omit4 through omit9, each group has base, _big and _cycle lists; the declarations are
	 * spread over several lines and groups, but all use the same accessor pattern.
	 */
	private List<String> omit4;
	private List<String> omit4_big;
	private List<String> omit4_cycle;
	/**
	 * rwl is declared with the omit6 fields but is a separate list with its own accessor pair.
	 */
	private List<String> rwl, omit6, omit6_big, omit6_cycle;

	private List<String> omit8;
	private List<String> omit8_big;
	private List<String> omit8_cycle;

	/**
	 * The omit5 and omit7 groups are declared together here, but their accessors appear out of
	 * numeric order further down.
	 */
	private List<String> omit5, omit5_big, omit5_cycle, omit7, omit7_big,
			omit7_cycle;
	private List<String> omit9;
	private List<String> omit9_big;
	private List<String> omit9_cycle;
	/**
	 * themisperiod is a single String here, while KSDataHZ declares a field of the same name as a
	 * List, so a value cannot be assigned directly from one class to the other.
	 */
	private String themisperiod;

	/**
	 * Each omit7 getter returns its field as is, so it returns null if the matching setter has not
	 * been called.
	 */
	public List<String> getOmit7() {
		return omit7;
	}

	public void setOmit7(List<String> omit7) {
		this.omit7 = omit7;
	}

	public List<String> getOmit7_big() {
		return omit7_big;
	}

	public void setOmit7_big(List<String> omit7_big) {
		this.omit7_big = omit7_big;
	}

	public List<String> getOmit7_cycle() {
		return omit7_cycle;
	}

	public void setOmit7_cycle(List<String> omit7_cycle) {
		this.omit7_cycle = omit7_cycle;
	}

	public String getThemisperiod() {
		return themisperiod;
	}

	public void setThemisperiod(String themisperiod) {
		this.themisperiod = themisperiod;
	}

	public List<String> getOmit8() {
		return omit8;
	}

	public void setOmit8(List<String> omit8) {
		this.omit8 = omit8;
	}

	public List<String> getOmit8_big() {
		return omit8_big;
	}

	public void setOmit8_big(List<String> omit8_big) {
		this.omit8_big = omit8_big;
	}

	public List<String> getOmit8_cycle() {
		return omit8_cycle;
	}

	public void setOmit8_cycle(List<String> omit8_cycle) {
		this.omit8_cycle = omit8_cycle;
	}

	public List<String> getOmit9() {
		return omit9;
	}

	public void setOmit9(List<String> omit9) {
		this.omit9 = omit9;
	}

	public List<String> getOmit9_big() {
		return omit9_big;
	}

	public void setOmit9_big(List<String> omit9_big) {
		this.omit9_big = omit9_big;
	}

	public List<String> getOmit9_cycle() {
		return omit9_cycle;
	}

	public void setOmit9_cycle(List<String> omit9_cycle) {
		this.omit9_cycle = omit9_cycle;
	}

	public List<String> getOmit4() {
		return omit4;
	}

	public void setOmit4(List<String> omit4) {
		this.omit4 = omit4;
	}

	public List<String> getOmit4_big() {
		return omit4_big;
	}

	public void setOmit4_big(List<String> omit4_big) {
		this.omit4_big = omit4_big;
	}

	public List<String> getOmit4_cycle() {
		return omit4_cycle;
	}

	public void setOmit4_cycle(List<String> omit4_cycle) {
		this.omit4_cycle = omit4_cycle;
	}

	public List<String> getOmit2() {
		return omit2;
	}

	public void setOmit2(List<String> omit2) {
		this.omit2 = omit2;
	}

	public List<String> getOmit2_big() {
		return omit2_big;
	}

	public void setOmit2_big(List<String> omit2_big) {
		this.omit2_big = omit2_big;
	}

	public List<String> getOmit2_cycle() {
		return omit2_cycle;
	}

	public void setOmit2_cycle(List<String> omit2_cycle) {
		this.omit2_cycle = omit2_cycle;
	}

	public List<String> getNoc2_big() {
		return noc2_big;
	}

	public void setNoc2_big(List<String> noc2_big) {
		this.noc2_big = noc2_big;
	}

	/**
	 * cs has its own accessor pair, separate from the numbered cs1 to cs4 accessors further down.
	 */
	public List<String> getCs() {
		return cs;
	}

	public void setCs(List<String> cs) {
		this.cs = cs;
	}

	public List<String> getOmit3() {
		return omit3;
	}

	public void setOmit3(List<String> omit3) {
		this.omit3 = omit3;
	}

	public List<String> getOmit3_big() {
		return omit3_big;
	}

	public void setOmit3_big(List<String> omit3_big) {
		this.omit3_big = omit3_big;
	}

	public List<String> getOmit3_cycle() {
		return omit3_cycle;
	}

	public void setOmit3_cycle(List<String> omit3_cycle) {
		this.omit3_cycle = omit3_cycle;
	}

	public List<String> getNoc3() {
		return noc3;
	}

	public void setNoc3(List<String> noc3) {
		this.noc3 = noc3;
	}

	public List<String> getNoc3_big() {
		return noc3_big;
	}

	public void setNoc3_big(List<String> noc3_big) {
		this.noc3_big = noc3_big;
	}

	public List<String> getOmit1() {
		return omit1;
	}

	public void setOmit1(List<String> omit1) {
		this.omit1 = omit1;
	}

	public List<String> getOmit1_big() {
		return omit1_big;
	}

	public void setOmit1_big(List<String> omit1_big) {
		this.omit1_big = omit1_big;
	}

	public List<String> getNoc1() {
		return noc1;
	}

	public void setNoc1(List<String> noc1) {
		this.noc1 = noc1;
	}

	public List<String> getNoc1_big() {
		return noc1_big;
	}

	public void setNoc1_big(List<String> noc1_big) {
		this.noc1_big = noc1_big;
	}

	public List<String> getCs1() {
		return cs1;
	}

	public void setCs1(List<String> cs1) {
		this.cs1 = cs1;
	}

	public List<String> getCs2() {
		return cs2;
	}

	public void setCs2(List<String> cs2) {
		this.cs2 = cs2;
	}

	public List<String> getCs3() {
		return cs3;
	}

	public void setCs3(List<String> cs3) {
		this.cs3 = cs3;
	}

	public List<String> getNoc2() {
		return noc2;
	}

	public void setNoc2(List<String> noc2) {
		this.noc2 = noc2;
	}

	public List<String> getCs4() {
		return cs4;
	}

	public void setCs4(List<String> cs4) {
		this.cs4 = cs4;
	}

	public List<String> getRwl() {
		return rwl;
	}

	public void setRwl(List<String> rwl) {
		this.rwl = rwl;
	}

	public List<String> getOmit6() {
		return omit6;
	}

	public void setOmit6(List<String> omit6) {
		this.omit6 = omit6;
	}

	public List<String> getOmit6_big() {
		return omit6_big;
	}

	public void setOmit6_big(List<String> omit6_big) {
		this.omit6_big = omit6_big;
	}

	public List<String> getOmit6_cycle() {
		return omit6_cycle;
	}

	public void setOmit6_cycle(List<String> omit6_cycle) {
		this.omit6_cycle = omit6_cycle;
	}

	public List<String> getOmit5() {
		return omit5;
	}

	public void setOmit5(List<String> omit5) {
		this.omit5 = omit5;
	}

	public List<String> getOmit5_big() {
		return omit5_big;
	}

	public void setOmit5_big(List<String> omit5_big) {
		this.omit5_big = omit5_big;
	}

	public List<String> getOmit5_cycle() {
		return omit5_cycle;
	}

	public void setOmit5_cycle(List<String> omit5_cycle) {
		this.omit5_cycle = omit5_cycle;
	}

}
