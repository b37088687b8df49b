/*
 * Builds a collapsible advanced-search pane for candidates: a company text field plus three
 * wheel-dialog pickers for work years, school and degree, shown or hidden by growing or shrinking
 * one view's height. The constructor wires the clicks and posts a task that records the pane's
 * measured height, collapses the pane to zero and only then creates the two animators. Until that
 * task runs, the show and hide paths do nothing, because they require both animators. Picker
 * choices become int codes held in fields. The confirm button collapses the pane, then reports the
 * company text and the four codes through the listener and resets everything.
 */
package com.welnonix.android.rcbox.uiController.search;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.widget.dialog.SingleWheelChoiseDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * desc : 候选人高级搜索面板
 */
public class CandidateAdvancedSearchPane implements View.OnClickListener {

    /**
     * -2 marks a field untouched since the last submit, while a picker's first option stores -1
     * instead. Other work-year values are the bounds of the chosen range, with -1 standing for an
     * open end.
     */
    private int workYears_startArea_year = -2, workYears_endArea_year = -2;
    /**
     * School and degree codes, derived from the picker position in showOptions.
     */
    private int school_id = -2, degree_id = -2;

    private View mRootView;
    private View mMainSearchKeyView;//包含搜索关键字的view
    private BaseActivity baseActivity;
    private String[] options_work_years;
    private String[] options_school;
    private String[] options_degree;
    private EditText editText_company;
    private TextView textView_open_or_close;//展开、隐藏搜索面板
    private TextView textView_key_work_years;
    private TextView textView_key_school;
    private TextView textView_key_degree;
    private String company;

    private Drawable drawable_up;
    private Drawable drawable_down;

    private IAdvanceKeySelectedListener iAdvanceKeySelectedListener;

    private ValueAnimator valueAnimator_mainView_show;
    private ValueAnimator valueAnimator_mainView_hide;
    /**
     * Full expanded height, captured once after the first layout pass; both animators run between
     * 0 and this value.
     */
    private int mMainSearchKeyViewsHeight;
    /**
     * Set when an animation starts, not when it ends, so it already reflects the target state
     * during the 300 ms run.
     */
    private boolean isMainViewShown;

    public CandidateAdvancedSearchPane(BaseActivity baseActivity, View rootView, IAdvanceKeySelectedListener listener) {
        mRootView = rootView;
        this.baseActivity = baseActivity;
        iAdvanceKeySelectedListener = listener;
        init();
    }

