/*
 * Base page that fixes the onCreate order for subclasses: it sets the layout from getLayoutId,
 * reads the intent extras, optionally lets the content extend under a translucent status bar, runs
 * the subclass setup, and then registers the page with the application list; onDestroy closes the
 * progress dialog and unregisters. It also reports resume and pause with the page title for
 * statistics, keeps one reusable progress dialog, hides the keyboard on touches outside a focused
 * EditText, and forwards permission results to PermissionsManager.
 */
package com.welnonix.android.rcbox.uiController.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.permission.PermissionsManager;

/**
 * 所有页面的基类：统一布局加载、参数读取、状态栏处理、页面统计、进度框与软键盘的处理
 */
public abstract class BaseActivity extends Activity {

    protected RCBoxApplication mApplication;
    protected Resources mResources;

    /**
     * onResume 与 onPause 之间为 true，即页面正显示在屏幕上
     */
    private boolean isShowOnScreen;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (RCBoxApplication) getApplication();
        mResources = getResources();
        setContentView(getLayoutId());
        initDeliveredParameter(getIntent());
        // 自定义状态栏背景：4.4 以上让内容延伸到状态栏下面，由子类自行让出状态栏的高度
        if (!isUseDefaultStatusBarBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Called before initWhenCallOnCreate, so the subclass adjusts its layout before its
            // own setup runs; if the status_bar_height resource is missing, the height passed is
            // 0.
            changedSelfDefineUIToFitSDKReachKITKAT(getStatusBarHeight());
        }
        initWhenCallOnCreate();
        // Registration comes last, so a page whose setup throws is never added to the list.
        mApplication.addToActivityList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowOnScreen = true;
        UMAgentBean.onResume(this, getPageTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowOnScreen = false;
        UMAgentBean.onPause(this, getPageTitle());
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window, which
        // Android reports as a leaked window.
        dismissProgress();
        mApplication.removeFromActivityList(this);
        super.onDestroy();
    }

    /**
     * 页面是否正显示在屏幕上（onResume 之后、onPause 之前）
     */
    public boolean isShowOnScreen() {
        return isShowOnScreen;
    }

    /**
     * 显示进度框
     *
     * @param cancelable 是否可以通过返回键取消
     * @param msg        提示文字，为空时显示默认的“加载中”
     */
    public void showProgress(boolean cancelable, String msg) {
        // Showing a dialog on a finishing page can fail with a window token error, so the call is
        // ignored instead.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused; a call while it is showing only updates the
        // cancelable flag and the message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(TextUtils.isEmpty(msg) ? mResources.getString(R.string.infra_progress_loading) : msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 关闭进度框
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView == null) {
            // Falling back to the decor view lets the keyboard close even when nothing has focus;
            // the token check skips views not attached to a window.
            focusView = getWindow().getDecorView();
        }
        if (imm != null && focusView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideInputMethodAutoWhenTouchWindow()) {
            View focusView = getCurrentFocus();
            // Only ACTION_DOWN triggers this, and touches inside the focused field keep the
            // keyboard open; the event is still dispatched normally afterwards.
            if (focusView instanceof EditText && !isTouchInView(focusView, ev)) {
                hideSoftInput();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInView(View view, MotionEvent ev) {
        int[] location = new int[2];
        // Touch coordinates and getLocationInWindow share window coordinates here; for example, a
        // field at (40, 300) sized 600 by 120 contains a touch at (100, 350) but not one at (100,
        // 430).
        view.getLocationInWindow(location);
        float x = ev.getX();
        float y = ev.getY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * 动态权限的申请结果交给 PermissionsManager 分发
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private int getStatusBarHeight() {
        int height = 0;
        // Looks up the framework's public dimen by name; an unknown name gives id 0, so the height
        // stays 0.
        int resourceId = mResources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = mResources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 是否使用系统默认的状态栏背景，返回 false 时会回调 changedSelfDefineUIToFitSDKReachKITKAT
     */
    protected boolean isUseDefaultStatusBarBackground() {
        return true;
    }

    /**
     * 触摸输入框以外的区域时是否自动隐藏软键盘
     */
    protected boolean isHideInputMethodAutoWhenTouchWindow() {
        return true;
    }

    /**
     * 布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 读取启动页面时传入的参数，在 setContentView 之后、initWhenCallOnCreate 之前调用
     */
    protected abstract void initDeliveredParameter(Intent intent);

    /**
     * 初始化页面，在 onCreate 中调用
     */
    protected abstract void initWhenCallOnCreate();

    /**
     * 不使用默认状态栏背景时（4.4 及以上），内容延伸到状态栏下方，子类据此调整布局
     *
     * @param statusBarHeight 状态栏高度（像素）
     */
    protected abstract void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight);

    /**
     * 用于友盟页面统计的页面标题，不能为空
     */
    public abstract String getPageTitle();
}
