/*
 * Bean under KSBase with six values, all kept as strings. Values that look numeric are never
 * parsed here, so any arithmetic on them must convert them first.
 */
package net.taltaria.ks.model;

public class KSPlanDetail extends KSBase {
	private String period;
	/**
	 * multiple is a String, and nothing here checks that it holds a number.
	 */
	private String multiple;
	/**
	 * curinvest and cuminvest are independent fields; nothing here keeps the cumulative value in
	 * step with the current one.
	 */
	private String curinvest;
	private String cuminvest;
	private String probonus;
	private String profit;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public String getCurinvest() {
		return curinvest;
	}

	public void setCurinvest(String curinvest) {
		this.curinvest = curinvest;
	}

	public String getCuminvest() {
		return cuminvest;
	}

	public void setCuminvest(String cuminvest) {
		this.cuminvest = cuminvest;
	}

	public String getProbonus() {
		return probonus;
	}

	public void setProbonus(String probonus) {
		this.probonus = probonus;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}
}
