/*
 * Drives the home title bar's look from the list's scroll position. While the first row is
 * visible, how far view_scroll_bar has slid under the title bar gives a fraction from 0 to 1. That
 * fraction fades the title bar from transparent to orange and narrows the search field in
 * view_scroll_bar, while the title bar's own search field stays collapsed to zero width. Once the
 * fraction reaches 1, or the list moves past the first row, the title bar turns solid orange, its
 * icons switch to the white set and its search field grows back in with a short animation. Scroll
 * callbacks are ignored while the list is idle.
 */
package com.welnonix.android.rcbox.uiController.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.utils.ColorUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 主页面列表滑动时标题栏搜索区域效果控制类{@code HomeSearchAreaManagerPane}
 */
public class HomeSearchAreaManagerPane implements AbsListView.OnScrollListener {

    private View title_bar_search_area, scroll_bar_search_area;
    private ImageView imageView_title_left_click, imageView_title_right_click;
    /**
     * The title width is measured once after the first layout and serves as the floor for the
     * scroll-bar search width and as the show animation's end value; the scroll-bar width is
     * captured on the first positive fraction.
     */
    private int width_scroll_bar_search_area_original, width_title_bar_search_area_original;
    private ValueAnimator valueAnimator_show_title_search_area;
    /**
     * True from the start of the show animation until onAnimationEnd; blocks restarts in the
     * meantime.
     */
    private boolean isAnimationStart;
    private Context context;
    /**
     * Latest clamped scroll fraction, written and read only in handleTitleBarColorEvaluate.
     */
    private float fraction;
    // ListView 是否滑动空闲
    private boolean isScrollIdle = true;

    private View view_title_bar, view_scroll_bar;

    public HomeSearchAreaManagerPane(Context context, View view_title_bar, View view_scroll_bar) {
        this.view_title_bar = view_title_bar;
        this.view_scroll_bar = view_scroll_bar;
        this.context = context;
        init();
    }

    private void init() {
        title_bar_search_area = view_title_bar.findViewById(R.id.tv_search);
        scroll_bar_search_area = view_scroll_bar.findViewById(R.id.tv_down_search);
        imageView_title_left_click = (ImageView) view_title_bar.findViewById(R.id.iv_person);
        imageView_title_right_click = (ImageView) view_title_bar.findViewById(R.id.iv_collect);
        // Posted so it runs after layout, when getWidth returns a real size. The width is
        // collapsed first, yet getWidth still reads the laid-out width, because setLayoutParams
        // only requests a new layout.
        title_bar_search_area.post(new Runnable() {
            @Override
            public void run() {
                setTitleBarSearchAreaInVisible();
                width_title_bar_search_area_original = title_bar_search_area.getWidth();
            }
        });
    }

    /**
     * 记录ListView是否处于滑动空闲状态
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, such as touch scrolling or flinging, lets onScroll react.
        isScrollIdle = (scrollState == SCROLL_STATE_IDLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignores onScroll calls that AbsListView makes outside an active scroll, so the title bar
        // only changes while the user scrolls.
        if (isScrollIdle) return;
        // Nothing changes once the scroll bar's bottom edge is at or above its parent's top.
        if (view_scroll_bar.getBottom() > 0) {
            if (firstVisibleItem == 0) {
                handleTitleBarColorEvaluate(firstVisibleItem);
            } else {
                // Past the first row, the title bar jumps to its final state whatever the offset.
                showTitleSearchArea();
                view_title_bar.setBackgroundColor(context.getResources().getColor(R.color.main_color_orange_F98F33));
                setActionBarIconColor(R.drawable.button_icon_person_white_selector, R.drawable.button_icon_collect_white_selector);
            }
        }
    }

    /**
     * 转换TitleBar的颜色并动态显示搜索区域
     */
    private void handleTitleBarColorEvaluate(int firstVisibleItem) {
        if (firstVisibleItem == 0) {
            // Share of the travel over which the scroll bar slides under the title bar; a 300 px
            // scroll bar, a 100 px title bar and a top of -100 give 100 / 200 = 0.5.
            fraction = Math.abs(view_scroll_bar.getTop()) * 1.0F
                    / (view_scroll_bar.getHeight() - view_title_bar.getHeight());
            // Math.abs already keeps the value non-negative, so in practice this caps overscroll
            // at 1.
            fraction = fraction < 0F ? 0F : fraction > 1 ? 1F : fraction;

            // Exactly 1 means fully slid under the title bar, which gives the same final state as
            // being past the first row.
            if (fraction == 1F) {
                showTitleSearchArea();
                view_title_bar.setBackgroundColor(context.getResources().getColor(R.color.main_color_orange_F98F33));
                setActionBarIconColor(R.drawable.button_icon_person_white_selector, R.drawable.button_icon_collect_white_selector);
            } else {
                setTitleBarSearchAreaInVisible();
                setActionBarIconColor(R.drawable.button_icon_person_selector, R.drawable.button_icon_collect_selector);
                view_title_bar.setBackgroundColor(ColorUtil.getNewColorByStartEndColor(context, fraction, R.color.transparent, R.color.main_color_orange_F98F33));
                // At fraction 0, the scroll-bar search width is left untouched.
                if (fraction > 0) {
                    // Captured before this method first narrows the field, so every later width is
                    // relative to the full width.
                    if (width_scroll_bar_search_area_original == 0) {
                        width_scroll_bar_search_area_original = scroll_bar_search_area.getWidth();
                    }
                    LinearLayout.LayoutParams downSearchLP = (LinearLayout.LayoutParams) scroll_bar_search_area.getLayoutParams();
                    // Shrinks by at most a quarter: an original of 1000 px at fraction 0.5 gives
                    // 1000 * 0.875 = 875, and about 750 near 1, but it never goes narrower than
                    // the title search field's measured width.
                    int realWidth = (int) (width_scroll_bar_search_area_original * (1F - fraction / 4));
                    realWidth = realWidth < width_title_bar_search_area_original ? width_title_bar_search_area_original : realWidth;
                    downSearchLP.width = realWidth;
                    scroll_bar_search_area.setLayoutParams(downSearchLP);
                }
            }
        }
    }

