/*
 * Holds one row of the user's own orders in a ListView. newView inflates item_my_order, caches its
 * views and attaches the shared click listener to the upper and lower sections once. updateView
 * re-tags both sections with the current OrderBean so the listener can tell which order was
 * tapped. It also maps codes in the bean to the type, doctor and time labels and shows the price
 * in yuan (元).
 */
package com.gardedor.platform.view.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.view.adapter.FHBaseAdapter;

@SuppressLint("InflateParams")
public class MeOrderViewHolderForListView implements
		FHBaseAdapter.IUpdatableViewHolder {

	TextView mOrderType;
	CircleImageView mIcon;
	TextView mHospital;
	TextView mDoctorName;
	TextView mTime;
	TextView mFee;
	RelativeLayout orderUp;
	RelativeLayout orderDown;

	Context mContext;
	View mView;

	OnClickListener listener;

	public MeOrderViewHolderForListView(Context mContext,
			OnClickListener listener) {

		this.mContext = mContext;
		this.listener = listener;
	}

	@Override
	public View newView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order,
				null);
		mOrderType = (TextView) mView.findViewById(R.id.my_order_type);
		mIcon = (CircleImageView) mView.findViewById(R.id.order_avatar);
		mHospital = (TextView) mView.findViewById(R.id.order_hospital);
		mDoctorName = (TextView) mView.findViewById(R.id.order_doctor);
		mTime = (TextView) mView.findViewById(R.id.order_time);
		mFee = (TextView) mView.findViewById(R.id.order_fee);
		orderDown = (RelativeLayout) mView.findViewById(R.id.order_down);
		orderUp = (RelativeLayout) mView.findViewById(R.id.order_up);
		orderDown.setOnClickListener(listener);
		orderUp.setOnClickListener(listener);

		return mView;
	}

	@Override
	public void updateView(Context context, int pos, Object obj) {
		OrderBean ob = (OrderBean) obj;
		// The tags must be refreshed on every update because the row view, with its listener, is
		// reused for other positions.
		orderDown.setTag(ob);
		orderUp.setTag(ob);
		// Codes 1 to 4 map to general, expert, special-need and designated-expert labels; any
		// other code leaves the previous label.
		if("1".equals(ob.appointment_type)){
			mOrderType.setText("类型：普通号");	
		}else if("2".equals(ob.appointment_type)){
			mOrderType.setText("类型：专家号");	
		}else if("3".equals(ob.appointment_type)){
			mOrderType.setText("类型：特需号");	
		}else if("4".equals(ob.appointment_type)){
			mOrderType.setText("类型：指定专家号");	
		}
		// Both branches load ob.pic and differ only in the fallback image: a default avatar when a
		// doctor is named, a hospital icon otherwise.
		if(!ob.doctor_name.isEmpty()){
			Glide.with(mContext).load(ob.pic).error(R.drawable.default_avatar).into(mIcon);
			mDoctorName.setText("医生："+ob.doctor_name);

		}else{
			mDoctorName.setText("医生：未指定");
			Glide.with(mContext).load(ob.pic).error(R.drawable.hospital_icon0).into(mIcon);
		}
		
		 mHospital.setText(ob.hospital_name);

		if ("1".equals(ob.daytime)) {
			mTime.setText("时间：" + ob.appointment_time + " 上午");
		} else if ("2".equals(ob.daytime)) {
			mTime.setText("时间：" + ob.appointment_time + " 下午");
		} else if(ob.daytime==null) {
			mTime.setText("时间：" + ob.appointment_time);
		}

		mFee.setText(ob.price+" 元");
	}

}
