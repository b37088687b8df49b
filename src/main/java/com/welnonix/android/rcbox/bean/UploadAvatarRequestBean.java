/*
 * Reply wrapping the result of an avatar upload.
 */
package com.welnonix.android.rcbox.bean;

public class UploadAvatarRequestBean extends BaseHttpResultBean {
	public UploadAvatarBean data;
}
