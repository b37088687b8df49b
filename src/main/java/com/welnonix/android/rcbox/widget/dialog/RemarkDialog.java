/*
 * Lets the user edit a piece of text in a MaterialDialog, which opens as soon as the object is
 * constructed and starts with the given value. The listener decides the outcome: cancel closes the
 * dialog and calls onCancel. Submit asks onCheck first and closes and calls onSubmit only when it
 * approves, so a rejected entry keeps the dialog open for correction. Touches outside the dialog
 * do not close it; they clear focus and hide the soft keyboard.
 */
package com.welnonix.android.rcbox.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import baza.dialog.simpledialog.MaterialDialog;

import com.welnonix.android.rcbox.R;

public class RemarkDialog {
    private Context context;
    private InputMethodManager imm;
    private EditText editText_content;
    private String oldValue;
    private IRemarkEditListener iRemarkEditListener;
    private MaterialDialog mMaterialDialog;

    public RemarkDialog(Context context, String value, IRemarkEditListener iRemarkEditListener) {
        this.iRemarkEditListener = iRemarkEditListener;
        this.context = context;
        this.oldValue = value;
        // Kept so the outside-click handler can hide the keyboard.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        makeDialog();
    }

    private void makeDialog() {
        mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setCancelable(true);
        // Auto-dismiss is turned off and both handlers call dismiss themselves, which lets the
        // submit handler keep the dialog open when onCheck rejects the text.
        mMaterialDialog.clearTitle().buildCancelButtonText(R.string.cancel).buildSureButtonText(R.string.submit).setAutoDismissEnable(false).buildClickListener(new View.OnClickListener() {
                                                                                                                                                                          @Override
                                                                                                                                                                          public void onClick(View v) {
                                                                                                                                                                              // The dialog is dismissed before notifying, so
                                                                                                                                                                              // onCancel runs with the dialog already closed.
                                                                                                                                                                              mMaterialDialog.dismiss();
                                                                                                                                                                              if (iRemarkEditListener != null) {
                                                                                                                                                                                  iRemarkEditListener.onCancel();
                                                                                                                                                                              }
                                                                                                                                                                          }
                                                                                                                                                                      }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iRemarkEditListener != null) {
                            String remark = editText_content.getText().toString();
                            // When onCheck returns false the dialog stays open with the text
                            // intact. When it returns true the dialog closes, and then onSubmit
                            // gets the same string.
                            if (iRemarkEditListener.onCheck(remark)) {
                                mMaterialDialog.dismiss();
                                iRemarkEditListener.onSubmit(remark);
                            }
                        } else {
                            // With no listener, submit simply closes the dialog.
                            mMaterialDialog.dismiss();
                        }
                    }
                });
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.setOutSideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_content.clearFocus();
                try {
                    // Hiding is skipped when the field has no window token, and any error from the
                    // input manager is swallowed.
                    if (imm.isActive() && editText_content.getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(editText_content.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // hiding the keyboard is best effort
                }
            }
        });
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_remark, null);
        // The field is assigned after the click handlers are created but before show, so it is
        // already set whenever a handler runs.
        editText_content = (EditText) contentView.findViewById(R.id.et_content);
        // A null value shows as empty text, because TextView treats null as an empty string.
        editText_content.setText(oldValue);
        mMaterialDialog.setMessageView(contentView);
        mMaterialDialog.show();
        // The field takes focus only after the dialog is shown, so it is ready for typing.
        editText_content.requestFocus();
    }

    public interface IRemarkEditListener {
        void onCancel();

        boolean onCheck(String value);

        void onSubmit(String value);
    }
}
