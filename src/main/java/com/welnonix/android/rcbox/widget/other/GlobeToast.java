/*
 * Wraps one reusable Toast that shows a custom inflated layout near the bottom of the screen. Each
 * show call puts new text into the shared TextView and shows the same Toast again with short
 * duration.
 */
package com.welnonix.android.rcbox.widget.other;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.utils.ScreenUtil;

/**
 * Toast
 */
public class GlobeToast {
	private Toast mToast;
	private TextView tv;

	public GlobeToast(Context mContext) {
		View v= LayoutInflater.from(mContext).inflate(R.layout.zz_toast_layout,null);
		tv = (TextView) v.findViewById(R.id.tv);
	    mToast =new Toast(mContext);
		// The offset is 100dp converted to pixels, so the toast sits 100dp above the bottom edge
		// on any screen density.
		mToast.setGravity(Gravity.BOTTOM, 0, ScreenUtil.dip2px(100.0F));
		mToast.setView(v);
	}


    /**
     * 弹出Toast
     * @param resId
     */
    public void show(int resId){
    	// resId is a string resource ID. Because the TextView is shared, calling show again while
    	// the toast is visible changes the text it shows.
    	tv.setText(resId);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
    }

	public void show(String msg){
		tv.setText(msg);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

}
