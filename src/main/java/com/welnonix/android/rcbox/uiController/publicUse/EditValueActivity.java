package com.welnonix.android.rcbox.uiController.publicUse;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.UMAgentBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;

/**
 * Edits one text value. "保存" returns the trimmed text in the result extra "value"; back returns
 * nothing.
 */
public class EditValueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * editType of the nickname.
     */
    private static final int EDIT_TYPE_NICK_NAME = 3;

    private int editType;
    private int maxLength;
    private int maxLines;
    private String value;

    private EditText editText_value;

    /**
     * @param editType  what is edited, for the title and hint: 3 the nickname
     * @param minLength fewest characters accepted; the only caller passes -1, no lower bound
     * @param maxLength most characters; -1 no upper bound
     * @param maxLines  most lines the text wraps to (no line breaks can be typed); -1 one line
     * @param inputType an android.text.InputType value; the only caller passes -1, plain text
     * @param value     the current value, shown for editing
     */
    public static void launch(Activity activity, int requestCode, int editType, int minLength, int maxLength,
                              int maxLines, int inputType, String value) {
        Intent intent = new Intent(activity, EditValueActivity.class);
        intent.putExtra("editType", editType);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("maxLines", maxLines);
        intent.putExtra("value", value);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_value;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
        editType = intent.getIntExtra("editType", -1);
        maxLength = intent.getIntExtra("maxLength", -1);
        maxLines = intent.getIntExtra("maxLines", -1);
        value = intent.getStringExtra("value");
    }

    @Override
    protected void initWhenCallOnCreate() {
        findViewById(R.id.tv_page_back).setOnClickListener(this);
        TextView textView_save = (TextView) findViewById(R.id.tv_page_right);
        textView_save.setText(R.string.edit_value_save);
        textView_save.setVisibility(View.VISIBLE);
        textView_save.setOnClickListener(this);

        TextView textView_title = (TextView) findViewById(R.id.tv_page_title);
        editText_value = (EditText) findViewById(R.id.et_edit_value);
        if (editType == EDIT_TYPE_NICK_NAME) {
            textView_title.setText(R.string.edit_value_title_nick_name);
            editText_value.setHint(R.string.edit_value_hint_nick_name);
        }

        if (maxLines > 1) {
            // Still single-line input (Enter is the IME action), but long text wraps.
            editText_value.setHorizontallyScrolling(false);
            editText_value.setMaxLines(maxLines);
        }
        if (maxLength > 0) {
            editText_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (value != null) {
            editText_value.setText(value);
            editText_value.setSelection(editText_value.getText().length());
        }
        editText_value.requestFocus();
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
    }

    @Override
    public String getPageTitle() {
        return "编辑信息页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_page_back:
                hideSoftInput();
                finish();
                break;
            case R.id.tv_page_right:
                save();
                break;
        }
    }

    private void save() {
        String newValue = editText_value.getText().toString().trim();
        hideSoftInput();
        if (editType == EDIT_TYPE_NICK_NAME) {
            UMAgentBean.onEvent(this, Const.UMAgentId.PERSON_AGENT_CLICK_TO_SAVE_NAME);
        }
        Intent data = new Intent();
        data.putExtra("value", newValue);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
