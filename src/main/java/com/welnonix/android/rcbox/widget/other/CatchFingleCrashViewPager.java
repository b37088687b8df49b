/*
 * A ViewPager whose two touch callbacks run the standard ViewPager handling inside try/catch, so
 * an exception thrown there is swallowed and the event is reported as not handled.
 */
package com.welnonix.android.rcbox.widget.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决部分手机 手指同时接触屏幕 会崩溃的问题
 */
public class CatchFingleCrashViewPager extends ViewPager {
    public CatchFingleCrashViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchFingleCrashViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the parent call throws, result stays false, so the event is not intercepted and keeps
        // going to the child views.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Same as above: on an exception this returns false, telling the parent that this pager
        // did not consume the event.
        boolean result = false;
        try {
            result =super.onTouchEvent(ev);
        } catch (Exception e) {

        }
        return result;
    }
}
