package net.taltaria.lottery.utils.download;

/** An available update: where to download it and what it changes. */
public class ApkInfo {

	private String downloadUrl;
	private String apkLog;
	private boolean force;

	public ApkInfo(String downloadUrl, String apkLog) {
		this.downloadUrl = downloadUrl;
		this.apkLog = apkLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getApkLog() {
		return apkLog;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
