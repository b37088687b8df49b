/*
 * Reply carrying one candidate's full details.
 */
package com.welnonix.android.rcbox.bean;

public class CandidateDetailBean extends BaseHttpResultBean {

	public CandidateBean data;
}
