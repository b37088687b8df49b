package com.welnonix.android.rcbox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.CityBean;
import com.welnonix.android.rcbox.bean.ProvinceBean;
import com.welnonix.android.rcbox.xmlParse.ParseAddressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with two wheels: the provinces of ParseAddressUtil and the cities of the province
 * on the first wheel (refilled when it turns). Both start on their first entry. "sure" hands the
 * province and the city to the listener and closes; "cancel" just closes.
 */
public class PickAddressDialog extends Dialog implements View.OnClickListener {

    public interface IAddressSelectedListener {
        void onAddressSelected(ProvinceBean prov, CityBean city);
    }

    private final IAddressSelectedListener mListener;
    private final ParseAddressUtil mParseAddressUtil;
    private final List<ProvinceBean> mProvinceList;
    private List<CityBean> mCityList = new ArrayList<>();

    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;

    public PickAddressDialog(Context context, IAddressSelectedListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_address);
        setCanceledOnTouchOutside(true);
        SingleWheelChoiseDialog.placeAtBottom(getWindow());

        ((TextView) findViewById(R.id.tv_wheel_title)).setText(R.string.pick_address_title);
        findViewById(R.id.tv_wheel_cancel).setOnClickListener(this);
        findViewById(R.id.tv_wheel_sure).setOnClickListener(this);

        mParseAddressUtil = new ParseAddressUtil(context);
        mProvinceList = mParseAddressUtil.getProvinceList();

        mProvincePicker = (NumberPicker) findViewById(R.id.np_province);
        mCityPicker = (NumberPicker) findViewById(R.id.np_city);
        mProvincePicker.setWrapSelectorWheel(false);
        mCityPicker.setWrapSelectorWheel(false);
        setPickerItems(mProvincePicker, mProvinceList);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCitiesOfProvince(newVal);
            }
        });
        showCitiesOfProvince(0);
    }

    private void showCitiesOfProvince(int provincePosition) {
        if (provincePosition >= 0 && provincePosition < mProvinceList.size()) {
            mCityList = mParseAddressUtil.getCityList(mProvinceList.get(provincePosition).provinceCode);
        } else {
            mCityList = new ArrayList<>();
        }
        setPickerItems(mCityPicker, mCityList);
    }

    /**
     * Shows the items' toString() on the picker and turns it to the first one.
     */
    private static void setPickerItems(NumberPicker picker, List<?> items) {
        // The old texts go first: a shorter array must not meet the old max value.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
        } else {
            String[] texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object item = items.get(i);
                texts[i] = item == null ? "" : String.valueOf(item);
            }
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
        }
        picker.setValue(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wheel_sure && mListener != null) {
            int provincePosition = mProvincePicker.getValue();
            int cityPosition = mCityPicker.getValue();
            // Nothing to hand over when the data has no such province or city.
            if (provincePosition < mProvinceList.size() && cityPosition < mCityList.size()) {
                mListener.onAddressSelected(mProvinceList.get(provincePosition), mCityList.get(cityPosition));
            }
        }
        dismiss();
    }
}
