package com.welnonix.android.rcbox.widget.other;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welnonix.android.rcbox.R;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and
 * holds text; a tap on it empties the field. setDeleteIcon(0) removes the icon for good, and from
 * then on the field leaves its right compound drawable alone (callers put their own arrow there).
 */
public class ClearEditText extends EditText {

    /**
     * null when the field has no clear icon (setDeleteIcon(0)).
     */
    private Drawable mDeleteIcon;
    /**
     * true while the clear icon is the right compound drawable.
     */
    private boolean isDeleteIconShown;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDeleteIcon(R.drawable.clear_edit_text_delete);
    }

    /**
     * @param resId drawable of the clear icon; 0 means no clear icon.
     */
    public void setDeleteIcon(int resId) {
        if (isDeleteIconShown) {
            showDeleteIcon(false);
        }
        if (resId == 0) {
            mDeleteIcon = null;
        } else {
            mDeleteIcon = getResources().getDrawable(resId);
            mDeleteIcon.setBounds(0, 0, mDeleteIcon.getIntrinsicWidth(), mDeleteIcon.getIntrinsicHeight());
        }
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        if (mDeleteIcon == null) {
            return;
        }
        showDeleteIcon(isFocused() && !TextUtils.isEmpty(getText()));
    }

    private void showDeleteIcon(boolean show) {
        if (show == isDeleteIconShown) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        isDeleteIconShown = show;
        setCompoundDrawables(drawables[0], drawables[1], show ? mDeleteIcon : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from TextView's constructor, before init has run; mDeleteIcon is null then.
        updateDeleteIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDeleteIconShown && mDeleteIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The icon's area: from the start of the right compound padding to the right edge.
            if (event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
