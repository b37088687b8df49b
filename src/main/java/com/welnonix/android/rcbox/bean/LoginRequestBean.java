/*
 * Reply wrapping the login payload.
 */
package com.welnonix.android.rcbox.bean;

public class LoginRequestBean extends BaseHttpResultBean {

	public LoginBean data;
}
