/*
 * Reply carrying the candidate record returned after a create call.
 */
package com.welnonix.android.rcbox.bean;

public class CreateNewCandidateRequestBean extends BaseHttpResultBean{

	public CandidateBean data;
}
