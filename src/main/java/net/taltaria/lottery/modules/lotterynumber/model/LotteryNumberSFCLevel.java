package net.taltaria.lottery.modules.lotterynumber.model;

/**
 * Prizes of a 胜负彩 issue: first and second prize of 胜负彩, prize of 任选9.
 */
public class LotteryNumberSFCLevel {
	private String j1;
	private String j2;
	private String j3;

	public String getJ1() {
		return j1;
	}

	public String getJ2() {
		return j2;
	}

	public String getJ3() {
		return j3;
	}

}
