/*
 * Holds the five string values of an update offer, each with a plain getter and setter pair.
 * Values are stored exactly as given, so the version code and the force flag stay strings, and any
 * parsing or comparison happens in the code that reads them.
 */
package net.taltaria.lottery.modules;

/**
 * What DownloadManager needs to offer an update: version code, "1" when forced, the name shown
 * ("(old-->new)"), the description and the APK address.
 */
public class SoftwareUpdate {
	private String android_version;
	/**
	 * Kept as text; nothing here converts it or checks it against "1".
	 */
	private String android_force;
	private String android_softname;
	private String android_updata_description;
	private String android_download_url;

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public String getAndroid_force() {
		return android_force;
	}

	public void setAndroid_force(String android_force) {
		this.android_force = android_force;
	}

	public String getAndroid_softname() {
		return android_softname;
	}

	public void setAndroid_softname(String android_softname) {
		this.android_softname = android_softname;
	}

	public String getAndroid_updata_description() {
		return android_updata_description;
	}

	public void setAndroid_updata_description(String android_updata_description) {
		this.android_updata_description = android_updata_description;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}

}
