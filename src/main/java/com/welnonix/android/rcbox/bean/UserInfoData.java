/*
 * Account profile fields, shared by the login reply and the user refresh reply.
 */
package com.welnonix.android.rcbox.bean;

public class UserInfoData {
	
	public long id;
	public String gender;
	public String userName;
	public String trueName;
	public String mobile;
	public String email;
	public String city;
	public String nickName;
	public int candidateCount;
	public String avatar;
}
