/*
 * Wraps MobclickAgent analytics calls: one-time setup, page start and end tracking tied to the
 * screen lifecycle, and custom events reported by id.
 */
package com.welnonix.android.rcbox.bean;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 对于umeng统计的封装，处理友盟统计参数的一些设置
 */
public class UMAgentBean {

	
	/**
	 * 初始化友盟统计配置信息
	 * @param context
	 */
	public static void initScenarioType(Context context) {
		// Automatic activity duration tracking is turned off, so pages are reported only through
		// the names passed to onResume and onPause.
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false); //分析SDK调试开关
	
	}
	
	/**
	 * Call this in pair with onPause, using the same pageName. An empty or null name throws
	 * IllegalArgumentException before anything is reported.
	 */
	public static void onResume(Context context, String pageName) {
		if (!TextUtils.isEmpty(pageName)) {
			MobclickAgent.onPageStart(pageName);
			MobclickAgent.onResume(context);
		} else {
			throw new IllegalArgumentException("用于统计的页面标题不能为空");
		}
	
	}
	
	public static void onPause(Context context, String pageName) {
		if (!TextUtils.isEmpty(pageName)) {
			MobclickAgent.onPageEnd(pageName);
			MobclickAgent.onPause(context);
		} else {
			throw new IllegalArgumentException("用于统计的页面标题不能为空");
		}
	}
	
	/**
	 * Only eventId is passed on to MobclickAgent.
	 */
	public static void onEvent(Context context, String eventId, String enentTag) {
		MobclickAgent.onEvent(context, eventId);
	}
	
	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}
}
