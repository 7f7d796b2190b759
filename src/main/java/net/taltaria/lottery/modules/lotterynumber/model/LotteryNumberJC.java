package net.taltaria.lottery.modules.lotterynumber.model;

/**
 * A football match of the 竞彩 results (fastjson) or of a 胜负彩 issue (Gson): its number, the home
 * and visiting teams, the score and the result ("3" win, "1" draw, "0" loss).
 */
public class LotteryNumberJC {
	private String num;
	private String hteam;
	private String vteam;
	private String score;
	private String result;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getHteam() {
		return hteam;
	}

	public void setHteam(String hteam) {
		this.hteam = hteam;
	}

	public String getVteam() {
		return vteam;
	}

	public void setVteam(String vteam) {
		this.vteam = vteam;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
