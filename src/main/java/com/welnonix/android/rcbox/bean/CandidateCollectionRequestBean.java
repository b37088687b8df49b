/*
 * Reply whose payload is a single long value.
 */
package com.welnonix.android.rcbox.bean;

public class CandidateCollectionRequestBean extends BaseHttpResultBean{

	public long data;
}
