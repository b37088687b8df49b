/*
 * Reply carrying the id and name of an uploaded resume.
 */
package com.welnonix.android.rcbox.bean;

public class CandidateResumeRequestBean extends BaseHttpResultBean{
	
	public CandidateResumeBean data;
}
