/*
 * Wraps a list of KSDataXT entries and counts the entries whose attribute strings equal fixed
 * literals. Each count walks the whole list once by index and puts the literal on the left of
 * equals, so an entry with a null attribute is simply not counted.
 */
package net.taltaria.ks.model;

import java.io.Serializable;
import java.util.List;

public class KSDataXTList implements Serializable {
	private List<KSDataXT> ksDataXTList;

	public List<KSDataXT> getKsDataXTList() {
		return ksDataXTList;
	}

	public void setKsDataXTList(List<KSDataXT> ksDataXTList) {
		this.ksDataXTList = ksDataXTList;
	}

	// 统计大的个数
	public int getCountOfDa() {
		int count = 0;
		// The list must be set first: a null list makes size() throw NullPointerException, while
		// an empty list gives 0.
		for (int i = 0; i < ksDataXTList.size(); i++) {
			if ("大".equals(ksDataXTList.get(i).getAttrs2()))
				count++;
		}
		return count;
	}

	// 统计单的个数
	public int getCountOfDan() {
		int count = 0;
		for (int i = 0; i < ksDataXTList.size(); i++) {
			if ("单".equals(ksDataXTList.get(i).getAttrs3()))
				count++;
		}
		return count;

	}

	// 统计组三和豹子出现个数
	public int getCountOfHong() {
		int count = 0;

		for (int i = 0; i < ksDataXTList.size(); i++) {
			KSDataXT ksDataXT = ksDataXTList.get(i);
			if ("组三".equals(ksDataXT.getAttrs4())
					|| "豹子".equals(ksDataXT.getAttrs4())) {
				count++;
			}
		}
		return count;

	}
}
