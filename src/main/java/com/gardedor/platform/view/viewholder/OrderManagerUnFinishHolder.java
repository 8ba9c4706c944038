/*
 * Builds and fills one row of an order list. newView inflates the row layout, keeps its child
 * views in fields and attaches the shared click listener to the result and detail areas.
 * updateView then writes an OrderBean's status, doctor or hospital details, visit time and price
 * into those kept views, and tags both areas with the bean. newView must run before updateView on
 * the same holder, because updateView uses the fields it sets.
 */
package com.gardedor.platform.view.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.view.adapter.FHBaseAdapter;

@SuppressLint("InflateParams")
public class OrderManagerUnFinishHolder implements FHBaseAdapter.IUpdatableViewHolder{
	RelativeLayout mResultRelativeLayout;
	RelativeLayout mDetailRelativeLayout;
	TextView mResult;
	TextView mTime;
	TextView mName;
	TextView mJobName;	
	TextView mHospital;
	TextView mFee;
	TextView mPayStatus;
	ImageView mResultIcon;
	View line3;
	CircleImageView mIcon;
	View.OnClickListener listener;
	Context context;
	public OrderManagerUnFinishHolder(Context context,View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public View newView() {
		View mView = LayoutInflater.from(context).inflate(R.layout.item_main_order1, null);
		mResultRelativeLayout=(RelativeLayout) mView.findViewById(R.id.item_order_result);
		mDetailRelativeLayout=(RelativeLayout) mView.findViewById(R.id.item_main_order_detail1);
		line3 = mView.findViewById(R.id.line3);
		mResultIcon=(ImageView) mView.findViewById(R.id.item_time_icon1);
		mResult=(TextView) mView.findViewById(R.id.item_count_time1);
		mIcon=(CircleImageView) mView.findViewById(R.id.item_main_doctor_avatar1);
		mName=(TextView) mView.findViewById(R.id.item_main_doctor_name1);
		mJobName = (TextView)mView.findViewById(R.id.item_main_doctor_job_name1);
		mHospital=(TextView) mView.findViewById(R.id.item_main_doctor_hospital1);
		mTime=(TextView) mView.findViewById(R.id.item_main_person_time1);
		mFee=(TextView) mView.findViewById(R.id.item_main_order_fee1);
		mPayStatus = (TextView) mView.findViewById(R.id.item_order_status);
		mResultRelativeLayout.setOnClickListener(listener);
		mDetailRelativeLayout.setOnClickListener(listener);
		return mView;
	}

	public void updateView(Context context, int pos, Object obj) {
		OrderBean ob = (OrderBean) obj;
		if(ob != null){
			// Only the row at position 0 shows line3; every other position hides it.
			if(pos!=0){
				line3.setVisibility(View.GONE);
			}else{
				line3.setVisibility(View.VISIBLE);
			}
			// Any result text set in these branches is overwritten by status_text below, so only
			// the icon and pay text from a branch stay on screen. A status outside "0" to "3"
			// leaves the icon and pay text from the previous bind.
			if("0".equals(ob.status)){
				mResultIcon.setImageResource(R.drawable.is_can);
				mResult.setText(ob.endtime);
				mPayStatus.setText("");
			}else if("1".equals(ob.status)){
				mResultIcon.setImageResource(R.drawable.get_order);
				mResult.setText("抢单成功");
				mPayStatus.setText(ob.apply_text);
			}else if("2".equals(ob.status)){
				mResultIcon.setImageResource(R.drawable.get_order);
				mPayStatus.setText(ob.pay_text);
			}else if("3".equals(ob.status)){
				mResultIcon.setImageResource(R.drawable.not_get_order);
				mResult.setText("抢单失败");
				mPayStatus.setText("");
			}
			mResult.setText(ob.status_text);
			// doctor_name must be non-null here. An empty name switches the row to hospital
			// picture and name, with the job title cleared.
			if(!ob.doctor_name.isEmpty()){
				Glide.with(context).load(ob.avatar_file).into(mIcon);
				mName.setText(ob.doctor_name);
				mJobName.setText(ob.job_name);
				mHospital.setText(ob.hospital_name+"  \n"+ob.department_name);
			}else {
				Glide.with(context).load(ob.hospital_pic).into(mIcon);
				mName.setText(ob.hospital_name);
				mHospital.setText(ob.department_name);
				mJobName.setText("");
			}
			// A day_time other than "1" or "2" leaves the visit-time text from whatever bean was
			// bound before.
			if("1".equals(ob.day_time)){
				mTime.setText("就诊时间："+ob.appointment_time+" 上午");
			}else if("2".equals(ob.day_time)){
				mTime.setText("就诊时间："+ob.appointment_time+" 下午");
			}
			mFee.setText("最终定价："+ob.total_amount);
			// The tag gives the shared listener the bean of the clicked row.
			mResultRelativeLayout.setTag(ob);
			mDetailRelativeLayout.setTag(ob);
		}
	}

}
