package net.taltaria.ks.model;

/**
 * Latest version of the app, read with fastjson: version is the version code, force "1" makes the
 * update compulsory.
 */
public class SoftwareVersion {
	private String status;
	private String version;
	private String force;
	private String description;
	private String downloadurl;

	/**
	 * True when status is a number above 0, as the KS replies use it.
	 */
	public boolean isSuccess() {
		try {
			return Integer.parseInt(status) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

}
