/*
 * Stand-in for the outside library "SimpleDialog" (baza.dialog.simpledialog.MaterialDialog, the
 * author's dialog library), written from this app's callers (ListDialog, RemarkDialog, DialogUtil);
 * only the members they use. Its views are built in code, so it needs no resources.
 */
package baza.dialog.simpledialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of an optional title (hidden until buildTitle), a message view, a line, and 0, 1 (sure)
 * or 2 (cancel, sure) buttons; 2 by default, titled "取消" and "确定". The sure button has the id
 * android.R.id.button1, the cancel button android.R.id.button2. A button click calls its listener
 * and then, unless setAutoDismissEnable(false), dismisses the dialog.
 */
public class MaterialDialog extends Dialog {

    private final TextView mTitleView;
    private final FrameLayout mMessageFrame;
    private final View mLineView;
    private final LinearLayout mButtonBar;
    private final Button mCancelButton, mSureButton;
    private View.OnClickListener mCancelListener, mSureListener, mOutSideClickListener;
    private boolean mAutoDismiss = true;
    private boolean mLineCleared;

    public MaterialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        root.setBackground(background);

        mTitleView = new TextView(context);
        mTitleView.setId(android.R.id.title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(dp(20), dp(18), dp(20), dp(6));
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessageFrame = new FrameLayout(context);
        mMessageFrame.setId(android.R.id.custom);
        root.addView(mMessageFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLineView = new View(context);
        mLineView.setBackgroundColor(Color.LTGRAY);
        root.addView(mLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        mCancelButton = makeButton(context, android.R.id.button2, "取消");
        mSureButton = makeButton(context, android.R.id.button1, "确定");
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, mCancelListener);
            }
        });
        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, mSureListener);
            }
        });
        mButtonBar.addView(mCancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mButtonBar.addView(mSureButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(mButtonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        buildButtonCount(2);
    }

    private Button makeButton(Context context, int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private void onButtonClick(View v, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(v);
        }
        if (mAutoDismiss) {
            dismiss();
        }
    }

    /**
     * Shows the title; null or empty hides it.
     */
    public MaterialDialog buildTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return clearTitle();
        }
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog clearTitle() {
        mTitleView.setText(null);
        mTitleView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides the line between the message and the buttons.
     */
    public MaterialDialog clearLineBetweenButtonsAndMessage() {
        mLineCleared = true;
        mLineView.setVisibility(View.GONE);
        return this;
    }

    /**
     * @param count 0 no buttons, 1 the sure button only, 2 cancel and sure
     */
    public MaterialDialog buildButtonCount(int count) {
        mCancelButton.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
        mSureButton.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        mButtonBar.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        mLineView.setVisibility(count >= 1 && !mLineCleared ? View.VISIBLE : View.GONE);
        return this;
    }

    public MaterialDialog buildCancelButtonText(String text) {
        mCancelButton.setText(text);
        return this;
    }

    public MaterialDialog buildCancelButtonText(int textRes) {
        return buildCancelButtonText(getContext().getString(textRes));
    }

    public MaterialDialog buildSureButtonText(String text) {
        mSureButton.setText(text);
        return this;
    }

    public MaterialDialog buildSureButtonText(int textRes) {
        return buildSureButtonText(getContext().getString(textRes));
    }

    /**
     * @param cancelListener called on a cancel click (may be null)
     * @param sureListener   called on a sure click (may be null)
     */
    public MaterialDialog buildClickListener(View.OnClickListener cancelListener, View.OnClickListener sureListener) {
        mCancelListener = cancelListener;
        mSureListener = sureListener;
        return this;
    }

    /**
     * @param autoDismiss false: a button click no longer dismisses the dialog (the listener must)
     */
    public MaterialDialog setAutoDismissEnable(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    /**
     * Puts view in the message area, replacing what was there.
     */
    public MaterialDialog setMessageView(View view) {
        mMessageFrame.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mMessageFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    /**
     * Called with the window's decor view on a touch outside the dialog (an ACTION_OUTSIDE, or an
     * ACTION_UP out of the window's bounds), before the dialog's own handling (which cancels it when
     * setCanceledOnTouchOutside(true)).
     */
    public MaterialDialog setOutSideClickListener(View.OnClickListener listener) {
        mOutSideClickListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOutSideClickListener != null && isOutsideTouch(event)) {
            mOutSideClickListener.onClick(getWindow().getDecorView());
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWindow() == null) {
            return false;
        }
        View decor = getWindow().getDecorView();
        int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        int x = (int) event.getX(), y = (int) event.getY();
        return x < -slop || y < -slop || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
    }
}
