/*
 * Reply whose payload is the resume content as one string.
 */
package com.welnonix.android.rcbox.bean;

public class ResumeTextRequestBean extends BaseHttpResultBean{

	public String data;
}
