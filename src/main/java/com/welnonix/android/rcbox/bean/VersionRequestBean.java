/*
 * Reply wrapping the release info for a version check.
 */
package com.welnonix.android.rcbox.bean;

public class VersionRequestBean extends BaseHttpResultBean {

	public VersionBean data;
}
