/*
 * Reply carrying refreshed account details.
 */
package com.welnonix.android.rcbox.bean;

public class RefreshUserRequestBean extends BaseHttpResultBean {

	public UserInfoData data;
}
