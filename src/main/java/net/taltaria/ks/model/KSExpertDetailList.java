package net.taltaria.ks.model;

import java.util.List;

/**
 * One expert order with its predictions. status is a text shown as is (e.g. "已中奖").
 */
public class KSExpertDetailList {
	private String serialnumber;
	private String name;
	private String money;
	private String status;
	private List<KSExpertDetail> scheme;

	public String getSerialnumber() {
		return serialnumber;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

	public List<KSExpertDetail> getScheme() {
		return scheme;
	}

}
