package net.taltaria.lottery.modules.lotterynumber.model;

import java.util.List;

/**
 * A 胜负彩 issue, read with Gson: issue, draw date ("yyyy-MM-dd..."), result string, prizes and its
 * fourteen matches.
 */
public class LotteryNumberSFC {
	private String issue;
	private String kjdate;
	private String winnum;
	private LotteryNumberSFCLevel levelinfo;
	private List<LotteryNumberJC> vslist;

	public String getIssue() {
		return issue;
	}

	public String getKjdate() {
		return kjdate;
	}

	public String getWinnum() {
		return winnum;
	}

	public LotteryNumberSFCLevel getLevelinfo() {
		return levelinfo;
	}

	public List<LotteryNumberJC> getVslist() {
		return vslist;
	}

}
