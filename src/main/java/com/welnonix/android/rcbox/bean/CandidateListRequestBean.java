/*
 * Reply wrapping one page of the candidate list.
 */
package com.welnonix.android.rcbox.bean;

public class CandidateListRequestBean extends BaseHttpResultBean{
	
	public CandidateListBean data;
}
