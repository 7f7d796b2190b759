package net.taltaria.ks.model;

/**
 * One issue of an expert order: the predicted numbers (content), the state text ("待开奖",
 * "已中奖", "未中奖") and the drawn numbers once known.
 */
public class KSExpertDetail {
	private String issue;
	private String content;
	private String status;
	private String winnum;
	/** 本次返回的最后一条 */
	private boolean lastOne;

	public String getIssue() {
		return issue;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public String getWinnum() {
		return winnum;
	}

	public void setLastOne(boolean lastOne) {
		this.lastOne = lastOne;
	}

}
