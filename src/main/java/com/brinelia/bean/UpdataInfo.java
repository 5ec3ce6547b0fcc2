/*
 * Carries the four values of one update description: version, download URL, description text and
 * the confirm flag.
 */
package com.brinelia.bean;

/**
 * App update info read from the server's update.xml.
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;
	/**
	 * Kept as text, not as a boolean, so callers compare it as a string.
	 */
	private String isConfirm;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsConfirm() {
		return isConfirm;
	}

	public void setIsConfirm(String isConfirm) {
		this.isConfirm = isConfirm;
	}
}
