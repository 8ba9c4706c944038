/*
 * Screen for entering a registration-slot listing: the user picks a slot type, a hospital, a
 * department, an optional doctor, a date with half-day, a count and a price, and submitting passes
 * an OrderBean to SrcDetailActivity1. Picker screens are opened with startActivityForResult, and
 * their answers come back through onActivityResult, which writes the chosen names and ids into the
 * string fields and labels. Those fields are shared state: setBg, the result handler and the
 * prefill code in initView all reset or fill them, and isValid reads them before submit copies
 * them into a new bean. When launched with an OrderBean extra, initView prefills everything from
 * it and marks it as an edit, so the submitted bean carries its id.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ResourceAsColor")
public class MeOrderPostActivity extends BaseActivity implements View.OnClickListener {
	
	public static MeOrderPostActivity mInstance;	
	/**
	 * Result codes the picker screens return; onActivityResult matches on these, not on the
	 * 512-based request codes used when starting the pickers.
	 */
	public static final int HOSPITAL_RESULT_CODE = 256;
	public static final int DEPARTMENT_RESULT_CODE = 257;
	public static final int DOCTOR_RESULT_CODE = 258;
	public static final int END_TIME_RESULT_CODE = 260;
	public static final int FINISH=261;
	
	OrderBean mOrderBean;
	
	/**
	 * Slot type "1" to "4", set only through setBg; "4" is the only type that allows a doctor to
	 * be picked, and isValid requires one for it.
	 */
	String mAppointmentType = "1";
	/**
	 * Sent as the bean's type; nothing on this screen changes it.
	 */
	String mType = "1";
	/**
	 * Refreshed from the price field by isValid, so at submit time it holds the trimmed typed
	 * value.
	 */
	String bid_price = "";
	
	TextView mHospitalName;
	TextView mDepartmentName;
	TextView mDoctorName;
	TextView mTimeEnd;
	EditText mShowNum;
	/**
	 * Count sent on submit, changed by the plus and minus buttons and by the edit prefill; the
	 * submitted count comes from here, not from the text in mShowNum.
	 */
	int mNumInt = 1;
	EditText mBid;
	CheckBox mCheckBox;
	
	TextView subtraction;
	TextView normal;
	TextView expert;
	TextView special;
	TextView appoint;
	
	/**
	 * An empty string means not chosen; the isEmpty checks in onClick and isValid rely on these
	 * never being null.
	 */
	String hospital_name = "";
	String hospital_id = "";
	String department_name = "";
	String department_id = "";
	String doctor_name = "";
	String doctor_id = "";
	String appoint_time="";
	/**
	 * Holds either "1"/"2" or the half-day text returned by the calendar; submit maps both forms
	 * to "1" or "2".
	 */
	String day_time="";
	
	public static final String IS_FINISH="is_finish";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference to the most recently created instance of this screen, cleared in
		// onDestroy.
		mInstance=this;
		init();
	}
	@Override
	public void init() {
		setContentView(R.layout.activity_post_me_order);
		
		// Must run before initView, which prefills from the bean read here.
		initIntent();

		initTitle();
		
		initView();
	}
	
	
	private void initIntent(){
		// Null when no bean is passed, which makes this a new listing rather than an edit.
		mOrderBean=(OrderBean) getIntent().getSerializableExtra(SrcDetailActivity2.SRC_DETAIL);
	}

	@Override
	public void initView() {
		normal=$(R.id.post_me_order_src_normal);
		normal.setOnClickListener(this);
		expert=$(R.id.post_me_order_src_expert);
		expert.setOnClickListener(this);
		special=$(R.id.post_me_order_src_special);
		special.setOnClickListener(this);
		appoint=$(R.id.post_me_order_src_appoint);
		appoint.setOnClickListener(this);
		
		RelativeLayout hospitalLayout=$(R.id.post_me_order_hospital_layout);
		hospitalLayout.setOnClickListener(this);
		mHospitalName=$(R.id.post_me_order_hospital_name);
		
		RelativeLayout departmentLayout=$(R.id.post_me_order_department_layout);
		departmentLayout.setOnClickListener(this);
		mDepartmentName=$(R.id.post_me_order_department_name);
		
		RelativeLayout doctorLayout=$(R.id.post_me_order_doctor_layout);
		doctorLayout.setOnClickListener(this);
		mDoctorName=$(R.id.post_me_order_doctor_name);
		
		RelativeLayout timeLayout=$(R.id.post_me_order_time_layout);
		timeLayout.setOnClickListener(this);
		mTimeEnd=$(R.id.post_me_order_time_end);
		
		TextView plus=$(R.id.post_me_order_num_plus);
		plus.setOnClickListener(this);
		mShowNum=$(R.id.post_me_order_num_num);
		subtraction=$(R.id.post_me_order_num_sub);
		subtraction.setOnClickListener(this);
		
		mBid=$(R.id.post_me_order_bid);
				
		mCheckBox=$(R.id.post_me_order_checkbox);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		TextView agreement=$(R.id.post_me_order_agreement);
		agreement.setOnClickListener(this);
		
		Button submit=$(R.id.post_me_order_submit);
		submit.setOnClickListener(this);

		if (null!=mOrderBean) {
			mOrderBean.isEdit=true;
			// setBg runs before the doctor fields are restored because types 1 to 3 clear
			// doctor_id and doctor_name; a non-numeric appointment_type throws
			// NumberFormatException.
			setBg(Integer.parseInt(mOrderBean.appointment_type));
			mHospitalName.setText(mOrderBean.hospital_name);
			hospital_name=mOrderBean.hospital_name;
			hospital_id=mOrderBean.hospital_id;
			department_id=mOrderBean.department_id;
			doctor_id=mOrderBean.doctor_id;
			mDepartmentName.setText(mOrderBean.department_name);
			if ("1".equals(mOrderBean.daytime)) {
				day_time="1";
				mTimeEnd.setText(mOrderBean.appointment_time+" 上午");
			}else if ("2".equals(mOrderBean.daytime)) {
				day_time="2";
				mTimeEnd.setText(mOrderBean.appointment_time+" 下午");
			}else {
				mTimeEnd.setText(mOrderBean.appointment_time);
			}
			// Whichever branch ran above, day_time ends up as the bean's raw daytime value, which
			// submit maps again.
			day_time=mOrderBean.daytime;
			department_name=mOrderBean.department_name;
			// An empty doctor name leaves the doctor label as setBg or the layout left it.
			if (!mOrderBean.doctor_name.isEmpty()) {
				mDoctorName.setText(mOrderBean.doctor_name);
				doctor_name=mOrderBean.doctor_name;
				
			}
			appoint_time=mOrderBean.appointment_time;
			
			mShowNum.setText(mOrderBean.num);
			// A non-numeric count throws NumberFormatException; the minus button is not greyed
			// here even at 1, so the guard in the minus case is what keeps the floor.
			mNumInt=Integer.parseInt(mOrderBean.num);
			
			mBid.setText(mOrderBean.price);
			bid_price=mOrderBean.price;
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.post_me_order_src_normal:
			setBg(1);
			break;
			
		case R.id.post_me_order_src_expert:
			setBg(2);
			break;
			
		case R.id.post_me_order_src_special:
			setBg(3);
			break;
			
		case R.id.post_me_order_src_appoint:
			setBg(4);
			break;
			
		case R.id.post_me_order_hospital_layout:
			Intent intent0=new Intent(mActivity, HospitalListActivity.class);
			// The hospital picker's result code, not this request code, selects the branch on
			// return.
			startActivityForResult(intent0, 512+1);
			break;
			
		case R.id.post_me_order_department_layout:
			// The department list is filtered by hospital_id, so a hospital must be chosen first.
			if (hospital_name.isEmpty()) {
				ToastUtils.showLong(mActivity, "请先选择医院");
			}
			else {
				Intent intent=new Intent(mActivity, DepartmentListActivity.class);
				intent.putExtra(DepartmentListActivity.HOSPITAL_ID, hospital_id);
				startActivityForResult(intent, 512+2);
			}
			break;
			
		case R.id.post_me_order_doctor_layout:
			
			// Doctor choice is offered only for type "4", and the list needs both the hospital and
			// department ids.
			if (!mAppointmentType.equals("4")) {
				ToastUtils.showLong(mActivity, "请先选择号源类型为指定知名专家号");
			}
			else {
				if (hospital_name.isEmpty()||department_name.isEmpty()) {
					ToastUtils.showLong(mActivity, "请先选择医院或者科室");
				}
				else {
					Intent intent2=new Intent(mActivity, DoctorListActivity.class);
					intent2.putExtra(DoctorListActivity.HOSPITAL_ID, hospital_id);
					intent2.putExtra(DoctorListActivity.DEPARTMENT_ID, department_id);
					startActivityForResult(intent2, 512+3);
				}
			}
			
			break;
			
		case R.id.post_me_order_time_layout:
			Intent intent4=new Intent(mActivity, CalendarActivity.class);
			intent4.putExtra(CalendarActivity.DATE_TAG, "1");
			startActivityForResult(intent4, 512+5);
			break;
			
		case R.id.post_me_order_num_sub:
			// the count never drops below one
			if (mNumInt<=1) {
				break;
			}
			mNumInt--;
			mShowNum.setText(mNumInt+"");
			// Example: from 2, one tap gives 1, so the button is made unclickable and greyed; from
			// 3, it gives 2 and the text stays black.
			if (mNumInt==1) {
				subtraction.setClickable(false);
				subtraction.setTextColor(getResources().getColor(R.color.color_dddddd));
			}else if (mNumInt>1) {
				subtraction.setTextColor(Color.BLACK);
			}
			break;
			
		case R.id.post_me_order_num_plus:
			// No upper bound; any value above one re-enables the minus button.
			mNumInt++;
			if (mNumInt>1) {
				subtraction.setClickable(true);
				subtraction.setTextColor(Color.BLACK);
			}
			mShowNum.setText(mNumInt+"");
			break;
		case R.id.post_me_order_agreement:
			Intent intent5=new Intent(mActivity,WebViewActivity.class);
			intent5.putExtra(WebViewActivity.INTENT_TAG, "http://platform.example/index/bagree/");
			startActivity(intent5);
			break;

		case R.id.post_me_order_submit:
			
			// isValid also refreshes bid_price, so it must run before the bean is filled.
			if (isValid()) {
				OrderBean ob=new OrderBean();
									
				ob.appointment_type=mAppointmentType;
				ob.hospital_name=hospital_name;
				ob.hospital_id=hospital_id;
				ob.department_name=department_name;
				ob.department_id=department_id;
				ob.doctor_name=doctor_name;
				ob.doctor_id=doctor_id;
				ob.appointment_time=appoint_time;
				ob.price=bid_price;
				ob.num=mNumInt+"";
				ob.type=mType;
				
				// morning maps to "1", afternoon to "2"
				if ("上午".equals(day_time)||"1".equals(day_time)) {
					ob.day_time="1";
				}else if ("下午".equals(day_time)||"2".equals(day_time)) {
					ob.day_time="2";
				}
				
				// Only an edited listing copies the original id onto the new bean; a new listing
				// leaves id unset.
				if (null!=mOrderBean&&mOrderBean.isEdit) {
					ob.isEdit=true;
					ob.id=mOrderBean.id;
				}
				
				Intent intent3=new Intent(this,SrcDetailActivity1.class);
				intent3.putExtra(SrcDetailActivity1.SRC_DETAIL, ob);
				// This screen is not finished here and stays open beneath the next one.
				startActivity(intent3);
			}
			
			break;
			
		// The title's right-hand text opens the same agreement page as the agreement link.
		case R.id.title_bar_right:
			Intent intent6=new Intent(mActivity,WebViewActivity.class);
			intent6.putExtra(WebViewActivity.INTENT_TAG, "http://platform.example/index/bagree/");
			startActivity(intent6);
			break;
			
		default:
			break;
		}

	}
	
	private void initTitle(){
		
		((TextView)$(R.id.title_bar_middle)).setText("我的资源");
		ImageView back=$(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView service=$(R.id.title_bar_right);
		service.setText("发布须知");
		service.setOnClickListener(this);
		
	}
	
	/**
	 * Maps button index 1 to 4 to mAppointmentType and highlights only that button; values outside
	 * 1 to 4 change nothing. Types 1 to 3 also drop any chosen doctor and show the placeholder
	 * text, while type 4 keeps the current doctor.
	 */
	private void setBg(int i){
		switch (i) {
		case 1:
			mAppointmentType = "1";
			
			doctor_id = "";
			doctor_name = "";
			mDoctorName.setText("不选择医生则号源挂至科室");
			
			normal.setBackgroundResource(R.drawable.btn_order_pressed);
			expert.setBackgroundResource(R.drawable.btn_order_normal);
			special.setBackgroundResource(R.drawable.btn_order_normal);
			appoint.setBackgroundResource(R.drawable.btn_order_normal);
			break;
			
		case 2:
			mAppointmentType = "2";
			
			doctor_id = "";
			doctor_name = "";
			mDoctorName.setText("不选择医生则号源挂至科室");
			
			normal.setBackgroundResource(R.drawable.btn_order_normal);
			expert.setBackgroundResource(R.drawable.btn_order_pressed);
			special.setBackgroundResource(R.drawable.btn_order_normal);
			appoint.setBackgroundResource(R.drawable.btn_order_normal);
			break;
			
		case 3:
			mAppointmentType = "3";
			
			doctor_id = "";
			doctor_name = "";
			mDoctorName.setText("不选择医生则号源挂至科室");
			
			normal.setBackgroundResource(R.drawable.btn_order_normal);
			expert.setBackgroundResource(R.drawable.btn_order_normal);
			special.setBackgroundResource(R.drawable.btn_order_pressed);
			appoint.setBackgroundResource(R.drawable.btn_order_normal);
			break;
			
		case 4:
			mAppointmentType = "4";
			
			normal.setBackgroundResource(R.drawable.btn_order_normal);
			expert.setBackgroundResource(R.drawable.btn_order_normal);
			special.setBackgroundResource(R.drawable.btn_order_normal);
			appoint.setBackgroundResource(R.drawable.btn_order_pressed);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Checks run in a fixed order and only the first missing item is reported, as a long toast.
	 * Example: with hospital and department set but no time, it shows the time message and returns
	 * false without looking at price or the agreement box.
	 */
	private boolean isValid() {
		bid_price = mBid.getText().toString().trim();
		
		if (hospital_name.isEmpty()) {
			ToastUtils.showLong(mActivity, "请选择医院");
			return false;
		}
		
		else if (department_name.isEmpty()) {
			ToastUtils.showLong(mActivity, "请选择科室");
			return false;
		}
		
		else if (appoint_time.isEmpty()) {
			ToastUtils.showLong(mActivity, "请选择时间");
			return false;
		}
		
		else if (bid_price.isEmpty()) {
			ToastUtils.showLong(mActivity, "请填写价格");
			return false;
		}
		
		else if (!mCheckBox.isChecked()) {
			ToastUtils.showLong(mActivity, "请确认协议");
			return false;
		}
		else if (mAppointmentType.equals("4")&&doctor_name.isEmpty()) {
				ToastUtils.showLong(mActivity, "请选择医生");
				return false;
			}
		else {
			return true;
		}
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Dispatches on the result code the picker sets; any other code, including RESULT_CANCELED
		// from a backed-out picker, changes nothing.
		switch (resultCode) {
		case HOSPITAL_RESULT_CODE:
			hospital_name = data.getStringExtra(HospitalListActivity.HOSPITAL_NAME);
			hospital_id = data.getStringExtra(HospitalListActivity.HOSPITAL_ID);
			
			mHospitalName.setText(hospital_name);
			
			// A new hospital invalidates the department and doctor, which belonged to the previous
			// one.
			department_id = "";
			department_name = "";
			mDepartmentName.setText("");
			
			// Type "4" leaves the doctor label blank because a doctor must still be picked; other
			// types show the same placeholder text setBg uses.
			if ("4".equals(mAppointmentType)) {
				doctor_id = "";
				doctor_name = "";
				mDoctorName.setText(doctor_name);
			}else {
				doctor_id = "";
				doctor_name = "";
				mDoctorName.setText("不选择医生则号源挂至科室");
			}
			break;

		case DEPARTMENT_RESULT_CODE:
			department_name = data.getStringExtra(DepartmentListActivity.DEPARTMENT_NAME);
			department_id = data.getStringExtra(DepartmentListActivity.DEPARTMENT_ID);
			
			mDepartmentName.setText(department_name);
			
			// A new department likewise clears the doctor, with the same label rule as a hospital
			// change.
			if ("4".equals(mAppointmentType)) {
				doctor_id = "";
				doctor_name = "";
				mDoctorName.setText(doctor_name);
			}else {
				doctor_id = "";
				doctor_name = "";
				mDoctorName.setText("不选择医生则号源挂至科室");
			}
			break;

		case DOCTOR_RESULT_CODE:
			doctor_name = data.getStringExtra(DoctorListActivity.DOCTOR_NAME);
			doctor_id = data.getStringExtra(DoctorListActivity.DOCTOR_ID);

			mDoctorName.setText(doctor_name);
			
			break;
			
		case END_TIME_RESULT_CODE:
			appoint_time = data.getStringExtra(CalendarActivity.DATE_DATE);
			day_time = data.getStringExtra(CalendarActivity.DATE_NOON);
			
			// The half-day value is shown as the calendar returned it; submit later maps it to "1"
			// or "2".
			mTimeEnd.setText(appoint_time+" "+day_time);
			break;
			
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause under the same page
		// name.
		MobclickAgent.onPageStart("MeOrderPostActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeOrderPostActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance set in
		// onCreate is not wiped.
		if (mInstance == this) {
			mInstance = null;
		}
	}

}
