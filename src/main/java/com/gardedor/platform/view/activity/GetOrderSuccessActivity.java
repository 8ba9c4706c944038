/*
 * Shows one order's details for the grab_id passed in the starting Intent. initView binds the
 * views and then calls initIntent, which asks GetOrderSuccessPresenter for the order. The
 * presenter answers through getOrderDetail, which fills the views, or through error. The bid
 * button passes the same grab_id on to GetOrderPostActivity and the back button opens
 * MainActivity; both then close this screen.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.GetOrderSuccessPresenter;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.GetOrderSuccessImp;
import com.umeng.analytics.MobclickAgent;

public class GetOrderSuccessActivity extends BaseActivity implements GetOrderSuccessImp, View.OnClickListener {

	CircleImageView mIcon;
	TextView mOrderDoctor, mCountDownTV, mBidPrice;
	TextView mDoctorNameTV, mJobNameTV, mHospital_departmentTV, mTimeTV, mCanTime;
	TextView mBidEdit;
	// 抢单人详情 姓名 身份证号
	TextView mPersonDetail, mPersonName, mPersonID;
	Button mGoGetOrderBtn, mPostBtn;

	/**
	 * grab_id from the starting Intent; it is passed on again when opening GetOrderPostActivity.
	 */
	String id;
	OrderBean mOrderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_success);
		initTitle();
		initView();
	}

	private void initIntent() {
		id = getIntent().getStringExtra("grab_id");
		GetOrderSuccessPresenter gp = new GetOrderSuccessPresenter(mActivity, this);
		gp.getData(id);
	}

	@Override
	public void initView() {
		View v1 = findViewById(R.id.line_empty_dot1);
		v1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v2 = findViewById(R.id.line_empty_dot2);
		v2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v3 = findViewById(R.id.line_empty_dot3);
		v3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mCanTime = (TextView) findViewById(R.id.bid_order_time);
		mCountDownTV = (TextView) findViewById(R.id.order_count_down_time);
		mIcon = (CircleImageView) findViewById(R.id.get_order_avatar);
		mDoctorNameTV = (TextView) findViewById(R.id.get_order_doctor_name);
		mJobNameTV = (TextView) findViewById(R.id.get_order_doctor_job_name);
		mHospital_departmentTV = (TextView) findViewById(R.id.get_order_hospital_name);
		mTimeTV = (TextView) findViewById(R.id.get_order_time);

		mBidEdit = (TextView) findViewById(R.id.get_order_total);
		mPersonName = (TextView) findViewById(R.id.get_order_person_detail_name);
		mPersonID = (TextView) findViewById(R.id.get_order_person_detail_id);
		mGoGetOrderBtn = (Button) findViewById(R.id.get_order_is_bid);
		mPostBtn = (Button) findViewById(R.id.get_order_post_check);
		mGoGetOrderBtn.setOnClickListener(this);
		mPostBtn.setOnClickListener(this);

		mBidPrice = (TextView) findViewById(R.id.get_order_bid_order);
		// Fake bold makes the paint draw these three section headers thicker without needing a
		// bold typeface.
		TextPaint b = mBidPrice.getPaint();
		b.setFakeBoldText(true);
		mOrderDoctor = (TextView) findViewById(R.id.get_order_order_doctor);
		TextPaint o = mOrderDoctor.getPaint();
		o.setFakeBoldText(true);
		mPersonDetail = (TextView) findViewById(R.id.get_order_person_detail);
		TextPaint p = mPersonDetail.getPaint();
		p.setFakeBoldText(true);

		// Must run last, because the request it starts is answered in getOrderDetail, which writes
		// to the views bound above.
		initIntent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The CHANNEL value is non-empty, so after a successful upload GetOrderPostActivity opens
		// MainActivity before it finishes.
		case R.id.get_order_is_bid:
			Intent intent = new Intent(this, GetOrderPostActivity.class);
			intent.putExtra("grab_id", id);
			intent.putExtra(GetOrderPostActivity.CHANNEL, "my_receive");
			startActivity(intent);
			finish();
			break;
		}

	}

	private void initTitle() {
		TextView middle = (TextView) findViewById(R.id.title_bar_middle);
		middle.setText("抢单成功");

		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转回主页
				startActivity(new Intent(GetOrderSuccessActivity.this, MainActivity.class));
				GetOrderSuccessActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetOrderSuccessActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetOrderSuccessActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void error(String errorString) {
		// Only a non-empty message shows a toast; the views keep their layout values.
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void getOrderDetail(OrderBean orderBean) {
		this.mOrderBean = orderBean;
		// A null or empty doctor_name selects the hospital form: the hospital picture (falling
		// back to hospital_icon0), the hospital name in the name field, a blank job title and the
		// department alone. Otherwise the view shows the doctor's avatar, name and job title, plus
		// hospital and department.
		if (mOrderBean.doctor_name == null || mOrderBean.doctor_name.equals("")) {
			mOrderDoctor.setText("预约挂号");
			Glide.with(mActivity).load(mOrderBean.hospital_pic).error(R.drawable.hospital_icon0).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.hospital_name);
			mJobNameTV.setText("");
			mHospital_departmentTV.setText(mOrderBean.department_name);
		} else {
			mOrderDoctor.setText("预约医生");
			Glide.with(mActivity).load(mOrderBean.avatar_file).error(R.drawable.default_avatar).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.doctor_name);
			mJobNameTV.setText(mOrderBean.job_name);
			mHospital_departmentTV.setText(mOrderBean.hospital_name + "  " + mOrderBean.department_name);
		}

		// A day_time of "1" appends morning and "2" appends afternoon to the appointment time. Any
		// other value, null included, leaves mTimeTV unchanged.
		if ("1".equals(mOrderBean.day_time)) {
			mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 上午");
		} else if ("2".equals(mOrderBean.day_time)) {
			mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 下午");
		}

		mBidEdit.setText(mOrderBean.total_amount + " 元");
		mPersonName.setText("姓名: " + mOrderBean.family_name);
		mPersonID.setText("身份证: " + mOrderBean.identity_card);
	}
}
