/*
 * Login payload: the account, a session token, a cid and the candidate count.
 */
package com.welnonix.android.rcbox.bean;

public class LoginBean {
	
	public UserInfoData account;
	public String token;
	public String cid;
	public int candidateCount;
}
