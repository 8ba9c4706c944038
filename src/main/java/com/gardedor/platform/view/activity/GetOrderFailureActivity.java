/*
 * Shows a failed order grab using the checked-state layout. init sets the layout, then fills the
 * title bar, then fills the order fields from the intent's OrderBean. The bottom button goes to
 * the order hall and closes this screen. onResume and onPause bracket the page for Umeng
 * analytics.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows an order whose grab failed (status "3"), from the OrderBean passed under
 * GetOrderHallActivity.ORDER_HALL_TAG; the button leads back to the order hall.
 */
public class GetOrderFailureActivity extends BaseActivity {

	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_checked_state);
		initTitle();
		initView();
	}

	@Override
	public void initView() {
		// The caller must put the OrderBean extra; without it ob is null and the field reads below
		// fail.
		OrderBean ob = (OrderBean) getIntent().getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG);
		// Draw the dotted lines in software
		findViewById(R.id.line_empty_dot1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		findViewById(R.id.line_empty_dot2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		findViewById(R.id.line_empty_dot3).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		((TextView) findViewById(R.id.bid_order_time)).setText("抢单失败");
		((TextView) findViewById(R.id.get_order_bid_order)).setText("抢单失败");
		// 与其他订单页相同：无医生名时显示医院
		CircleImageView icon = (CircleImageView) findViewById(R.id.get_order_avatar);
		TextView name = (TextView) findViewById(R.id.get_order_doctor_name);
		TextView job = (TextView) findViewById(R.id.get_order_doctor_job_name);
		TextView hospital = (TextView) findViewById(R.id.get_order_hospital_name);
		if (ob.doctor_name == null || ob.doctor_name.isEmpty()) {
			// Each branch has its own fallback image in case loading fails.
			Glide.with(mActivity).load(ob.hospital_pic).error(R.drawable.hospital_icon0).into(icon);
			name.setText(ob.hospital_name);
			job.setText("");
			hospital.setText(ob.department_name);
		} else {
			Glide.with(mActivity).load(ob.avatar_file).error(R.drawable.default_avatar).into(icon);
			name.setText(ob.doctor_name);
			job.setText(ob.job_name);
			hospital.setText(ob.hospital_name + "  " + ob.department_name);
		}
		((TextView) findViewById(R.id.get_order_input_bid_txt)).setText(ob.total_amount);
		TextView time = (TextView) findViewById(R.id.get_order_time);
		// day_time "1" is morning and "2" is afternoon; any other value leaves the layout's
		// default text in place.
		if ("1".equals(ob.day_time)) {
			time.setText("就诊时间：" + ob.appointment_time + " 上午");
		} else if ("2".equals(ob.day_time)) {
			time.setText("就诊时间：" + ob.appointment_time + " 下午");
		}
		((TextView) findViewById(R.id.get_order_person_detail_name)).setText("姓名：" + ob.family_name);
		((TextView) findViewById(R.id.get_order_person_detail_id)).setText("身份证：" + ob.identity_card);

		Button button = (Button) findViewById(R.id.get_order_is_bid);
		button.setText("继续去抢单");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs after starting the hall so that Back does not return to this failed
				// order.
				startActivity(new Intent(mActivity, GetOrderHallActivity.class));
				finish();
			}
		});
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_bar_middle)).setText("订单详情");
		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match onPageEnd in onPause so the two calls pair up.
		MobclickAgent.onPageStart("GetOrderFailureActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetOrderFailureActivity");
		MobclickAgent.onPause(this);
	}
}
