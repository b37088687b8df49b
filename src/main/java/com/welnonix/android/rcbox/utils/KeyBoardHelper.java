/*
 * Detects the soft keyboard by checking each global layout of the activity's decor view and
 * comparing the visible window frame with the root view height. The listener hears only changes,
 * starting from an assumed closed state.
 */
package com.welnonix.android.rcbox.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起的监听：根据窗口可见区域的高度判断
 */
public class KeyBoardHelper {

    /**
     * 监听页面软键盘的弹出与收起，状态变化时回调一次
     */
    public static void addKeyBoardOpenOrClosedListener(Activity activity, final IKeyBoardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean isKeyBoardOpen;
            private final Rect visibleRect = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleRect);
                // The root view height is the whole window, e.g. 1920 px gives a 480 px threshold;
                // a keyboard covering 800 px leaves visibleRect.bottom at 1120, and since 800 >
                // 480 it reads as open.
                int windowHeight = decorView.getRootView().getHeight();
                // 被遮住的高度超过窗口的四分之一时认为软键盘弹出（导航栏的高度远小于这个值）
                boolean isOpen = windowHeight - visibleRect.bottom > windowHeight / 4;
                if (isOpen != isKeyBoardOpen) {
                    isKeyBoardOpen = isOpen;
                    if (isOpen) {
                        listener.onKeyBoardOpen();
                    } else {
                        listener.onKeyBoardClosed();
                    }
                }
            }
        });
    }

    public interface IKeyBoardListener {
        void onKeyBoardOpen();

        void onKeyBoardClosed();
    }
}