    /**
     * 设置标题栏的头像与收藏图标
     *
     * @param leftResourceId
     * @param rightResourceId
     */
    private void setActionBarIconColor(int leftResourceId, int rightResourceId) {
        // 这里做了一个小优化，因为如果原来的图片已与欲赋值的图片相同，就不进行setImageResource()操作
        if (imageView_title_right_click.getTag(R.id.image_resource_id) == null
                || (int) imageView_title_right_click.getTag(R.id.image_resource_id) != rightResourceId) {
            imageView_title_right_click.setImageResource(rightResourceId);
            // Recording the drawable id lets the check above skip the next identical request.
            imageView_title_right_click.setTag(R.id.image_resource_id, rightResourceId);
        }
        if (imageView_title_left_click.getTag(R.id.image_resource_id) == null
                || (int) imageView_title_left_click.getTag(R.id.image_resource_id) != leftResourceId) {
            imageView_title_left_click.setImageResource(leftResourceId);
            imageView_title_left_click.setTag(R.id.image_resource_id, leftResourceId);
        }
    }

    /**
     * 搜索栏显示动画
     */
    private void showTitleSearchArea() {
        // 已完成动画，或者动画正在进行中
        if (title_bar_search_area.getLayoutParams().width == width_title_bar_search_area_original || isAnimationStart)
            return;
        // Also returns while a previous run of the animator is still going.
        if (valueAnimator_show_title_search_area != null && valueAnimator_show_title_search_area.isRunning())
            return;

        // Set before start, so scroll callbacks during the animation return at the first guard.
        isAnimationStart = true;
        if (valueAnimator_show_title_search_area == null) {
            // Built once, with the title width known at that moment: it grows the field from half
            // to full width in 300 ms, and later calls reuse it.
            valueAnimator_show_title_search_area = ValueAnimator.ofInt(width_title_bar_search_area_original / 2, width_title_bar_search_area_original);
            valueAnimator_show_title_search_area.setDuration(300);
            valueAnimator_show_title_search_area.setInterpolator(new DecelerateInterpolator());
            valueAnimator_show_title_search_area.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int width = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = title_bar_search_area.getLayoutParams();
                    // Each frame writes the width into the layout params, which triggers a new
                    // layout of the search field.
                    layoutParams.width = width;
                    title_bar_search_area.setLayoutParams(layoutParams);
                }
            });

            valueAnimator_show_title_search_area.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Animator also calls onAnimationEnd after a cancel, so the flag clears when
                    // setTitleBarSearchAreaInVisible stops the animation partway.
                    isAnimationStart = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        valueAnimator_show_title_search_area.start();
    }

    /**
     * 隐藏标题栏中的搜索区域
     */
    private void setTitleBarSearchAreaInVisible() {
        // Cancelling first keeps a running show animation from writing a width back after the
        // field has been collapsed.
        if (valueAnimator_show_title_search_area != null && valueAnimator_show_title_search_area.isRunning()) {
            valueAnimator_show_title_search_area.cancel();
        }
        // Skips the layout request when already collapsed, since this runs on every scroll frame
        // below a fraction of 1.
        if (title_bar_search_area.getLayoutParams().width != 0) {
            ViewGroup.LayoutParams layoutParams = title_bar_search_area.getLayoutParams();
            layoutParams.width = 0;
            title_bar_search_area.setLayoutParams(layoutParams);
        }
    }
}
