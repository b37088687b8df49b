/*
 * Shows a form for creating a candidate or, when a CandidateBean arrives in the intent, editing
 * one, and posts it to the server. The old bean (null when creating) fills the fields and decides
 * the title, URL and event. A second bean collects the values to submit: the choice fields write
 * into it as soon as a choice is made, and the text fields are copied in by save or by the back
 * check. In edit mode the form is filled from the intent first, then refilled if the detail
 * request returns a candidate with a serial. A submit that fails with code 3001 offers a dialog to
 * resubmit with update set to 1 or to open the existing candidate.
 */
package com.welnonix.android.rcbox.uiController.candidate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;
import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.bean.CityBean;
import com.welnonix.android.rcbox.bean.CreateNewCandidateRequestBean;
import com.welnonix.android.rcbox.bean.ProvinceBean;
import com.welnonix.android.rcbox.config.Const;
import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.eventsManager.CandidateEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.network.http.INetworkCallBack;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.utils.AppUtils;
import com.welnonix.android.rcbox.utils.DialogUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.widget.dialog.ListDialog;
import com.welnonix.android.rcbox.widget.dialog.PickAddressDialog;
import com.welnonix.android.rcbox.widget.dialog.SingleWheelChoiseDialog;
import com.welnonix.android.rcbox.widget.other.ClearEditText;

import java.util.HashMap;

