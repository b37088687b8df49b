/*
 * Lays a tutorial overlay over the home screen and walks the user through it one tap at a time.
 * The constructor inflates the overlay into the given decor FrameLayout straight away. It then
 * places copies of the collection, account and create-candidate views at the screen positions of
 * the real views passed in, so the copies line up with them. Taps on the overlay advance a step
 * counter: the collection highlight gives way to the create-candidate one, then to a looping
 * gesture hint, then to the account highlight. Tapping the dismiss view removes the overlay,
 * stores the shown flag in shared preferences and notifies the finish listener; destroyAnimation
 * lets the owner stop the looping animation.
 */
package com.welnonix.android.rcbox.uiController.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.utils.ScreenUtil;
import com.welnonix.android.rcbox.utils.SharedPreferencesUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 主页面新手引导助手类{@code HomeGuideHelper}
 * 用于控制主页新手引导模块
 */
public class HomeGuideHelper implements View.OnClickListener {

    // 根布局
    private View mRootView;
    // 状态栏高度
    private int statusBarHeight;

    /**
     * Views from the inflated overlay; the copies are moved onto the real targets' positions, and
     * each copy and its description are shown or hidden together as the step advances.
     */
    private View view_account_copy, view_collection_copy, view_account_des, view_collection_des, view_create_candidate_copy, view_create_candidate_des;

    private Context context;

    private FrameLayout decorView;

    /**
     * Real home-screen views that are only measured with getLocationOnScreen, never changed here.
     */
    private View view_account, view_collection, view_create_candidate;
    private LinearLayout linearLayout_do_collection_guide;
    private ImageView imageView_guide_do_collection;

    private View view_clear_guide;

    /**
     * May be null; onClick checks it before calling.
     */
    private IGuildFinishListener iGuildFinishListener;

    // 新手引导的步骤
    private int step;

    /**
     * Scratch buffer shared by the three placement blocks in startGuide; each getLocationOnScreen
     * call overwrites it, so it only holds the last view measured.
     */
    private int[] location = new int[2];

    /**
     * Runs startGuide during construction, so the target views must already be laid out, or
     * getLocationOnScreen reports their position as zero.
     */
    public HomeGuideHelper(Context context, FrameLayout decorView, View view_account, View view_collection,
                           View view_create_candidate, IGuildFinishListener iGuildFinishLisrener) {
        this.context = context;
        this.decorView = decorView;
        this.view_account = view_account;
        this.view_collection = view_collection;
        this.view_create_candidate = view_create_candidate;
        this.iGuildFinishListener = iGuildFinishLisrener;
        startGuide();
    }

    /**
     * 设置状态栏高度
     *
     * @param statusBarHeight
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * 开始新手引导
     */
    private void startGuide() {
        mRootView = LayoutInflater.from(context).inflate(R.layout.guide_layout_home, null);
        // Added on top of the decor view's existing children, so the overlay covers the screen
        // content until onClick removes it.
        decorView.addView(mRootView);
        // Taps anywhere on the overlay body drive the step sequence in onClick.
        mRootView.setOnClickListener(this);

        // 清除引导

        view_clear_guide = mRootView.findViewById(R.id.tv_know_it);
        // The dismiss view has its own listener, so onClick can tell it apart by id.
        view_clear_guide.setOnClickListener(this);
        // 个人中心View
        view_account_copy = mRootView.findViewById(R.id.iv_account_guide);
        //  收藏View
        view_collection_copy = mRootView.findViewById(R.id.iv_collection_guide);
        //  个人中心描述View
        view_account_des = mRootView.findViewById(R.id.iv_image_account_des);
        //  收藏描述View
        view_collection_des = mRootView.findViewById(R.id.iv_image_collection_des);
        //  候选人创建View
        view_create_candidate_copy = mRootView.findViewById(R.id.view_create_candidate_guide);
        //  候选人创建描述View
        view_create_candidate_des = mRootView.findViewById(R.id.iv_image_create_candidate_des);
        //  移动手势
        linearLayout_do_collection_guide = (LinearLayout) mRootView.findViewById(R.id.ll_hint_co_collection);
        //  点击手势
        imageView_guide_do_collection = (ImageView) mRootView.findViewById(R.id.iv_co_collection_guide);

        // 收藏引导位置处理
        ViewGroup.MarginLayoutParams collectionCopyLP = (ViewGroup.MarginLayoutParams) view_collection_copy.getLayoutParams();
        // Screen X becomes the left margin, and screen Y minus the status bar height becomes the
        // top margin, placing the copy over the real collection view.
        view_collection.getLocationOnScreen(location);
        collectionCopyLP.topMargin = location[1] - statusBarHeight;
        collectionCopyLP.leftMargin = location[0];
        view_collection_copy.setLayoutParams(collectionCopyLP);

        // 个人中心引导位置处理
        ViewGroup.MarginLayoutParams accountCopyLP = (ViewGroup.MarginLayoutParams) view_account_copy.getLayoutParams();
        // Same placement for the account copy; location is overwritten here.
        view_account.getLocationOnScreen(location);
        accountCopyLP.topMargin = location[1] - statusBarHeight;
        accountCopyLP.leftMargin = location[0];
        view_account_copy.setLayoutParams(accountCopyLP);

        // 候选人创建引导位置处理
        int edge = ScreenUtil.dip2px(10.0F);
        // The candidate copy is shifted up and left by edge, so with a target at (600, 1800), edge
        // 30 and a status bar height of zero, its margins are left 570 and top 1770.
        ViewGroup.MarginLayoutParams createCandidateCopyLP = (ViewGroup.MarginLayoutParams) view_create_candidate_copy.getLayoutParams();
        view_create_candidate.getLocationOnScreen(location);
        createCandidateCopyLP.topMargin = location[1] - statusBarHeight - edge;
        createCandidateCopyLP.leftMargin = location[0] - edge;
        view_create_candidate_copy.setLayoutParams(createCandidateCopyLP);

        int heightAndWidth = ScreenUtil.dip2px(90.0F);
        // location still holds the create-candidate target's position. With the target at (600,
        // 1800), a screen height of 2000, heightAndWidth 270 and a status bar height of zero, the
        // top margin is 1800 - 200 - 540 = 1060 and the left margin is 600 - 540 = 60.
        ViewGroup.MarginLayoutParams createCandidateDesLP = (ViewGroup.MarginLayoutParams) view_create_candidate_des.getLayoutParams();
        // 设置左下角游标的实际位置
        createCandidateDesLP.topMargin = location[1] - statusBarHeight - (ScreenUtil.screenHeight - location[1]) - heightAndWidth * 2;
        createCandidateDesLP.leftMargin = location[0] - heightAndWidth * 2;
        view_create_candidate_des.setLayoutParams(createCandidateDesLP);
    }

