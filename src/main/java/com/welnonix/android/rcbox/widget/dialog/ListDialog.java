/*
 * Shows an array of strings as a vertical list of tappable rows in a MaterialDialog and reports
 * the index of the chosen row to a listener. Callers use the static showNewInstance methods. These
 * build a short-lived instance that creates the dialog, handles clicks for every row and keeps a
 * reference to the dialog so a click can dismiss it. Each row's TextView carries its index as a
 * tag, which onClick reads back.
 */
package com.welnonix.android.rcbox.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import baza.dialog.simpledialog.MaterialDialog;

import com.welnonix.android.rcbox.R;

public class ListDialog implements View.OnClickListener {
    private String[] items;
    private Context context;
    private IOnChoseItemClickListener listener;
    private MaterialDialog mMaterialDialog;
    private boolean isShowTitle;
    private String title;

    private ListDialog(Context context, String title, String[] items, IOnChoseItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            isShowTitle = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer index set in makeNewDialog. A tag equal to items.length
        // dismisses without telling the listener; any other index is passed to the listener first,
        // then the dialog closes.
        int position = (int) v.getTag();
        if (position == items.length) {
            mMaterialDialog.dismiss();
        } else {
            if (listener != null) {
                listener.onChoseItemClick(position);
            }
            mMaterialDialog.dismiss();
        }
    }

    public static void showNewInstance(Context context, String[] items, IOnChoseItemClickListener listener) {
        showNewInstance(context, null, items, listener);
    }

    public static void showNewInstance(Context context, String title, String[] items, IOnChoseItemClickListener listener) {
        new ListDialog(context, title, items, listener).makeNewDialog();
    }

    private void makeNewDialog() {
        mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setCancelable(true);
        // A null title falls back to the please_choise string. An empty title is still built but
        // is cleared below, because isShowTitle is set only for non-empty titles.
        mMaterialDialog.buildTitle(title == null ? context.getResources().getString(R.string.please_choise) : title).clearLineBetweenButtonsAndMessage();
        mMaterialDialog.buildButtonCount(0);
        if (!isShowTitle) {
            mMaterialDialog.clearTitle();
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Null or empty items leave the layout empty, so the dialog shows no rows.
        if (items != null && items.length > 0) {
            for (int i = 0, size = items.length; i < size; i++) {
                ViewGroup v = (ViewGroup) inflater.inflate(R.layout.item_conversation_operate, null);
                TextView tv = (TextView) v.getChildAt(0);
                tv.setText(items[i]);
                tv.setOnClickListener(this);
                tv.setTag(i);
                // The last row drops its second child view; with three items this happens only for
                // index 2.
                if (i == items.length - 1) {
                    v.removeViewAt(1);
                }
                linearLayout.addView(v);
            }
        }
        mMaterialDialog.setMessageView(linearLayout);
        mMaterialDialog.show();
    }

    public interface IOnChoseItemClickListener {
        void onChoseItemClick(int index);
    }
}