public class CreateNewCandidateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null in create mode, because launch only adds the extra when it is given a bean;
	 * getCandidateDetail may replace it with the server's copy.
	 */
	private CandidateBean candidateBeanOldData;
	/**
	 * Holds the values to submit; seeded from the old data by initForCreateNewCandidate, then
	 * changed by the choice dialogs and by save.
	 */
	private CandidateBean candidateBeanNewCreate;
	private ClearEditText editText_name;
	private ClearEditText editText_phone;
	private ClearEditText editText_email;
	private ClearEditText editText_company;
	private ClearEditText editText_position;
	private ClearEditText editText_remark;
	private ClearEditText editText_city;
	private ClearEditText editText_degree;
	private ClearEditText editText_sex;
	private ClearEditText editText_work_years;
	/**
	 * Option labels are loaded on first use; options_degree may also be loaded by setOldData.
	 */
	private String[] options_degree;
	private String[] options_sex;
	private String[] options_work_years;

	private Drawable drawable_down;
	/**
	 * Created once in setItems and shared by the four choice fields.
	 */
	private View.OnTouchListener onTouchListener;

	//----------------------------实现BaseActivity的方法----------------------------------

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_new_candidate;
	}

	/**
	 * The new bean is seeded even in create mode, where initForCreateNewCandidate is passed null.
	 */
	@Override
	protected void initDeliveredParameter(Intent intent) {
		candidateBeanOldData = (CandidateBean) intent.getSerializableExtra("candidateBeanOldData");
		candidateBeanNewCreate = new CandidateBean();
		candidateBeanNewCreate.initForCreateNewCandidate(candidateBeanOldData);
	}

	@Override
	protected void initWhenCallOnCreate() {
		TextView textView_title = (TextView) findViewById(R.id.tv_title);
		textView_title.setText(candidateBeanOldData == null ? R.string.create_new_candidate : R.string.edit_new_candidate);

		findViewById(R.id.tv_left_click).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		// setItems assigns every editText field and fills them from the old data, so it has to run
		// before getCandidateDetail, whose reply calls setOldData again.
		setItems();
		//编辑的时候进入,强制从服务器拉取数据
		if (candidateBeanOldData != null) {
			getCandidateDetail();
		}
	}

	@Override
	protected boolean isHideInputMethodAutoWhenTouchWindow() {
		// The submit click and the choice fields hide the keyboard themselves through
		// hideSoftInput.
		return false;
	}
	//--------------------------实现BaseActivity的方法结束--------------------------------



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left_click: {
				goBack();
				break;
			}

			case R.id.btn_submit: {
				hideSoftInput();
				save();
				break;
			}
		}
	}

	private void setItems() {
		drawable_down = mResources.getDrawable(R.drawable.dropdown_arrow);
		// Bounds must be set here because setCompoundDrawables draws a drawable at the bounds it
		// already holds.
		drawable_down.setBounds(0, 0, drawable_down.getIntrinsicWidth(), drawable_down.getIntrinsicHeight());

		onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideSoftInput();
					showSelectedOptions(v);
				}
				// Returning true for every action consumes the touch, so these fields never take
				// focus or show the keyboard; the dialog opens only on ACTION_UP.
				return true;
			}
		};

		ViewGroup mRootView = (ViewGroup) findViewById(R.id.ll_item_parent);

		String[] itemNames = mResources.getStringArray(R.array.create_new_candidate_item_names);
		String[] itemHints = mResources.getStringArray(R.array.create_new_candidate_item_hints);

		// The last child of the parent is not a field row and is skipped. Each row i holds a label
		// and a ClearEditText, and both string arrays need at least this many entries.
		int length = mRootView.getChildCount() - 1;
		for (int i = 0; i < length; ++i) {
			LinearLayout ll = (LinearLayout) mRootView.getChildAt(i);
			((TextView) ll.getChildAt(0)).setText(itemNames[i]);

			ClearEditText editText = (ClearEditText) ll.getChildAt(1);
			editText.setHint(itemHints[i]);

			//赋值相关的EditText
			attachEditText(editText, i);
		}

		// Runs after the loop because it writes to the fields that attachEditText assigned.
		setOldData();
	}

	/**
	 * 数据传递过来的时候用来赋值
	 */
	private void setOldData() {
		if (candidateBeanOldData != null) {
			editText_name.setText(candidateBeanOldData.realName);
			editText_company.setText(candidateBeanOldData.company);
			editText_position.setText(candidateBeanOldData.title);
			editText_phone.setText(candidateBeanOldData.mobile);
			editText_remark.setText(candidateBeanOldData.remark);
			editText_email.setText(candidateBeanOldData.email);
			// Value 21 is the last entry of the work-years wheel and gets its own label; any other
			// number is formatted into the tag, e.g. 5 gives the work_years_with_tag text with 5.
			editText_work_years.setText(candidateBeanOldData.yearExpr != 21 ?
					mResources.getString(R.string.work_years_with_tag, String.valueOf(candidateBeanOldData.yearExpr)) : mResources.getString(R.string.more_than_twenty_years_work_experience));
			// Degree is stored as wheel index plus 2, so degree 4 shows options_degree[2]; values
			// below 2 or past the array show the no_have_now text.
			int degreePosition = candidateBeanOldData.degree - 2;

			if (options_degree == null) {
				options_degree = mResources.getStringArray(R.array.degree_level_create_new_candidate);
			}
			editText_degree.setText(degreePosition < options_degree.length && degreePosition >= 0 ? options_degree[degreePosition] : mResources.getString(R.string.no_have_now));
			// Only M and F map to a gender label; any other value, including the "0" written by
			// the wheel's first entry, shows unknown.
			editText_sex.setText("M".equals(candidateBeanOldData.gender) ? R.string.male : ("F".equals(candidateBeanOldData.gender) ? R.string.female : R.string.gender_unknown));
			editText_city.setText(mApplication.getCityNameByCode(String.valueOf(candidateBeanOldData.city)));
		}
	}

	/**
	 * Maps a row index to the field it feeds: 0 name, 1 sex, 2 work years, 3 city, 4 degree, 5
	 * company, 6 position, 7 phone, 8 email, 9 remark. Rows 1 to 4 are choice fields with the
	 * dropdown arrow, the shared touch listener and no delete icon. The other rows are typed and
	 * carry length limits. An index outside 0 to 9 assigns nothing.
	 */
	private void attachEditText(ClearEditText editText, int position) {
		switch (position) {
			case 0: {
				editText_name = editText;
				editText_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				break;
			}
			case 1: {
				editText_sex = editText;
				editText_sex.setCompoundDrawables(null, null, drawable_down, null);
				editText_sex.setOnTouchListener(onTouchListener);
				editText_sex.setDeleteIcon(0);
				// Starts as unknown; setOldData overwrites it in edit mode.
				editText_sex.setText(R.string.gender_unknown);
				break;
			}
			case 2: {
				editText_work_years = editText;
				editText_work_years.setCompoundDrawables(null, null, drawable_down, null);
				editText_work_years.setOnTouchListener(onTouchListener);
				editText_work_years.setDeleteIcon(0);
				break;
			}
			case 3: {
				editText_city = editText;
				editText_city.setCompoundDrawables(null, null, drawable_down, null);
				editText_city.setOnTouchListener(onTouchListener);
				editText_city.setDeleteIcon(0);
				break;
			}
			case 4: {
				editText_degree = editText;
				editText_degree.setCompoundDrawables(null, null, drawable_down, null);
				editText_degree.setOnTouchListener(onTouchListener);
				editText_degree.setDeleteIcon(0);
				break;
			}
			case 5: {
				editText_company = editText;
				editText_company.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
				break;
			}
			case 6: {
				editText_position = editText;
				editText_position.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				break;
			}
			case 7: {
				editText_phone = editText;
				// Only limits input to digits and 11 characters; the format check is
				// AppUtils.checkPhone in save.
				editText_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
				break;
			}
			case 8: {
				editText_email = editText;
				editText_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
				break;
			}
			case 9: {
				editText_remark = editText;
				editText_remark.setDeleteIcon(0);
				// The remark is multi-line and has no delete icon.
				editText_remark.setSingleLine(false);
				editText_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10000)});
				break;
			}
		}
	}

	/**
	 * Chooses the dialog by comparing the touched view with each field by identity. Each dialog
	 * writes its result into candidateBeanNewCreate at once and updates the field text.
	 */
	private void showSelectedOptions(View v) {
		//性别
		if (v == editText_sex) {
			if (options_sex == null) {
				options_sex = mResources.getStringArray(R.array.new_candidate_sex_options);
			}
			new SingleWheelChoiseDialog<>(this, options_sex,
					new SingleWheelChoiseDialog.IOptionSelectedListener<String>() {
						@Override
						public void onOptionSelected(int position, String s) {
							// Wheel index 0 stores "0", index 1 stores M and any later index
							// stores F.
							candidateBeanNewCreate.gender = position == 0 ? "0" : (position == 1 ? "M" : "F");
							editText_sex.setText(s);
						}
					}).show();
		} else if (v == editText_degree) {
			if (options_degree == null) {
				options_degree = mResources.getStringArray(R.array.degree_level_create_new_candidate);
			}
			//学历
			new SingleWheelChoiseDialog<>(this, options_degree,
					new SingleWheelChoiseDialog.IOptionSelectedListener<String>() {
						@Override
						public void onOptionSelected(int position, String s) {
							// This is the inverse of setOldData: index 2 is stored as degree 4.
							candidateBeanNewCreate.degree = position + 2;
							editText_degree.setText(s);
						}
					}).show();
		} else if (v == editText_city) {
			//地址选择
			new PickAddressDialog(this, new PickAddressDialog.IAddressSelectedListener() {
				@Override
				public void onAddressSelected(ProvinceBean prov, CityBean city) {
					editText_city.setText(city.cityName);
					try {
						// A city code that is not an integer is stored as 0, while the field still
						// shows the city name.
						candidateBeanNewCreate.city = Integer.parseInt(city.cityCode);
					} catch (Exception e) {
						candidateBeanNewCreate.city = 0;
					}
				}
			}).show();
		} else if (v == editText_work_years) {
			//工作年限
			if (options_work_years == null) {
				// Entries 0 to 20 are the numbers themselves and entry 21 is the over-twenty
				// label, so the chosen index can be stored directly as yearExpr.
				options_work_years = new String[22];
				for (int i = 0; i < 21; ++i) {
					options_work_years[i] = String.valueOf(i);
				}
				options_work_years[21] = mResources.getString(R.string.more_than_twenty_years);
			}
			new SingleWheelChoiseDialog<>(this, options_work_years,
					new SingleWheelChoiseDialog.IOptionSelectedListener<String>() {
						@Override
						public void onOptionSelected(int position, String s) {

							candidateBeanNewCreate.yearExpr = position;
							editText_work_years.setText(candidateBeanNewCreate.yearExpr != 21 ?
									mResources.getString(R.string.work_years_with_tag, String.valueOf(candidateBeanNewCreate.yearExpr)) : mResources.getString(R.string.more_than_twenty_years_work_experience));
						}
					}).show();
		}
	}

	/**
	 * @param activity           此界面在哪里被调用到
	 * @param candidateBeanOldData 传递过来的数据
	 */
	public static void launch(Activity activity, CandidateBean candidateBeanOldData) {
		// Without a bean no extra is added, so the activity opens in create mode.
		Intent intent = new Intent(activity, CreateNewCandidateActivity.class);
		if (candidateBeanOldData != null) {
			intent.putExtra("candidateBeanOldData", candidateBeanOldData);
		}
		activity.startActivity(intent);
	}

	/**
	 * Text fields are copied untrimmed here, unlike in checkMsgChangedWhenCancelEdit. The checks
	 * run in order and only the first failure is shown: name and phone are both non-empty, the
	 * phone passes checkPhone, a non-empty email passes checkEmail, and a non-empty remark is not
	 * whitespace only.
	 */
	private void save() {
		candidateBeanNewCreate.realName = editText_name.getText().toString();
		candidateBeanNewCreate.mobile = editText_phone.getText().toString();
		candidateBeanNewCreate.email = editText_email.getText().toString();
		candidateBeanNewCreate.company = editText_company.getText().toString();
		candidateBeanNewCreate.title = editText_position.getText().toString();
		candidateBeanNewCreate.remark = editText_remark.getText().toString();

		if (TextUtils.isEmpty(candidateBeanNewCreate.realName) || TextUtils.isEmpty(candidateBeanNewCreate.mobile)) {
			ToastUtil.showToast(CreateNewCandidateActivity.this, R.string.create_new_candidate_name_or_phone_not_right);
		} else if (!AppUtils.checkPhone(candidateBeanNewCreate.mobile)) {
			ToastUtil.showToast(CreateNewCandidateActivity.this, R.string.input_username_correctly);
		} else if (candidateBeanNewCreate.email.length() > 0 && !AppUtils.checkEmail(candidateBeanNewCreate.email)) {
			ToastUtil.showToast(CreateNewCandidateActivity.this, R.string.email_not_correctly);
		} else if (!TextUtils.isEmpty(candidateBeanNewCreate.remark) && candidateBeanNewCreate.remark.matches("\\s*|\\t|\\r|\\n")) {
			ToastUtil.showToast(CreateNewCandidateActivity.this, R.string.no_fill_remark_msg);
		} else {
			final HashMap<String, String> param = candidateBeanNewCreate.makeCreateOrUpdateNewCandidateParams();

			// Edit mode identifies the record by candidateSn; create mode sends update 0, which
			// the exist dialog can later change to 1.
			if (candidateBeanOldData != null) {
				param.put("candidateSn", candidateBeanOldData.candidateSn);
			} else {
				param.put("update", "0");
			}

			realSave(param);

		}
	}

	/**
	 * 向服务器提交新建/编辑数据
	 */
	private void realSave(final HashMap<String, String> param) {
		// The URL depends only on whether old data exists, so a retry from the exist dialog posts
		// to the same endpoint.
		showProgress(false, null);
		HttpRequestUtil.doHttpPost(candidateBeanOldData == null ? URLConst.URL_CREATE_NEW_CANDIDATE : URLConst.URL_UPDATE_NEW_CANDIDATE,
				param, CreateNewCandidateRequestBean.class, new INetworkCallBack<CreateNewCandidateRequestBean>() {
					@Override
					public void onSuccess(CreateNewCandidateRequestBean createNewCandidateRequestBean) {
						dismissProgress();
						//需要修改一下时间
						candidateBeanNewCreate.updateTime = System.currentTimeMillis();
						if (createNewCandidateRequestBean.data != null) {
							// The reply's serial is rebuilt from candidateId and type joined by an
							// underscore, e.g. 12 and 3 give 12_3, before the bean is posted.
							createNewCandidateRequestBean.data.candidateSn = createNewCandidateRequestBean.data.candidateId + "_" + createNewCandidateRequestBean.data.type;
						}
						// Subscribers receive the server's bean when the reply has one, otherwise
						// the locally built bean.
						UIEventsObservable.getInstance().postEvent(CandidateEventsSubscriber.class,
								candidateBeanOldData == null ? Const.ACTION_EVENT_CREATED_CANDIDATE : Const.ACTION_EVENT_MODIFY_NEW_CANDIDATE,
								createNewCandidateRequestBean.data == null ? candidateBeanNewCreate : createNewCandidateRequestBean.data, null);

						ToastUtil.showToast(getApplicationContext(), candidateBeanOldData == null ? R.string.candidate_create_success : R.string.candidate_update_success);

						if (candidateBeanOldData == null) {
							// Only a create raises the stored candidate count by one and saves the
							// user data.
							mApplication.getUserInfoData().candidateCount++;
							mApplication.saveUserData(mApplication.getUserInfoData());
						}
						candidateBeanNewCreate.umAgent(CreateNewCandidateActivity.this);
						finish();
					}

					@Override
					public void onFailed(Object object) {
						dismissProgress();
						// Code 3001 opens the choice dialog with the same parameter map; any other
						// failure, or a null object, shows the generic error toast. The cast
						// expects the failure object to be a BaseHttpResultBean.
						if (object != null && ((BaseHttpResultBean) object).code == 3001) {
							showCandidateExistDialog(param, (CreateNewCandidateRequestBean) object);
						} else {
							HttpRequestUtil.showHttpErrorToast(CreateNewCandidateActivity.this.getApplicationContext(), object);
						}
					}
				});
	}

	/**
	 * 弹出已经存在的简历
	 */
	private void showCandidateExistDialog(final HashMap<String, String> param, final CreateNewCandidateRequestBean candidateRequestBeanTemp) {
		// Entry 0 resubmits the same map with update set to 1. Entry 1 opens the detail page of
		// the candidate from the failure reply, but only when the reply has data. Any other entry
		// does nothing.
		ListDialog.showNewInstance(this, mResources.getString(R.string.candidate_already_exist),
				mResources.getStringArray(R.array.new_candidate_already_exist_selections), new ListDialog.IOnChoseItemClickListener() {
					@Override
					public void onChoseItemClick(int position) {
						switch (position) {
							case 0: {
								param.put("update", "1");
								realSave(param);
								break;
							}
							case 1: {
								//进入简历详情
								if (candidateRequestBeanTemp != null && candidateRequestBeanTemp.data != null)
									CandidateDetailActivity.launch(CreateNewCandidateActivity.this, candidateRequestBeanTemp.data.candidateSn);
								break;
							}
						}
					}
				});
	}

	//------------------------BACK-----------------------------

	private boolean checkMsgChangedWhenCancelEdit() {
		// Trimmed values are written into the bean to submit before the comparison, so its fields
		// change even if the user then stays on the page.
		candidateBeanNewCreate.realName = editText_name.getText().toString().trim();
		candidateBeanNewCreate.mobile = editText_phone.getText().toString().trim();
		candidateBeanNewCreate.company = editText_company.getText().toString().trim();
		candidateBeanNewCreate.title = editText_position.getText().toString().trim();
		candidateBeanNewCreate.remark = editText_remark.getText().toString().trim();
		candidateBeanNewCreate.email = editText_email.getText().toString().trim();

		return candidateBeanNewCreate.checkMsgDifferentFromOld(candidateBeanOldData);
	}

	//返回操作
	private void goBack() {
		// Leaving with changes asks for confirmation; only the dialog's confirm button finishes
		// the activity.
		if (checkMsgChangedWhenCancelEdit()) {
			DialogUtil.doubleButtonShow(CreateNewCandidateActivity.this, 0, R.string.candidate_changed_but_not_save,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CreateNewCandidateActivity.this.finish();
						}
					}, null);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same change check as the title bar's back button.
		goBack();
	}

	//---------------------------BACK END-------------------------------

	/**
	 * 强制服务器取数据
	 */
	private void getCandidateDetail() {
		// Called only in edit mode. A failed request is ignored, and the form keeps the data from
		// the intent.
		HashMap<String, String> param = new HashMap<>();
		param.put("candidateSn", candidateBeanOldData.candidateSn);
		HttpRequestUtil.doHttpPost(URLConst.URL_CANDIDATE_DETAIL,
				param, CreateNewCandidateRequestBean.class,
				new INetworkCallBack<CreateNewCandidateRequestBean>() {
					@Override
					public void onSuccess(CreateNewCandidateRequestBean candidateRequestBean) {
						// A reply is used only if it carries a candidateSn. It then replaces the
						// old data and the bean to submit, and refills the fields.
						if (candidateRequestBean.data != null && !TextUtils.isEmpty(candidateRequestBean.data.candidateSn)) {
							candidateBeanOldData = candidateRequestBean.data;
							candidateBeanNewCreate.initForCreateNewCandidate(candidateBeanOldData);
							setOldData();
						}
					}

					@Override
					public void onFailed(Object object) {

					}
				});
	}

	@Override
	public String getPageTitle() {
		// The title depends on the mode; a bean loaded by getCandidateDetail keeps the page in
		// edit mode.
		return candidateBeanOldData == null ? "新建简历页" : "编辑简历页";
	}

	@Override
	protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
	}
}