    @Override
    public void onClick(View v) {
        // The dismiss view ends the guide at any step; no step check applies.
        if (v.getId() == R.id.tv_know_it) {
            decorView.removeView(mRootView);
            // The flag is saved before the listener runs, so it is already stored when
            // guideFinished is called.
            SharedPreferencesUtil.getInstance().saveBoolean(Const.IS_HOME_GUIDE_HAS_SHOWN, true);
            if (iGuildFinishListener != null) {
                iGuildFinishListener.guideFinished();
            }
        } else if (step == 0) {
            // Step 0 to 1: swaps the collection highlight for the create-candidate one.
            step++;
            view_collection_copy.setVisibility(View.GONE);
            view_collection_des.setVisibility(View.GONE);
            view_create_candidate_copy.setVisibility(View.VISIBLE);
            view_create_candidate_des.setVisibility(View.VISIBLE);
        } else if (step == 1) {
            // Step 1 to 2: shows the gesture hint and starts its endless animation.
            step++;
            view_create_candidate_copy.setVisibility(View.GONE);
            view_create_candidate_des.setVisibility(View.GONE);
            linearLayout_do_collection_guide.setVisibility(View.VISIBLE);
            showDoCollectionAnimator();
        } else if (step == 2) {
            // Step 2 to 3: stops and drops the animator, then shows the account highlight and the
            // dismiss view. From step 3 on, overlay taps match no branch, and only the dismiss
            // view still responds.
            step++;
            if (valueAnimator_trans != null) {
                valueAnimator_trans.cancel();
            }
            valueAnimator_trans = null;
            linearLayout_do_collection_guide.setVisibility(View.GONE);
            view_account_copy.setVisibility(View.VISIBLE);
            view_account_des.setVisibility(View.VISIBLE);
            view_clear_guide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until step 2 builds it; reset to null by onClick and destroyAnimation.
     */
    private ValueAnimator valueAnimator_trans;

    /**
     * 新手引导"收藏"移动到"个人中心"
     */
    private void showDoCollectionAnimator() {
        if (valueAnimator_trans == null) {
            // Slides the hand image from +120 to -120 px over 1.5 s and repeats until cancelled;
            // the decelerate interpolator slows each pass as it nears -120.
            valueAnimator_trans = ValueAnimator.ofInt(120, -120);
            valueAnimator_trans.setDuration(1500);
            valueAnimator_trans.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator_trans.setInterpolator(new DecelerateInterpolator());
            valueAnimator_trans.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int trans = (Integer) valueAnimator.getAnimatedValue();
                    ViewHelper.setTranslationX(imageView_guide_do_collection, trans);
                }
            });
        }
        // An animator that already exists is restarted as is, so no second update listener is
        // added.
        valueAnimator_trans.start();
    }

    /**
     * Cancels only a running animator, then drops the reference either way; without an animator it
     * does nothing.
     */
    void destroyAnimation() {
        if (valueAnimator_trans != null && valueAnimator_trans.isRunning()) {
            valueAnimator_trans.cancel();
        }
        valueAnimator_trans = null;
    }

    /**
     * 完成引导的接口
     */
    public interface IGuildFinishListener {

        /**
         * Invoked after the overlay has been removed and the shown flag saved.
         */
        void guideFinished();

    }

}