    private void init() {
        mMainSearchKeyView = mRootView.findViewById(R.id.ll_advanced_search_main_key_pane);
        textView_open_or_close = (TextView) mRootView.findViewById(R.id.tv_open_or_close);
        textView_open_or_close.setOnClickListener(this);
        textView_key_work_years = (TextView) mRootView.findViewById(R.id.tv_key_work_years);
        textView_key_work_years.setOnClickListener(this);
        textView_key_school = (TextView) mRootView.findViewById(R.id.tv_key_school);
        textView_key_school.setOnClickListener(this);
        textView_key_degree = (TextView) mRootView.findViewById(R.id.tv_key_degree);
        textView_key_degree.setOnClickListener(this);
        mRootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        editText_company = (EditText) mRootView.findViewById(R.id.et_key_company);

        // Registering makes the pane clickable; onClick has no case for its id, so a tap on it
        // does nothing.
        mMainSearchKeyView.setOnClickListener(this);
        // Posted so it runs after layout, when getMeasuredHeight returns the real height; reading
        // it directly in init would give 0. Collapsing to 0 here keeps the pane hidden at first.
        mMainSearchKeyView.post(new Runnable() {
            @Override
            public void run() {
                mMainSearchKeyViewsHeight = mMainSearchKeyView.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = mMainSearchKeyView.getLayoutParams();
                layoutParams.height = 0;
                mMainSearchKeyView.setLayoutParams(layoutParams);
                // Must follow the height capture, since the animators bake that height in as their
                // end points.
                initAnimations();
            }
        });

        drawable_up = mRootView.getResources().getDrawable(R.drawable.icon_orange_arrow_point_up);
        drawable_down = mRootView.getResources().getDrawable(R.drawable.icon_orange_arrow_point_down);
        // setCompoundDrawables uses the bounds as given, so without these calls the arrow icons
        // would have zero size.
        drawable_up.setBounds(0, 0, drawable_up.getIntrinsicWidth(), drawable_up.getIntrinsicHeight());
        drawable_down.setBounds(0, 0, drawable_down.getIntrinsicWidth(), drawable_down.getIntrinsicHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_or_close://展开、隐藏 候选人高级搜索 页面
                showOrHideMainView();
                break;
            case R.id.tv_key_work_years:
                showOptions(R.id.tv_key_work_years);
                break;
            case R.id.tv_key_school:
                showOptions(R.id.tv_key_school);
                break;
            case R.id.tv_key_degree:
                showOptions(R.id.tv_key_degree);
                break;
            case R.id.tv_sure:
                // Toggles the pane, which is normally a collapse. The 300 ms delay below matches
                // the animation duration, so the callback and reset happen once the collapse has
                // finished.
                showOrHideMainView();
                // With no listener the whole delayed block is skipped, so the selections and texts
                // are kept.
                if (iAdvanceKeySelectedListener != null) {
                    textView_key_work_years.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The varargs order is start year, end year, school code, degree code.
                            // For example, picking only the second work-year option sends 1, 3,
                            // -2, -2.
                            iAdvanceKeySelectedListener.onAdvanceKeySelected(editText_company.getText().toString(), workYears_startArea_year, workYears_endArea_year, school_id, degree_id);
                            textView_key_work_years.setText(R.string.no_limit);
                            textView_key_school.setText(R.string.no_limit);
                            textView_key_degree.setText(R.string.no_limit);
                            editText_company.setText(null);
                            // Back to the untouched marker, so the next search starts from nothing
                            // chosen.
                            workYears_startArea_year = workYears_endArea_year = school_id = degree_id = -2;
                        }
                    }, 300l);
                }
                break;
        }
    }

    public void hide() {
        // Collapse-only variant of showOrHideMainView. It acts only when the pane is shown and
        // neither animator is running, so it does nothing before initAnimations or in the middle
        // of an animation.
        if (valueAnimator_mainView_show != null && !valueAnimator_mainView_show.isRunning() && valueAnimator_mainView_hide != null && !valueAnimator_mainView_hide.isRunning() && isMainViewShown) {
            valueAnimator_mainView_hide.start();
            UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_HIDE_ADVANCE_SEARCH_ID);
        }
    }

    private void showOrHideMainView() {
        // Ignores the toggle until both animators exist and while either one runs, so a second tap
        // cannot reverse a running animation.
        if (valueAnimator_mainView_show != null && !valueAnimator_mainView_show.isRunning() && valueAnimator_mainView_hide != null && !valueAnimator_mainView_hide.isRunning()) {
            if (isMainViewShown) {
                valueAnimator_mainView_hide.start();
                UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_HIDE_ADVANCE_SEARCH_ID);
            } else {
                valueAnimator_mainView_show.start();
                UMAgentBean.onEvent(baseActivity, Const.UMAgentId.SEARCH_AGENT_CLICK_SHOW_ADVANCE_SEARCH_ID);
            }
        }
    }

    private void initAnimations() {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // One listener serves both animators, and comparing identity tells which one
                // started. The arrow flips to up when opening and to down when closing.
                isMainViewShown = animation == valueAnimator_mainView_show;
                textView_open_or_close.setCompoundDrawables(null, null, isMainViewShown ? drawable_up : drawable_down, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        // Each frame writes the animated int straight into the layout height. For example, a 400
        // px pane climbs from 0 to 400 over 300 ms.
        valueAnimator_mainView_show = ValueAnimator.ofInt(0, mMainSearchKeyViewsHeight);
        valueAnimator_mainView_show.addListener(listener);
        valueAnimator_mainView_show.setDuration(300);
        valueAnimator_mainView_show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMainSearchKeyView.getLayoutParams();
                layoutParams.height = value;
                mMainSearchKeyView.setLayoutParams(layoutParams);
            }
        });
        // Mirror of the show animator, sharing the same start listener.
        valueAnimator_mainView_hide = ValueAnimator.ofInt(mMainSearchKeyViewsHeight, 0);
        valueAnimator_mainView_hide.setDuration(300);
        valueAnimator_mainView_hide.addListener(listener);
        valueAnimator_mainView_hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMainSearchKeyView.getLayoutParams();
                layoutParams.height = value;
                mMainSearchKeyView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Expects the animators created by the posted init task. It cancels both, then detaches the
     * drawables' callbacks before dropping all references.
     */
    public void destroy() {
        valueAnimator_mainView_hide.cancel();
        valueAnimator_mainView_show.cancel();
        valueAnimator_mainView_hide = valueAnimator_mainView_show = null;
        drawable_up.setCallback(null);
        drawable_down.setCallback(null);
        drawable_up = drawable_down = null;
    }

    /**
     * Loads each option array from resources on first use and caches it, then opens a wheel
     * dialog. The selection callback switches on the same view id to decide which text and which
     * code to update.
     */
    private void showOptions(final int id) {
        String[] items = null;
        switch (id) {
            case R.id.tv_key_work_years:
                if (options_work_years == null) {
                    options_work_years = mRootView.getContext().getResources().getStringArray(R.array.advance_search_work_years_options);
                }
                items = options_work_years;
                break;
            case R.id.tv_key_school:
                if (options_school == null) {
                    options_school = mRootView.getContext().getResources().getStringArray(R.array.advance_search_school_options);
                }
                items = options_school;
                break;
            case R.id.tv_key_degree:
                if (options_degree == null) {
                    options_degree = mRootView.getContext().getResources().getStringArray(R.array.advance_degree_level_options);
                }
                items = options_degree;
                break;
        }
        new SingleWheelChoiseDialog<>(mRootView.getContext(), items, new SingleWheelChoiseDialog.IOptionSelectedListener<String>() {
            @Override
            public void onOptionSelected(int position, String string) {
                switch (id) {
                    case R.id.tv_key_work_years:
                        textView_key_work_years.setText(string);
                        // Maps the position to a year range: 0 gives -1/-1, 1 gives 1..3, 2 gives
                        // 3..5, 3 gives 5..10, and 4 gives 10 with an open end of -1. Any other
                        // position leaves the previous values.
                        switch (position) {
                            case 0:
                                workYears_startArea_year = workYears_endArea_year = -1;
                                break;
                            case 1:
                                workYears_startArea_year = 1;
                                workYears_endArea_year = 3;
                                break;
                            case 2:
                                workYears_startArea_year = 3;
                                workYears_endArea_year = 5;
                                break;
                            case 3:
                                workYears_startArea_year = 5;
                                workYears_endArea_year = 10;
                                break;
                            case 4:
                                workYears_startArea_year = 10;
                                workYears_endArea_year = -1;
                                break;
                        }
                        break;
                    case R.id.tv_key_school:
                        textView_key_school.setText(string);
                        // Position 0 becomes -1, 1 stays 1, and any later position becomes 0; for
                        // example, position 2 yields 0.
                        school_id = position == 0 ? -1 : position == 1 ? 1 : 0;
                        break;
                    case R.id.tv_key_degree:
                        textView_key_degree.setText(string);
                        // Position 0 becomes -1; otherwise the code is the position plus one, so
                        // position 1 gives 2 and position 3 gives 4.
                        degree_id = position == 0 ? -1 : position + 1;
                        break;
                }
            }
        }).show();
    }

    /**
     * Receives the company text, possibly empty, and the four codes in a fixed order.
     */
    public interface IAdvanceKeySelectedListener {
        void onAdvanceKeySelected(String company, int... selectedValue);
    }
}
