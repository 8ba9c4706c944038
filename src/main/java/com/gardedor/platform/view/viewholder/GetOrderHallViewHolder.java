/*
 * Binds one order row in a RecyclerView. The constructor inflates item_main_order and caches its
 * child views. bindData casts the Bean to OrderBean and writes it into those views, choosing
 * doctor or hospital details and the grab-button state from the bean's fields. Button clicks go to
 * the listener passed in, which reads the bound OrderBean from the button's tag.
 */
package com.gardedor.platform.view.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.Bean;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;

@SuppressLint({ "NewApi", "InflateParams" })
public class GetOrderHallViewHolder extends BaseViewHolder {

	/**剩余时间*/
	TextView mCountTime;
	/**头像*/
	CircleImageView mIcon;
	/**姓名*/
	TextView mName;
	/**职称*/
	TextView mJobName;
	/**地点*/
	TextView mHospital;
	/**时间*/
	TextView mTime;
	/**费用*/
	TextView mFee;
	/**按钮*/
	Button mButton;
	
	ViewGroup parent;
	Context mContext;
	TextView tv;

	OnClickListener listener;
	
	public GetOrderHallViewHolder(OnClickListener listener, ViewGroup parent, Context mContext) {
		// The parent is used only for its Context; inflating with a null root means the item
		// root's layout params are not resolved against the RecyclerView.
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_order, null));
		this.listener = listener;
		this.parent = parent;
		this.mContext = mContext;

		mCountTime = (TextView) itemView.findViewById(R.id.item_count_time_s);
		mIcon = (CircleImageView) itemView
				.findViewById(R.id.item_main_doctor_avatar);
		mName = (TextView) itemView.findViewById(R.id.item_main_doctor_name);
		mJobName = (TextView) itemView
				.findViewById(R.id.item_main_doctor_job_name);
		mHospital = (TextView) itemView
				.findViewById(R.id.item_main_doctor_hospital);
		mTime = (TextView) itemView.findViewById(R.id.item_main_person_time);
		mFee = (TextView) itemView.findViewById(R.id.item_main_order_fee);
		mButton = (Button) itemView.findViewById(R.id.item_main_get_order);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void bindData(Bean bean, int position) {
		OrderBean ob = (OrderBean) bean;
		mCountTime.setText(ob.endtime);
		// doctor_name must be non-null because isEmpty is called on it. An empty name marks an
		// order without a doctor, so the row shows the hospital picture and hospital fields
		// instead.
		if(!ob.doctor_name.isEmpty()){
			Glide.with(mContext).load(ob.avatar_file).error(R.drawable.default_avatar).into(mIcon);
		}else{
			Glide.with(mContext).load(ob.hospital_pic).error(R.drawable.hospital_icon0).into(mIcon);
		}
		if(ob.doctor_name.isEmpty()){
			mName.setText(ob.hospital_name);
			mHospital.setText(ob.department_name);
			mJobName.setText("");
		}else {
			mName.setText(ob.doctor_name);
			mHospital.setText(ob.hospital_name+" \n"+ob.department_name);
			mJobName.setText(ob.job_name);
		}


		// A day_time of "1" appends morning (上午) and "2" appends afternoon (下午); any other value
		// leaves mTime as it was.
		if ("1".equals(ob.day_time)) {
			mTime.setText("就诊时间：" + ob.appointment_time + " 上午");
		} else if ("2".equals(ob.day_time)) {
			mTime.setText("就诊时间：" + ob.appointment_time + " 下午");
		}
		// The fee is always blanked in this holder.
		mFee.setText("");

		if ("0".equals(ob.is_can)) {
			mButton.setClickable(false);
			mButton.setBackgroundResource(R.drawable.corner_2cd6b2_bg);
			mButton.setText("已抢单");
		} else if ("1".equals(ob.is_can)) {
			mButton.setClickable(true);
			mButton.setOnClickListener(listener);
			mButton.setBackgroundResource(R.drawable.corner_e3393c_bg);
			mButton.setText("我要抢单");
			mButton.setTag(ob);
		}
	}

}
