/*
 * Builds MaterialDialog confirm boxes through one shared factory that sets the title and a padded
 * 16sp grey message view. The public methods only add the button count, texts and listeners, then
 * show the dialog. Factory dialogs are cancelable unless the caller turns that off, as the
 * single-button form does.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;

import baza.dialog.simpledialog.MaterialDialog;

/**
 * 常用的确认弹框：单按钮、双按钮。标题传 0 或空时不显示标题；点击按钮后弹框自动关闭
 */
public class DialogUtil {

    /**
     * 单按钮弹框，不能通过返回键或点击外部关闭，只能点按钮
     */
    public static void singleButtonShow(Context context, int titleRes, int messageRes, View.OnClickListener sureListener) {
        // A title resource of 0 becomes null, which makeDialog treats as no title.
        MaterialDialog dialog = makeDialog(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(messageRes));
        // Overrides the cancelable default set in makeDialog; both flags are needed, one for the
        // back key and one for touches outside.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // buildClickListener takes the cancel listener first; the single button is the sure
        // button, so cancel is null.
        dialog.buildButtonCount(1).buildSureButtonText(R.string.infra_dialog_sure).buildClickListener(null, sureListener);
        dialog.show();
    }

    /**
     * 双按钮弹框，按钮文字为“取消”“确定”
     */
    public static void doubleButtonShow(Context context, int titleRes, int messageRes, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        doubleButtonShow(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(messageRes), sureListener, cancelListener);
    }

    /**
     * 双按钮弹框，按钮文字为“取消”“确定”
     */
    public static void doubleButtonShow(Context context, String title, String message, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        MaterialDialog dialog = makeDialog(context, title, message);
        // The listeners reach buildClickListener in cancel, sure order, the reverse of this
        // method's parameter order.
        dialog.buildButtonCount(2).buildCancelButtonText(R.string.cancel).buildSureButtonText(R.string.infra_dialog_sure)
                .buildClickListener(cancelListener, sureListener);
        dialog.show();
    }

    /**
     * 双按钮弹框，自定义按钮文字
     */
    public static void doubleButtonShow(Context context, String title, String message, String cancelText, String sureText,
                                        View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        MaterialDialog dialog = makeDialog(context, title, message);
        // Same cancel-then-sure order as above, with the caller's own button texts.
        dialog.buildButtonCount(2).buildCancelButtonText(cancelText).buildSureButtonText(sureText)
                .buildClickListener(cancelListener, sureListener);
        dialog.show();
    }

    private static MaterialDialog makeDialog(Context context, String title, String message) {
        MaterialDialog dialog = new MaterialDialog(context);
        dialog.setCancelable(true);
        if (TextUtils.isEmpty(title)) {
            dialog.clearTitle();
        } else {
            dialog.buildTitle(title);
        }
        dialog.setAutoDismissEnable(true);
        TextView messageView = new TextView(context);
        // 20dp on every side, converted to pixels for the current screen density.
        int padding = ScreenUtil.dip2px(20);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(context.getResources().getColor(R.color.text_color_black_666666));
        messageView.setText(message);
        dialog.setMessageView(messageView);
        return dialog;
    }
}
