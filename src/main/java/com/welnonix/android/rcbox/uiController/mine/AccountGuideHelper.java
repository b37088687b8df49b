/*
 * Lays a two-step guide overlay over the activity's decor view and places its images at the screen
 * positions of the real avatar and nickname edit icon. The constructor builds and shows it at
 * once, so the target views must already be laid out. A tap on the overlay moves from the avatar
 * step to the nickname step; tapping the dismiss view removes the overlay and saves the preference
 * flag that AccountActivity checks before creating it.
 */
package com.welnonix.android.rcbox.uiController.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.utils.LoadImageUtil;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;

/*引导页*/
public class AccountGuideHelper implements View.OnClickListener {
	private Context context;
	private FrameLayout decorView;
	private View mRootView;
	private View view_avatar;
	private View view_edit_nickname;
	private View avatar_guide;
	private View nickname_guide;
	private View view_clear_guide;
	private View avatar_des;
	private View nickname_des;
	
	/**
	 * One buffer serves both lookups; after the nickname lookup it holds that icon's position,
	 * which the text offset below reads.
	 */
	private int[] location = new int[2];
	public AccountGuideHelper(Context context, FrameLayout decorView, View view_avatar, View view_edit_nickname){
		this.context = context;
		this.view_avatar = view_avatar;
		this.view_edit_nickname = view_edit_nickname;
		this.decorView = decorView;
		startGuide();
	}

	private void startGuide() {
		mRootView = LayoutInflater.from(context).inflate(R.layout.guide_layout_account, null);
		decorView.addView(mRootView);
		// Taps anywhere on the overlay reach onClick, which advances the steps.
		mRootView.setOnClickListener(this);
		avatar_guide = mRootView.findViewById(R.id.iv_avatar_guide);
		nickname_guide = mRootView.findViewById(R.id.iv_nickname_icon);
		avatar_des = mRootView.findViewById(R.id.iv_image_avatar_des);
		nickname_des = mRootView.findViewById(R.id.iv_image_nickname_des);
		view_clear_guide = mRootView.findViewById(R.id.tv_know_it);
		view_clear_guide.setOnClickListener(this);
		
		//引导图标的位置
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) avatar_guide.getLayoutParams();
		view_avatar.getLocationOnScreen(location);
		// Only the top margin follows the avatar, using its screen y as the offset inside the
		// full-window decor view.
		lp.topMargin = location[1];
		avatar_guide.setLayoutParams(lp);
		
		if(!TextUtils.isEmpty(RCBoxApplication.getApplication().getUserInfoData().avatar)){
			LoadImageUtil.loadWebImage(RCBoxApplication.getApplication().getUserInfoData().avatar, (ImageView)avatar_guide, LoadImageUtil.avatarDefaultOptions);
		}
		
		//昵称编辑图标的位置
		ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) nickname_guide.getLayoutParams();
		view_edit_nickname.getLocationOnScreen(location);
		lp1.topMargin = location[1];
		lp1.leftMargin = location[0];
		nickname_guide.setLayoutParams(lp1);
		
		//引导文字的位置
		ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) nickname_des.getLayoutParams();
		// Places the nickname text 80 dp, converted to pixels, left of the edit icon's x.
		lp2.leftMargin = location[0] - ScreenUtil.dip2px(80);
		nickname_des.setLayoutParams(lp2);
	}

	@Override
	public void onClick(View v) {
		//点击消除引导页
		if(v.getId() == R.id.tv_know_it){
			decorView.removeView(mRootView);
			SharedPreferencesUtil.getInstance().saveBoolean(Const.IS_ACCOUNT_GUIDE_HAS_SHOWN, true);
		}else{
			//点击整个屏幕进行下一步引导
			if(nickname_guide.getVisibility() == View.VISIBLE){
				return;
			}
			avatar_guide.setVisibility(View.GONE);
			avatar_des.setVisibility(View.GONE);
			
			nickname_guide.setVisibility(View.VISIBLE);
			nickname_des.setVisibility(View.VISIBLE);
			
			view_clear_guide.setVisibility(View.VISIBLE);
		}
	}

}
