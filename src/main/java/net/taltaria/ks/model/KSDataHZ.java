/*
 * Bean holding the omit4 lists and a themisperiod list, with plain accessors that store and return
 * the same reference.
 */
package net.taltaria.ks.model;

import java.util.List;

public class KSDataHZ extends KSDataBase {
	private List<String> omit4, omit4_big, omit4_cycle;
	/**
	 * themisperiod is a List here, unlike the String field of the same name in KSData and
	 * KSDataXT.
	 */
	private List<String> themisperiod;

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

	public List<String> getThemisperiod() {
		return themisperiod;
	}

	public void setThemisperiod(List<String> themisperiod) {
		this.themisperiod = themisperiod;
	}
	
}
