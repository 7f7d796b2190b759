/*
 * Holds an issue and three long time values; only etime is converted on read, while endTime and
 * serverTime are returned as stored.
 */
package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * 当前期号
 * 
 */
public class NextIssue implements Serializable {
	private static final long serialVersionUID = 1L;
	/*** 截至投注时间 单位秒 */
	private long etime, endTime;
	/** 2012101 当前期号 */
	private String issue;
	/** 服务器时间当前时间 秒单位*/
	private long serverTime;

	/**
	 * Scales seconds to milliseconds on every read: after setEtime(90), getEtime returns 90000, so
	 * passing a getEtime result back into setEtime multiplies it again.
	 */
	public long getEtime() {
		return etime * 1000;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
