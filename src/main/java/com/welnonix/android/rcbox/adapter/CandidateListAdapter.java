/*
 * Binds a list of candidate records to recycled row views, filling each row's name, title, city,
 * experience, degree, gender, company, source and update time. A row is inflated once, and its
 * holder is kept in the view's tag for later reuse. The current position is stored on the name
 * view, so a click on a recycled row reports the record shown there now. Clicks go to the base
 * adapter's listener together with the position and the record.
 */
package com.welnonix.android.rcbox.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.utils.DateUtil;

import java.util.ArrayList;

/**
 * 候选人列表适配器
 */

public class CandidateListAdapter extends RCAdapter implements View.OnClickListener {

    private Context context;

    private Resources mResources;

    private ArrayList<CandidateBean> candidateList;

    /**
     * Degree labels are loaded once from resources; a candidate's degree value is a 1-based index
     * into this array.
     */
    private String[] degreeArray;

    /**
     * Applies to every row when it is bound, so a change shows only after rows are rebound.
     */
    private boolean bottomLineVisible = true;

    public CandidateListAdapter(Context context, ArrayList<CandidateBean> candidateList) {
        this.context = context;
        mResources = context.getResources();
        this.candidateList = candidateList;
        degreeArray = mResources.getStringArray(R.array.degree_level);
    }

    public void setBottomLineVisible(boolean isVisible) {
        bottomLineVisible = isVisible;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows from it.
        return candidateList == null ? 0 : candidateList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CandidateBean candidateBean = candidateList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_list_item_for_candidate_list, null);
            // The listener is attached only when the row is first inflated; recycled rows keep it.
            convertView.setOnClickListener(this);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on every bind because a recycled row can now show another position; onClick
        // reads it back.
        viewHolder.textView_name.setTag(position);
        viewHolder.textView_name.setText(candidateBean.realName);
        viewHolder.textView_position_title.setText(!TextUtils.isEmpty(candidateBean.title) ? candidateBean.title : mResources.getString(R.string.position_title_no_found));
        // The city is stored as a code; an unknown code falls back to the application's fixed
        // placeholder name.
        viewHolder.textView_city.setText(RCBoxApplication.getApplication().getCityNameByCode(String.valueOf(candidateBean.city)));
        viewHolder.textView_work_years.setText(mResources.getString(R.string.work_years_with_tag, String.valueOf(candidateBean.yearExpr)));
        // Degree values start at 1: degree 3 gives index 2, the third label, while 0 or a value
        // past the end of the array shows the not-yet string.
        int degreePosition = candidateBean.degree - 1;
        viewHolder.textView_degree.setText(degreePosition < degreeArray.length && degreePosition >= 0 ? degreeArray[degreePosition] : mResources.getString(R.string.no_have_now));
        // Only the exact uppercase values M and F are matched; anything else, null included, shows
        // the unknown label.
        viewHolder.textView_gender.setText("M".equals(candidateBean.gender) ? R.string.male : ("F".equals(candidateBean.gender) ? R.string.female : R.string.gender_unknown));
        viewHolder.textView_company.setText(candidateBean.company);
        // When the source is empty the view is hidden; otherwise it is made visible again, because
        // a recycled row may have hidden it.
        if (TextUtils.isEmpty(candidateBean.source)) {
            viewHolder.textView_from.setVisibility(View.GONE);
        } else {
            viewHolder.textView_from.setText(candidateBean.source);
            viewHolder.textView_from.setVisibility(View.VISIBLE);
        }
        viewHolder.textView_update_time.setText(DateUtil.formatResumeUpdateTime(candidateBean.updateTime));
        viewHolder.view_bottom_line.setVisibility(bottomLineVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no registered listener the click is ignored.
        if (mIAdapterEventsListener != null) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int position = (int) viewHolder.textView_name.getTag();
            CandidateBean candidateBean = candidateList.get(position);
            // The listener receives the fixed event code 1010, the row position, the clicked row
            // view and its record.
            mIAdapterEventsListener.onAdapterEventsArrival(1010, position, v, candidateBean);
        }
    }

    /**
     * Caches the row's child views, so findViewById runs only once for each inflated row.
     */
    private static class ViewHolder {

        View mRootView;
        TextView textView_name, textView_position_title, textView_degree, textView_work_years, textView_city,
                textView_gender, textView_company, textView_update_time, textView_from;
        View view_bottom_line;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            textView_name = ((TextView) mRootView.findViewById(R.id.tv_name));
            textView_position_title = ((TextView) mRootView.findViewById(R.id.tv_position_title));
            textView_degree = ((TextView) mRootView.findViewById(R.id.tv_degree));
            textView_work_years = ((TextView) mRootView.findViewById(R.id.tv_work_years));
            textView_city = ((TextView) mRootView.findViewById(R.id.tv_city));
            textView_gender = ((TextView) mRootView.findViewById(R.id.tv_gender));
            textView_company = ((TextView) mRootView.findViewById(R.id.tv_company));
            textView_update_time = ((TextView) mRootView.findViewById(R.id.tv_update_time));
            textView_from = ((TextView) mRootView.findViewById(R.id.tv_from));
            view_bottom_line = mRootView.findViewById(R.id.v_botton_line);
        }
    }
}
