/*
 * Page of candidates plus the total count across all pages.
 */
package com.welnonix.android.rcbox.bean;

import java.util.ArrayList;

public class CandidateListBean extends BaseHttpResultBean {

	public int totalCount;
	public ArrayList<CandidateBean> recordList;
}
