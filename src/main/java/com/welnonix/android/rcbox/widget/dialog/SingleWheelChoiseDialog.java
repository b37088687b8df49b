/*
 * Sets up a bottom-anchored dialog before it is shown, filling its picker with the items' text.
 * The picker's range runs from 0 to the last index, so the picked value indexes mItems directly.
 * The window placement helper has package visibility and is shared with the address dialog in this
 * package.
 */
package com.welnonix.android.rcbox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.welnonix.android.rcbox.R;

/**
 * Bottom dialog with one wheel (a NumberPicker) over the items, each shown by its toString(). The
 * wheel starts on the first item; "sure" hands the picked position and item to the listener and
 * closes, "cancel" just closes.
 */
public class SingleWheelChoiseDialog<T> extends Dialog implements View.OnClickListener {

    public interface IOptionSelectedListener<T> {
        void onOptionSelected(int position, T t);
    }

    /**
     * The same array feeds the displayed texts and the listener's result, so a position maps
     * straight back to its item.
     */
    private final T[] mItems;
    private final IOptionSelectedListener<T> mListener;
    private final NumberPicker mNumberPicker;

    public SingleWheelChoiseDialog(Context context, T[] items, IOptionSelectedListener<T> listener) {
        super(context);
        mItems = items;
        mListener = listener;
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_wheel_choise);
        setCanceledOnTouchOutside(true);
        placeAtBottom(getWindow());

        mNumberPicker = (NumberPicker) findViewById(R.id.np_wheel_options);
        // Without wrapping, the wheel stops at the first and last item.
        mNumberPicker.setWrapSelectorWheel(false);
        // With null or no items the picker keeps its default range, and sure just closes the
        // dialog.
        if (items != null && items.length > 0) {
            String[] texts = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                // A null item shows as a blank row but can still be picked and is passed on as
                // null.
                texts[i] = items[i] == null ? "" : items[i].toString();
            }
            mNumberPicker.setMinValue(0);
            // Five items give the range 0..4; the range is set before the texts, which must cover
            // every value in it.
            mNumberPicker.setMaxValue(texts.length - 1);
            mNumberPicker.setDisplayedValues(texts);
            mNumberPicker.setValue(0);
        }
        findViewById(R.id.tv_wheel_cancel).setOnClickListener(this);
        findViewById(R.id.tv_wheel_sure).setOnClickListener(this);
    }

    /**
     * Full width at the bottom of the screen, sliding in from the bottom.
     */
    static void placeAtBottom(Window window) {
        if (window != null) {
            // An opaque white background in place of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            window.setWindowAnimations(R.style.AnimBottomInBottomOut);
            window.setGravity(Gravity.BOTTOM);
            // Applied after setContentView so the full-width layout takes effect on the window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only sure with items and a listener reports a choice; any other click just dismisses.
        if (v.getId() == R.id.tv_wheel_sure && mItems != null && mItems.length > 0 && mListener != null) {
            int position = mNumberPicker.getValue();
            mListener.onOptionSelected(position, mItems[position]);
        }
        dismiss();
    }
}
