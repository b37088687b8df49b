/*
 * Holds state for the whole process: a static handle to itself, the logged-in user, the default
 * HTTP headers, a map from city code to city name, the list of open activities, and a one-shot
 * slot for passing large objects between screens. onCreate sets the static handle first and sets
 * up the shared helpers. It then restores the login from stored preferences and loads the city
 * map. Authorization is built as a Basic credential and kept both in memory and in preferences.
 * Logout and the forced re-login path clear both, then send the user to the login screen.
 */
package com.welnonix.android.rcbox.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.bean.UserInfoData;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.network.http.NetWorkHelper;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.utils.AppUtils;
import com.welnonix.android.rcbox.utils.DialogUtil;
import com.welnonix.android.rcbox.utils.LoadImageUtil;
import com.welnonix.android.rcbox.utils.NotificationHelper;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;
import com.welnonix.android.rcbox.xmlParse.ParseAddressUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class RCBoxApplication extends Application {

    /**
     * Filled by addToActivityList and emptied by removeFromActivityList; logout and forced
     * re-login walk it to finish screens.
     */
    private ArrayList<BaseActivity> activityArrayList = new ArrayList<>(10);


    /**
     * Set in onCreate; it is null until the application has been created.
     */
    private static volatile RCBoxApplication mApplication;

    /**
     * 城市编码->城市名映射map
     */
    private HashMap<String, String> code_city_pairs;

    /**
     * 此次登录的用户信息对象
     */
    private UserInfoData userInfoData;

    /**
     * 缓存默认的请求头信息到内存中
     */
    private HashMap<String, String> defaultHeader;

    /**
     * A one-shot handoff slot: setBigDeliverData fills it and the first read clears it.
     */
    private Object bigDeliverData;

    public static final RCBoxApplication getApplication() {
        return mApplication;
    }

    /**
     * Stops a second re-login dialog from stacking on one that is showing; it is reset when the
     * dialog's button is pressed.
     */
    private boolean isReLoginDialogOnShown;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code run during the init calls below can already reach
        // getApplication.
        mApplication = this;
        SharedPreferencesUtil.init(this);
        URLConst.init();
        ScreenUtil.init(this);
        StorageUtil.init(this, null);
        LoadImageUtil.init(this);
        NetWorkHelper.getInstance().init(this, LogUtil.TAG);
        // Runs after SharedPreferencesUtil.init because it reads the stored login data through
        // getInstance.
        initLoginData();
//        初始化城市编码-》城市名的映射数据
        initCodeCityPairs();
        CrashHandler.init(this);
        UMAgentBean.initScenarioType(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initLoginData() {
        // When the debug flag is stored, the saved user is wiped and the flag is reset. No headers
        // are built in this run, so getDefaultHeader returns null until a login sets an
        // authorization.
        boolean isDebugMode = SharedPreferencesUtil.getInstance().getBoolean(Const.IS_DEBUG_MODE);
        if (isDebugMode) {
            SharedPreferencesUtil.getInstance().saveUserInfo(null);
            SharedPreferencesUtil.getInstance().saveBoolean(Const.IS_DEBUG_MODE, false);
        } else {
            String userInfoDataStr = SharedPreferencesUtil.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(userInfoDataStr)) {
                userInfoData = JSON.parseObject(userInfoDataStr, UserInfoData.class);
                String authorization = SharedPreferencesUtil.getInstance().getString(Const.AUTHORIZATION);
                // Re-applies the stored authorization; if none was stored, no authorization entry
                // is added.
                setDefaultHeader(authorization);
            }
//        缓存设备信息数据
            String deviceInfo = getDeviceInfo();
            LogUtil.d(deviceInfo);
            // Created here when no authorization was stored, so the agent header is present even
            // on a logged-out start.
            if (defaultHeader == null) {
                defaultHeader = new HashMap<>();
            }
            defaultHeader.put(Const.AGENT_INFO, deviceInfo);
        }
    }

    private void initCodeCityPairs() {
        ParseAddressUtil mParseAddressUtil = new ParseAddressUtil(this);
        code_city_pairs = mParseAddressUtil.getCodeCityPairs();
    }

    /**
     * Lookup uses the string form of the code. A missing map and an unknown code both give the
     * fixed placeholder, so callers never get null.
     */
    public String getCityNameByCode(String code) {
        String city_name = null;
        if (null != code_city_pairs) {
            city_name = code_city_pairs.get(code);
        }
        if (null == city_name) {
            city_name = "暂无";
        }
        return city_name;
    }

    public HashMap<String, String> getDefaultHeader() {
        return defaultHeader;
    }

    /**
     * 获取暂时保存在内存中的userInfo数据
     */
    public UserInfoData getUserInfoData() {
        // Never returns null: before login or after logout, an empty UserInfoData is created and
        // cached.
        if (userInfoData == null) {
            userInfoData = new UserInfoData();
        }
        return userInfoData;
    }

    /**
     * 保存用户信息到本地
     */
    public void saveUserData(UserInfoData userInfo) {
        // Memory and preferences are updated together; the object is stored as JSON, which
        // initLoginData parses back at the next start.
        this.userInfoData = userInfo;
//        数据缓存到本地
        SharedPreferencesUtil.getInstance().saveUserInfo(AppUtils.objectToJson(userInfoData));
    }

    public void saveCidAndTokenAuthorization(String cid, String token) {
        // If either part is null nothing changes, and any earlier authorization stays in place.
        if (cid != null && token != null) {
            // Example: cid "a" and token "b" give "a:b", which encodes to "YTpi", so the header
            // value is "Basic YTpi". NO_WRAP keeps the encoded text on one line, with no newline
            // inside the header value.
            String userInfo = cid + ":" + token;
            String authorization = null;
            try {
                byte[] authorizationEncodeBytes = Base64.encode(userInfo.getBytes(), Base64.NO_WRAP);
                authorization = "Basic " + new String(authorizationEncodeBytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            setDefaultHeader(authorization);
        }
    }

    /**
     * Builds a new header map for the login request, using the same Basic form from user name and
     * SMS code, plus the device info. It leaves the default headers untouched.
     */
    public HashMap<String, String> getLoginHeader(String userName, String smsCode) {
        String userInfo = userName + ":" + smsCode;
        String authorization = null;
        try {
            byte[] authorizationEncodeBytes = Base64.encode(userInfo.getBytes(), Base64.NO_WRAP);
            authorization = "Basic " + new String(authorizationEncodeBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(Const.AUTHORIZATION, authorization);
        headerMap.put(Const.AGENT_INFO, getDeviceInfo());
        return headerMap;
    }

    private void setDefaultHeader(String authorization) {
        LogUtil.d("authorization :" + (TextUtils.isEmpty(authorization) ? "empty" : "set"));
        // A null or empty value removes the in-memory entry but leaves the stored copy as it was;
        // a non-empty value is written to both.
        if (authorization == null || authorization.length() == 0) {
            if (defaultHeader != null && defaultHeader.containsKey(Const.AUTHORIZATION)) {
                defaultHeader.remove(Const.AUTHORIZATION);
            }
        } else {
            if (defaultHeader == null) {
                defaultHeader = new HashMap<>();
            }
            defaultHeader.put(Const.AUTHORIZATION, authorization);
            SharedPreferencesUtil.getInstance().saveString(Const.AUTHORIZATION, authorization);
        }
    }

    /**
     * 新打开的Activity存放在一个集合里，方便统一进行管理
     */
    public void addToActivityList(BaseActivity baseActivity) {
        if (baseActivity != null) {
            LogUtil.d("add to activity list : " + baseActivity.getClass().getName());
            activityArrayList.add(baseActivity);
        }
    }


    /**
     * 移除被销毁的Activity
     */
    public void removeFromActivityList(BaseActivity baseActivity) {
        if (baseActivity != null) {
            LogUtil.d("remove from activity list : " + baseActivity.getClass().getName());
            activityArrayList.remove(baseActivity);
        }
    }

    /**
     * 拼接获取设备信息
     */
    public String getDeviceInfo() {
        // Example result:
        // device=android;osVersion=13;appVersion=1.0.0;screenWidth=1080;screenHeight=2400. The app
        // version is a fixed string, and the screen size is read in pixels.
        StringBuilder stringBuilder = new StringBuilder("device=android")
                .append(";osVersion=").append(Build.VERSION.RELEASE)
                .append(";appVersion=").append("1.0.0");
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        stringBuilder.append(";screenWidth=").append(displayMetrics.widthPixels).append(";screenHeight=").append(displayMetrics.heightPixels);
        return stringBuilder.toString();
    }

    /**
     * 退出登录，跳转到登录界面
     */
    public void logout() {
        clearUserData();
        if (!activityArrayList.isEmpty()) {
            for (int i = 0, size = activityArrayList.size(); i < size; i++) {
                activityArrayList.get(i).finish();
            }
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 清除登录用户的相关数据
     */
    private void clearUserData() {
        // Clears memory and preferences together, and resets the debug flag so the next start
        // takes the normal restore path.
        userInfoData = null;
        if (defaultHeader != null) {
            defaultHeader.remove(Const.AUTHORIZATION);
        }
        SharedPreferencesUtil.getInstance().saveUserInfo(null);
        SharedPreferencesUtil.getInstance().saveString(Const.AUTHORIZATION, null);
        SharedPreferencesUtil.getInstance().saveBoolean(Const.IS_DEBUG_MODE, false);
    }

    /**
     * 清除登录数据，保留当前显示的Activity并弹框提示重新登录
     */
    public void forceLogoutForSinglePlatform() {
        // Keeps only the first listed activity that reports itself on screen and finishes every
        // other one.
        if (!isReLoginDialogOnShown) {
            BaseActivity viewOnScreenActivity = null;
            if (!activityArrayList.isEmpty()) {
                for (int i = 0, size = activityArrayList.size(); i < size; i++) {
                    BaseActivity activity = activityArrayList.get(i);
                    if (activity.isShowOnScreen() && viewOnScreenActivity == null) {
                        viewOnScreenActivity = activity;
                    } else {
                        activity.finish();
                    }
                }
            }
            // The dialog is shown only over a live screen that is not the login screen. When no
            // such screen exists, the other activities are still finished but the stored login is
            // kept.
            if (viewOnScreenActivity != null && !viewOnScreenActivity.isFinishing()
                    && !(viewOnScreenActivity instanceof LoginActivity) && !isReLoginDialogOnShown) {
                isReLoginDialogOnShown = true;
                clearUserData();
                final BaseActivity from = viewOnScreenActivity;
                // Pressing the button opens the login screen from the kept activity and finishes
                // that activity. It also lets a later forced logout show the dialog again.
                DialogUtil.singleButtonShow(from, 0, R.string.platform_changed_you_need_relogin, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(from, LoginActivity.class);
                        from.startActivity(intent);
                        from.finish();
                        isReLoginDialogOnShown = false;
                    }
                });
            }
        }
    }

    @Override
    public void onTerminate() {
        // Cancels the APK download notification before the application shuts down.
        NotificationHelper.cancelLoadApkNotification();
        super.onTerminate();
    }


    /**
     * 在应用内的activity中传递大数据对象
     */
    public void setBigDeliverData(Object bigDeliverData) {
        this.bigDeliverData = bigDeliverData;
    }

    /**
     * Returns the stored object and clears the slot, so a second call returns null until
     * setBigDeliverData is called again.
     */
    public Object privateBigDeliverData() {
        Object temp = bigDeliverData;
        bigDeliverData = null;
        return temp;
    }

}
