/*
 * Groups identifying values around a lotid. Three constructors each fill a different subset of
 * fields, and setters cover the rest; unset strings stay null and index stays 0. getLotid is the
 * only accessor with logic.
 */
package net.taltaria.ks.model;

import java.io.Serializable;

import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.StringUtils;

public class KSType implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 彩种id */
	private String lotid;
	/** 1-不限版 ，2-乐彩版 */
	private String bandanName;

	/** 版本id 如3D、判官、缺一 */
	private String bandanId;
	/** 彩种名字 */
	private String lotname;
	/** 投注线 */
	private String day;
	/** 推荐期数 */
	private String isjh;
	/** 开盘期数 */
	private int index;
	/** 条注开号方式 */
	private String lottype;
	/** 600% | 960% 回报率 */
	private String kpi;
	private String aid;
	private String uid;

	/**
	 * Sets only lotid, day and lottype; index stays 0 and aid, uid and the other strings stay
	 * null.
	 */
	public KSType(String lotid, String day, String lottype) {
		this.lotid = lotid;
		this.day = day;
		this.lottype = lottype;
	}

	/**
	 * Sets only index and lotid, so lottype is null and isArcs returns false until setLottype
	 * runs.
	 */
	public KSType(int index, String lotid) {
		this.index = index;
		this.lotid = lotid;
	}

	public String getBandanId() {
		return bandanId;
	}

	public void setBandanId(String bandanId) {
		this.bandanId = bandanId;
	}

	public String getBandanName() {
		return bandanName;
	}

	public void setBandanName(String bandanName) {
		this.bandanName = bandanName;
	}

	/**
	 * When StringUtils.isEmpty reports lotid empty, passes lotname to
	 * LotteryNumberUtils.getLebiLotnameByLotid and returns that result. The result is not stored
	 * in lotid, so the lookup runs again on every call.
	 */
	public String getLotid() {
		if (StringUtils.isEmpty(lotid)) {
			return LotteryNumberUtils.getLebiLotnameByLotid(lotname);
		}
		return lotid;
	}

	public void setLotid(String lotid) {
		this.lotid = lotid;
	}

	public String getLotname() {
		return lotname;
	}

	public void setLotname(String lotname) {
		this.lotname = lotname;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getLottype() {
		return lottype;
	}

	public void setLottype(String lottype) {
		this.lottype = lottype;
	}

	public String getKpi() {
		return kpi;
	}

	public void setKpi(String kpi) {
		this.kpi = kpi;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	// 第二个参数不使用
	public KSType(String lotid, String day, String aid, String lottype) {
		// day is not assigned, so getDay returns null after this constructor until setDay is
		// called.
		this.lotid = lotid;
		this.aid = aid;
		this.lottype = lottype;
	}

	/**
	 * Compares with the literal first, so a null lottype gives false rather than an exception.
	 */
	public boolean isArcs() {

		if ("arcs".equals(lottype)) {
			return true;
		} else {
			return false;
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getIsjh() {
		return isjh;
	}

	public void setIsjh(String isjh) {
		this.isjh = isjh;
	}

}
