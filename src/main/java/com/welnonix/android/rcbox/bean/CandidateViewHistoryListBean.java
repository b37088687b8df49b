/*
 * Reply carrying a list of candidate view history entries.
 */
package com.welnonix.android.rcbox.bean;

import java.util.ArrayList;

public class CandidateViewHistoryListBean extends BaseHttpResultBean {

	public ArrayList<CandidateBean> data;
}
