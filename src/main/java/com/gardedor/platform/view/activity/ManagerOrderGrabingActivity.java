/*
 * Shows an order that is still open for grabbing, with a live countdown to its end time. The order
 * id from the launching Intent goes to GetOrderSuccessPresenter, which replies through
 * getOrderDetail or error. getOrderDetail fills the doctor or hospital card, time and patient
 * lines, and starts a TimeCountDown from the order's endtime minus the current time. The timer
 * writes m:ss text into mCountDownTV each second through timeFormat, and onDestroy cancels it. The
 * button always returns to the order hall.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.GetOrderSuccessPresenter;
import com.gardedor.platform.utils.TimeUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.GetOrderSuccessImp;
import com.umeng.analytics.MobclickAgent;

public class ManagerOrderGrabingActivity extends BaseActivity implements GetOrderSuccessImp {
	TextView mCountDownTV;
	CircleImageView mIcon;
	TextView mDoctorNameTV;
	TextView mJobNameTV;
	TextView mHospital_departmentTV;
	TextView mTimeTV;
	TextView mBidEdit;
	
	TextView mBidPrice;
	
	TextView mOrderDoctor;
	
	TextView mPersonDetail;
	
	TextView mPersonName;
	TextView mPersonID;
	
	
	String mBidPriceString;
	
	OrderBean mOrderBean;

    Button mbutton;
    
    /**
     * Null until a reply carries a future endtime; afterwards it is the single running timer that
     * getOrderDetail replaces and onDestroy cancels.
     */
    TimeCountDown mTimeCountDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
		
	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_grabing);
		initTitle();
		initIntent();
		initView();
	}

	private void initIntent() {
		mOrderBean = (OrderBean) getIntent().getSerializableExtra(
				GetOrderHallActivity.ORDER_HALL_TAG);
		// Logs the bean through its toString; a null bean prints "null" here and then fails on the
		// next line's id lookup.
		Log.d("TAG", "obj:=:"+mOrderBean);
        GetOrderSuccessPresenter gp = new GetOrderSuccessPresenter(mActivity,ManagerOrderGrabingActivity.this);
        gp.getData(mOrderBean.id);
	}
	
	/**
	 * A non-static inner class, so each tick writes straight into this activity's mCountDownTV.
	 */
	private class TimeCountDown extends CountDownTimer{

		public TimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished counts down from the value given at construction; timeFormat
			// turns it into minutes and seconds.
			mCountDownTV.setText(timeFormat(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			// Runs only when the timer completes on its own; cancel() in getOrderDetail or
			// onDestroy skips it.
			mCountDownTV.setText("此单已到期");
		}
		
	}
	@Override
	public void initView() {
		// Draw the dotted lines in software
		View v1 = findViewById(R.id.line_empty_dot1);
		v1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v2 = findViewById(R.id.line_empty_dot2);
		v2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v3 = findViewById(R.id.line_empty_dot3);
		v3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mCountDownTV = (TextView) findViewById(R.id.order_count_down_time);
		mIcon = (CircleImageView) findViewById(R.id.get_order_avatar);
		mDoctorNameTV = (TextView) findViewById(R.id.get_order_doctor_name);
		mJobNameTV = (TextView) findViewById(R.id.get_order_doctor_job_name);
		mHospital_departmentTV = (TextView) findViewById(R.id.get_order_hospital_name);
		mTimeTV = (TextView) findViewById(R.id.get_order_time);
		mBidEdit = (TextView) findViewById(R.id.get_order_input_bid_txt);
		mPersonName = (TextView) findViewById(R.id.get_order_person_detail_name);
		mPersonID = (TextView) findViewById(R.id.get_order_person_detail_id);
		mbutton = (Button) findViewById(R.id.get_order_is_bid);
		mBidPrice = (TextView) findViewById(R.id.get_order_bid_order);
		TextPaint tp = mBidPrice.getPaint();
		tp.setFakeBoldText(true);
	    mOrderDoctor = (TextView) findViewById(R.id.get_order_order_doctor);
	    TextPaint od = mOrderDoctor.getPaint();
	    od.setFakeBoldText(true);
	    mPersonDetail = (TextView) findViewById(R.id.get_order_person_detail);
	    TextPaint pt = mPersonDetail.getPaint();
	    pt.setFakeBoldText(true);
	    
		// Unlike a state-dependent flow, this button ignores the order's codes and always opens
		// the hall, finishing this screen.
		mbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,GetOrderHallActivity.class));
				finish();
			}
		});
		
	}

	/**
	 * Integer division drops partial seconds, and minutes are never wrapped into hours. For
	 * example, 125,000 ms gives 125 s, so 2 minutes and 5 seconds, shown as "2:05"; 3,725,000 ms
	 * gives "62:05".
	 */
	private String timeFormat(long millisUntilFinished){
		long minutes;
		long seconds;
		minutes = millisUntilFinished/1000/60;
		seconds = millisUntilFinished/1000%60;
		String time;
		// Pads single-digit seconds so 65,000 ms shows "1:05" rather than "1:5".
		if(seconds < 10){
			time = minutes + ":0"+ seconds;
		}else{
			time = minutes + ":"+ seconds;
		}
		return time;
    }
	
	private void initTitle() {
		TextView middle = (TextView) findViewById(R.id.title_bar_middle);
		middle.setText("预约详情");
		ImageView backImg = (ImageView) findViewById(R.id.title_bar_left1);
		backImg.setImageResource(R.drawable.back_05);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ManagerOrderGrabingActivity.this.finish();
			}
		});
	}
	
	@Override
	public void error(String errorString) {
		if(!errorString.isEmpty()){
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void getOrderDetail(OrderBean orderBean) {
		mOrderBean = orderBean;
		
		// With a null or empty endtime, or one already past, no timer starts and the countdown
		// view keeps its layout text; onFinish's expiry text is never shown in that case.
		if(mOrderBean.endtime !=null && !mOrderBean.endtime.equals("")){
			if(TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis()>0){
				long milli = TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis();
				// A second reply replaces the running timer instead of adding one.
				if(mTimeCountDown != null){
					mTimeCountDown.cancel();
				}
				// A 1000 ms interval gives one onTick, and one view update, per second.
				mTimeCountDown = new TimeCountDown(milli,1000);
				mTimeCountDown.start();
			}
		}
		
		// A doctor name that is neither null nor empty selects the doctor card with its avatar;
		// otherwise the hospital's picture and name fill the same views.
		if(mOrderBean.doctor_name!=null && !mOrderBean.doctor_name.isEmpty()){
			Glide.with(mActivity).load(mOrderBean.avatar_file)
			.error(R.drawable.default_avatar).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.doctor_name);
			mJobNameTV.setText(mOrderBean.job_name);
			mHospital_departmentTV.setText(mOrderBean.hospital_name+"  "+mOrderBean.department_name);
		}else{
			Glide.with(mActivity).load(mOrderBean.hospital_pic)
			.error(R.drawable.hospital_icon0).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.hospital_name);
			mJobNameTV.setText("");
			mHospital_departmentTV.setText(mOrderBean.department_name);
		}

		mBidEdit.setText(mOrderBean.total_amount);
		// Only day_time "1" or "2" sets the time line; other values leave it unchanged.
		if("1".equals(mOrderBean.day_time)){
			mTimeTV.setText("就诊时间："+mOrderBean.appointment_time+" 上午");
		}else if("2".equals(mOrderBean.day_time)){
			mTimeTV.setText("就诊时间："+mOrderBean.appointment_time+" 下午");
		}
			
		mPersonName.setText("姓名：" + mOrderBean.family_name);
		mPersonID.setText("身份证：" + mOrderBean.identity_card);
		
	}

	@Override
    protected void onResume() {
        super.onResume();
        // This name must match the one passed to onPageEnd in onPause so the page's start and end
        // events pair up.
        MobclickAgent.onPageStart("ManagerOrderGrabingActivity"); 
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManagerOrderGrabingActivity"); 
        MobclickAgent.onPause(this);
    }

	@Override
	public void onDestroy() {
		// Only a timer created by getOrderDetail is cancelled; when no reply started one, the
		// field is still null and is skipped.
		super.onDestroy();
		// The timer would keep ticking into the finished screen.
		if(mTimeCountDown != null){
			mTimeCountDown.cancel();
		}
	}
}
