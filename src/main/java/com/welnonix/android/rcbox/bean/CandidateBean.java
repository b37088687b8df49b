/*
 * Holds one candidate record, both as parsed from server replies and as edited on the create or
 * edit form. initForCreateNewCandidate either seeds the form defaults or copies an existing
 * record. checkMsgDifferentFromOld compares the edited state against those defaults or that copy
 * to decide whether saving is needed. makeCreateOrUpdateNewCandidateParams turns the state into
 * request parameters and leaves out unset values. umAgent reports each unfilled field as an
 * analytics event. Throughout, gender "0", degree 0, city 0 and yearExpr -1 serve as the
 * not-filled markers.
 */
package com.welnonix.android.rcbox.bean;

import android.content.Context;
import android.text.TextUtils;

import com.welnonix.android.rcbox.config.Const;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("serial")
public class CandidateBean implements Serializable{
	
	public static final int CHANGED_TYPE_NOMAL = 0;
	public static final int CHANGED_TYPE_REMARK = 1;
	public static final int CHANGED_TYPE_COLLECTION = 2;

	public long candidateId;
	public String realName;
	public String candidateSn;
	public String mobile;
	public long updateTime;
	public String email;
	public String title;//当前职位名称
	public int degree;	//学历
	public String cityName;
	public String company;//当前企业
	public String gender;// 性别
	/**
	 * -1 means not filled; 0 is a real value and is sent to the server.
	 */
	public int yearExpr;// 工作年限
	public String remark;
	public long resumeId;
	public String source;//简历来源
	public int city;//城市
	public int type;
	public int beCollect;
	public long resumeSize;//简历文件大小
	public String resumeUrl;
	public String resumeName;
	public String des;
	/**
	 * Nested records of the same type; initForCreateNewCandidate shares this list by reference
	 * instead of cloning it.
	 */
	public ArrayList<CandidateBean> histories;
	public String historyId;
	public String major;

	//初始化一个新建后的另一个候选人的信息,便于再次创建
	public void initForCreateNewCandidate(CandidateBean bean) {
		if (bean == null) {
			this.gender = "0";
			this.degree = 0;
			this.city = 0;
			this.yearExpr = -1;
		} else {
			this.candidateId = bean.candidateId;
			this.resumeSize = bean.resumeSize;
			this.resumeId = bean.resumeId;
			
			this.realName = bean.realName;
			this.candidateSn = bean.candidateSn;
			this.mobile = bean.mobile;
			this.updateTime = bean.updateTime;
			this.email = bean.email;
			
			this.title = bean.title;//当前职位名称
			this.cityName = bean.cityName;
			this.company = bean.company;
			this.major = bean.major;
			this.source = bean.source;
			this.gender = bean.gender;// 性别
			this.remark = bean.remark;
			this.yearExpr = bean.yearExpr;// 工作年限
			this.city = bean.city;//城市
			this.degree = bean.degree;	//学历
			this.beCollect = bean.beCollect;
			this.type = bean.type;
			this.des = bean.des;
			this.resumeUrl = bean.resumeUrl;
			this.resumeName = bean.resumeName;
			
			this.histories = bean.histories;
		}
	}
	
	//用户创建或更新该候选人
	public HashMap<String, String> makeCreateOrUpdateNewCandidateParams() {
		// realName, mobile and gender are always put, even as null values; the other keys appear
		// only when set.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("realName", this.realName);
		param.put("mobile", this.mobile);
		param.put("gender", this.gender);
		if (this.city > 0) {
			param.put("city", String.valueOf(this.city));
		}
		if (this.degree > 0) {
			param.put("degree", String.valueOf(this.degree));
		}
		// A yearExpr of 0 passes and is sent as "0"; only -1 is left out.
		if (this.yearExpr > -1) {
			param.put("yearExpr", String.valueOf(this.yearExpr));
		}
		if (title != null && title.length() > 0) {
			param.put("title", title);
		}
		if (company != null && company.length() > 0) {
			param.put("company", company);
		}
		// Unlike title, company and email, remark is sent even when empty, so an empty string does
		// reach the server.
		if (remark != null) {
			param.put("remark", this.remark);
		}
		if (email != null && email.length() > 0) {
			param.put("email", this.email);
		}
		
		return param;
	}
	
	//检查当前这个候选人和旧数据是否有不同需要保存
	public boolean checkMsgDifferentFromOld(CandidateBean bean) {
		// With no old record, any field that differs from the defaults set by
		// initForCreateNewCandidate(null) counts as a change. For example, gender "1" alone
		// returns true.
		if (bean == null) {
			if(!TextUtils.isEmpty(this.realName)
				|| !TextUtils.isEmpty(this.mobile)
				|| !TextUtils.isEmpty(this.company)
				|| !TextUtils.isEmpty(this.title)
				|| !TextUtils.isEmpty(this.remark)
				|| !"0".equals(this.gender)
				|| !TextUtils.isEmpty(this.email)
				|| this.city > 0
				|| this.degree != 0
				|| this.yearExpr > -1) {
				return true;
			}
		} else {
			// Numbers are compared exactly, but a text field counts only when the new value is
			// non-empty and differs. So clearing remark from "a" to "" returns false.
			if (this.degree != bean.degree
					|| this.city != bean.city
					|| this.yearExpr != bean.yearExpr
					|| (this.realName != null && this.realName.length() > 0 && !this.realName.equals(bean.realName))
					|| (this.mobile != null && this.mobile.length() > 0 && !this.mobile.equals(bean.mobile))
					|| (this.company != null && this.company.length() > 0 && !this.company.equals(bean.company))
					|| (this.title != null && this.title.length() > 0 && !this.title.equals(bean.title))
					|| (this.remark != null && this.remark.length() > 0 && !this.remark.equals(bean.remark))
					|| (this.email != null && this.email.length() > 0 && !this.email.equals(bean.email))
					|| (this.gender != null && this.gender.length() > 0 && !this.gender.equals(bean.gender))
				) {
				return true;
			}
		}
		
		return false;
	}

	//统计未填写的候选人字段
	public void umAgent(Context context) {
		// Each check fires its own event, so a form with all eight fields empty sends eight
		// events.
		if (TextUtils.isEmpty(gender)) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_SEX);
		}
		if (yearExpr == -1) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_WORKTIME);
		}
		if (city == 0) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_CITY);
		}
		if (degree == 0) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_EDUCATION);
		}
		if (TextUtils.isEmpty(company)) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_COMPANY);
		}
		if (TextUtils.isEmpty(title)) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_CURRENTPOSITION);
		}
		if (TextUtils.isEmpty(email)) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_EMAIL);
		}
		if (TextUtils.isEmpty(remark)) {
			UMAgentBean.onEvent(context, Const.UMAgentId.NEW_CANDIDATE_AGENT_CHECK_EMPTY_BRIDFREMARK);
		}
	}
}
