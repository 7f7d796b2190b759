package net.taltaria.lottery.modules.lotterynumber.model;

import java.io.Serializable;

/**
 * A draw of a lottery, read with Gson (lists and detail) and passed in the "lotteryNumber" extra:
 * issue, date (riqi), numbers (kjnum, " " between balls, "," before the back ones), for 3D the
 * 试机号 (sjh) and 单选 (sandan), sales (xs or touzhu), prizes of the first tiers (j1-j3) with their
 * winners (z1-z7), the pool (jiangchi), the issues before and after. highFrequency marks the
 * lotteries drawn many times a day. status "-1" with message means no such draw. sjhIssue and sjnum
 * are filled in by the lists from the "sjh" row.
 */
public class LotteryNumber implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lotid;
	private String lotteryName;
	private String issue;
	private String riqi;
	private String kjnum;
	private String sandan;
	private String sjh;
	private String kjih;
	private String xs;
	private String touzhu;
	private String status;
	private String message;
	private String j1;
	private String j2;
	private String j3;
	private String z1;
	private String z2;
	private String z3;
	private String z4;
	private String z5;
	private String z6;
	private String z7;
	private String buchong;
	private String lastIssue;
	private String nextIssue;
	private String jiangchi;
	private String sjhIssue;
	private String sjnum;
	private boolean highFrequency;

	public String getLotid() {
		return lotid;
	}

	public void setLotid(String lotid) {
		this.lotid = lotid;
	}

	public String getLotteryName() {
		return lotteryName;
	}

	public String getIssue() {
		return issue;
	}

	public String getRiqi() {
		return riqi;
	}

	public String getKjnum() {
		return kjnum;
	}

	public String getSandan() {
		return sandan;
	}

	public String getSjh() {
		return sjh;
	}

	public String getKjih() {
		return kjih;
	}

	public String getXs() {
		return xs;
	}

	public void setXs(String xs) {
		this.xs = xs;
	}

	public String getTouzhu() {
		return touzhu;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getJ1() {
		return j1;
	}

	public String getJ2() {
		return j2;
	}

	public String getJ3() {
		return j3;
	}

	public String getZ1() {
		return z1;
	}

	public String getZ2() {
		return z2;
	}

	public String getZ3() {
		return z3;
	}

	public String getZ4() {
		return z4;
	}

	public String getZ5() {
		return z5;
	}

	public String getZ6() {
		return z6;
	}

	public String getZ7() {
		return z7;
	}

	public String getBuchong() {
		return buchong;
	}

	public String getLastIssue() {
		return lastIssue;
	}

	public String getNextIssue() {
		return nextIssue;
	}

	public String getJiangchi() {
		return jiangchi;
	}

	public void setJiangchi(String jiangchi) {
		this.jiangchi = jiangchi;
	}

	public String getSjhIssue() {
		return sjhIssue;
	}

	public void setSjhIssue(String sjhIssue) {
		this.sjhIssue = sjhIssue;
	}

	public String getSjnum() {
		return sjnum;
	}

	public void setSjnum(String sjnum) {
		this.sjnum = sjnum;
	}

	public boolean isHighFrequency() {
		return highFrequency;
	}

}
