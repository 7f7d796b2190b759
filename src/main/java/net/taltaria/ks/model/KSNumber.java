/*
 * Bean under KSBase with an issue, an opentime, a winnum list of strings, and several time values
 * kept as strings and as longs. The accessors store and return each value unchanged.
 */
package net.taltaria.ks.model;

import java.util.List;

public class KSNumber extends KSBase {
	private String issue;
	private String opentime;
	private List<String> winnum;
	/**
	 * endtime (String) and endTime (long) are separate fields reached through getEndtime and
	 * getEndTime; setting one leaves the other unchanged.
	 */
	private String endtime;
	private String miao;
	private long   endTime;
	
	private long otime;
	private long time;



	/**
	 * 彩种当前期号
	 */
	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public List<String> getWinnum() {
		return winnum;
	}

	public void setWinnum(List<String> winnum) {
		this.winnum = winnum;
	}


	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMiao() {
		return miao;
	}

	public void setMiao(String miao) {
		this.miao = miao;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getOtime() {
		return otime;
	}

	public void setOtime(long otime) {
		this.otime = otime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
