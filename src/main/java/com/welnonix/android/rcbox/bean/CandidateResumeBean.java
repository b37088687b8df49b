/*
 * Identifies an uploaded resume file by id and file name.
 */
package com.welnonix.android.rcbox.bean;

public class CandidateResumeBean {
	
	public long resumeId;
	public String fileName;
}
