/*
 * Holds a list of KSExpertItem under KSBase through a plain getter and setter.
 */
package net.taltaria.ks.model;

import java.util.List;

public class KSExpert extends KSBase {
	private List<KSExpertItem> data;

	public List<KSExpertItem> getData() {
		return data;
	}

	public void setData(List<KSExpertItem> data) {
		this.data = data;
	}

}
