package com.welnonix.android.rcbox.uiController.publicUse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.uiController.login.LoginActivity;
import com.welnonix.android.rcbox.uiController.main.HomeActivity;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.welnonix.android.rcbox.widget.other.CatchFingleCrashViewPager;

import java.util.HashMap;

/**
 * Guide pages, and the app's launcher screen.
 * <ul>
 * <li>Started by the launcher (no "fromType" extra), first start (Const.SP_IS_NOY_FIRST_IN_APP
 * not saved): the pages; the button on the last page saves the flag and opens HomeActivity when a
 * user is stored, else LoginActivity.</li>
 * <li>Started by the launcher later: routes the same way at once, without pages.</li>
 * <li>Started through launch(activity, fromType) from inside the app: the pages; the button on
 * the last page just closes this screen.</li>
 * </ul>
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_FROM_TYPE = "fromType";
    /**
     * fromType of a launcher start, which carries no extra.
     */
    private static final int FROM_LAUNCHER = -1;

    private static final int[] GUIDE_PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private int fromType;
    private View button_enter;

    /**
     * @param fromType where the guide is opened from inside the app (0: the account page); the
     *                 pages are shown and the screen closes after the last one
     */
    public static void launch(Activity activity, int fromType) {
        Intent intent = new Intent(activity, GuidePageActivity.class);
        intent.putExtra(EXTRA_FROM_TYPE, fromType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_page;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
        fromType = intent.getIntExtra(EXTRA_FROM_TYPE, FROM_LAUNCHER);
    }

    @Override
    protected void initWhenCallOnCreate() {
        if (fromType == FROM_LAUNCHER && SharedPreferencesUtil.getInstance().getBoolean(Const.SP_IS_NOY_FIRST_IN_APP)) {
            routeIntoApp();
            return;
        }

        button_enter = findViewById(R.id.btn_guide_enter);
        button_enter.setOnClickListener(this);

        CatchFingleCrashViewPager viewPager = (CatchFingleCrashViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                button_enter.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Opens HomeActivity when a user and its authorization are stored, else LoginActivity, and
     * closes this screen.
     */
    private void routeIntoApp() {
        // RCBoxApplication puts the stored authorization into the default header at start, and
        // login / logout add / remove it.
        HashMap<String, String> header = mApplication.getDefaultHeader();
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getUserInfo())
                && header != null && header.containsKey(Const.AUTHORIZATION)) {
            HomeActivity.launch(this);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guide_enter:
                if (fromType == FROM_LAUNCHER) {
                    SharedPreferencesUtil.getInstance().saveBoolean(Const.SP_IS_NOY_FIRST_IN_APP, true);
                    routeIntoApp();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
    }

    @Override
    public String getPageTitle() {
        return "引导页";
    }

    private static class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(GUIDE_PAGES[position]);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
