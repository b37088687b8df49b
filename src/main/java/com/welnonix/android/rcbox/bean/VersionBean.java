/*
 * Release info: version number, description, file size and download address.
 */
package com.welnonix.android.rcbox.bean;

public class VersionBean {
	public int versionNo;
	public String description;
	public long fileSize;
	public String downloadUrl;
}
