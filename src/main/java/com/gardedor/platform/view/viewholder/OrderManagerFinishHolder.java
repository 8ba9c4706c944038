/*
 * Holds one finished order row in a ListView. newView inflates item_main_order1, caches its views
 * and hooks the listener to the result area and the whole row. updateView fills those views from
 * an OrderBean and tags both areas with it, so one listener serves every row and reads the order
 * from the clicked view. The payment status decides whether the result area stays clickable.
 */
package com.gardedor.platform.view.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.view.adapter.FHBaseAdapter;

@SuppressLint("InflateParams")
public class OrderManagerFinishHolder implements
		FHBaseAdapter.IUpdatableViewHolder {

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
	/** 结果 */
	TextView mResult;
	/** 付款状态 */
	TextView mPayStatus;
	RelativeLayout mRelativeLayout;
	/** 整个绑定区 */
	RelativeLayout mAllLayout;
	/** 结果icon */
	ImageView mResultIcon;

	Context context;
	OnClickListener listener;
	View line3;

	public OrderManagerFinishHolder(Context context, OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View newView() {
		View mView = LayoutInflater.from(context).inflate(R.layout.item_main_order1, null);
		line3=mView.findViewById(R.id.line3);
		mResultIcon = (ImageView) mView.findViewById(R.id.item_time_icon1);
		mResult = (TextView) mView.findViewById(R.id.item_count_time1);
		mIcon = (CircleImageView) mView.findViewById(R.id.item_main_doctor_avatar1);
		mName = (TextView) mView.findViewById(R.id.item_main_doctor_name1);
		mJobName = (TextView) mView.findViewById(R.id.item_main_doctor_job_name1);
		mHospital = (TextView) mView.findViewById(R.id.item_main_doctor_hospital1);
		mTime = (TextView) mView.findViewById(R.id.item_main_person_time1);
		mFee = (TextView) mView.findViewById(R.id.item_main_order_fee1);
		mPayStatus = (TextView) mView.findViewById(R.id.item_order_status);
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.item_order_result);
		mAllLayout = (RelativeLayout) mView.findViewById(R.id.item_main_order_detail1);
		// The listeners are attached here once; updateView attaches it again only for a pay_status
		// of "1".
		mRelativeLayout.setOnClickListener(listener);
		mAllLayout.setOnClickListener(listener);
		return mView;
	}

	@Override
	public void updateView(Context context, int pos, Object obj) {
		OrderBean ob = (OrderBean) obj;
		
		// A null bean leaves the row showing whatever it displayed before.
		if (ob!=null) {
			
			// Only the first row (pos 0) shows the line3 divider; pos 3, for example, hides it.
			if(pos!=0){
				line3.setVisibility(View.GONE);
			}else{
				line3.setVisibility(View.VISIBLE);
			}
			
			mResult.setText(ob.status_text);
			// Glide uses the context passed to updateView, which shadows the field of the same
			// name.
			if(!ob.doctor_name.isEmpty()){
				Glide.with(context).load(ob.avatar_file).into(mIcon);
				mName.setText(ob.doctor_name);
				mJobName.setText(ob.job_name);
				mHospital.setText(ob.hospital_name+"  \n"+ob.department_name);
			}else{
				Glide.with(context).load(ob.hospital_pic).into(mIcon);
			
				mName.setText(ob.hospital_name);
				mHospital.setText(ob.department_name);
				mJobName.setText("");
			}

			// A day_time of "1" or "2" adds morning or afternoon; other values leave mTime
			// untouched.
			if ("1".equals(ob.day_time)) {
				mTime.setText("就诊时间：" + ob.appointment_time + " 上午");
			} else if ("2".equals(ob.day_time)) {
				mTime.setText("就诊时间：" + ob.appointment_time + " 下午");
			}
			mFee.setText("最终定价："+ob.total_amount);

			// A pay_status of "1" makes the result area clickable with the listener, and "2"
			// disables it. Any other value keeps the state from an earlier binding.
			if ("1".equals(ob.pay_status)) {
				mRelativeLayout.setClickable(true);
				mRelativeLayout.setOnClickListener(listener);
			} else if("2".equals(ob.pay_status)){
				mRelativeLayout.setClickable(false);
			}

			mPayStatus.setText(ob.pay_text);
			mAllLayout.setTag(ob);
			mRelativeLayout.setTag(ob);
		}

	}

}
