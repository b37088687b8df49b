/*
 * Result of an avatar upload: the avatar value and an id.
 */
package com.welnonix.android.rcbox.bean;

public class UploadAvatarBean {
	public String avatar;
	public long id;
}
