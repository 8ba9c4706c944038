/*
 * Holds one order row in a ListView backed by FHBaseAdapter. newView inflates item_main_order and
 * caches its child views, and updateView then fills those cached views from an OrderBean, so
 * newView must run first on each instance. Whether the grab button is active is decided by
 * comparing the current time with the order's end time, not by a flag on the bean.
 */
package com.gardedor.platform.view.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.utils.TimeUtils;
import com.gardedor.platform.view.adapter.FHBaseAdapter;

@SuppressLint({ "NewApi", "InflateParams" })
public class MainViewHolderForListView implements
		FHBaseAdapter.IUpdatableViewHolder {

	/** 剩余时间 */
	TextView mCountTime;
	/** 头像 */
	CircleImageView mIcon;
	/** 姓名 */
	TextView mName;
	/** 职称 */
	TextView mJobName;
	/** 地点 */
	TextView mHospital;
	/** 时间 */
	TextView mTime;
	/** 费用 */
	TextView mFee;
	/** 按钮 */
	Button mButton;
	Context mContext;
	View mView;
	View line;

	OnClickListener listener;

	// Only stores the context and click listener; the views are created later in newView.
	public MainViewHolderForListView(Context mContext, OnClickListener listener) {

		this.mContext = mContext;
		this.listener = listener;
	}

	@Override
	public View newView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.item_main_order,
				null);
		mCountTime = (TextView) mView.findViewById(R.id.item_count_time_s);
		mIcon = (CircleImageView) mView
				.findViewById(R.id.item_main_doctor_avatar);
		mName = (TextView) mView.findViewById(R.id.item_main_doctor_name);
		mJobName = (TextView) mView
				.findViewById(R.id.item_main_doctor_job_name);
		mHospital = (TextView) mView
				.findViewById(R.id.item_main_doctor_hospital);
		mTime = (TextView) mView.findViewById(R.id.item_main_person_time);
		mFee = (TextView) mView.findViewById(R.id.item_main_order_fee);
		mButton = (Button) mView.findViewById(R.id.item_main_get_order);
		line = mView.findViewById(R.id.item_line);
		return mView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void updateView(Context context, int pos, Object obj) {
		OrderBean ob = (OrderBean) obj;
		long currTime = System.currentTimeMillis();
		mCountTime.setText(ob.endtime);
		// An empty doctor_name selects the hospital picture and hospital fields; no error
		// placeholder is given to Glide here.
		if (ob.doctor_name.isEmpty()) {
			Glide.with(mContext).load(ob.hospital_pic).into(mIcon);
		} else {
			Glide.with(mContext).load(ob.avatar_file).into(mIcon);
		}
		if (ob.doctor_name.isEmpty()) {
			mName.setText(ob.hospital_name);
			mJobName.setText("");
			mHospital.setText(ob.department_name);
		} else {
			mName.setText(ob.doctor_name);
			mJobName.setText(ob.job_name);
			mHospital.setText(ob.hospital_name + "  \n" + ob.department_name);
		}

		// No morning or afternoon suffix is added in this holder; appointment_time is shown as it
		// is.
		mTime.setText("就诊时间：" + ob.appointment_time);

		// 截止时间之前可以抢单
		if (currTime < TimeUtils.fromDatetoStamp(ob.endtime)) {
			mButton.setClickable(true);
			mButton.setOnClickListener(listener);
			mButton.setBackgroundResource(R.drawable.corner_e3393c_bg);
			mButton.setText("我要抢单");
			mButton.setTag(ob);
		} else {
			mButton.setClickable(false);
			mButton.setBackgroundResource(R.drawable.corner_2cd6b2_bg);
			mButton.setText(ob.is_can_text);
		}
	}

}
