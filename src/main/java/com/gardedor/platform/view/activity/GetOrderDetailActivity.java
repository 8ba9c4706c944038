/*
 * Shows an open order and lets the user bid on it. The display matches the checked-order screen
 * but adds an editable price. The bid button rejects an empty price, and showDialog asks for
 * confirmation before GetOrderDetailPresenter is sent the order id and price as parallel key and
 * value lists. The presenter replies through onSuccess, onFailure or error. On success the order
 * and price go to GetOrderCheckedActivity and this screen finishes; failure code 6000 also offers
 * a qualification-application page. A progress dialog is raised when the request is sent and
 * lowered in the callbacks.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.GetOrderDetailPresenter;
import com.gardedor.platform.utils.TimeUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.GetOrderDetailImp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint's newer-API warnings for the entire class.
 */
@SuppressLint("NewApi")
public class GetOrderDetailActivity extends BaseActivity implements GetOrderDetailImp
{
	TimeCountDown mTimeCountDown;
	OrderBean mOrderBean;
	TextView mPersonName;
	TextView mPersonID;
	Button mbutton;
	TextView mCountDownTV;
	CircleImageView mIcon;
	TextView mDoctorNameTV;
	TextView mJobNameTV;
	TextView mHospital_departmentTV;
	TextView mTimeTV;
	EditText mBidEdit;
	TextView mBidPrice;
	TextView mCanTime;
	TextView mOrderDoctor;
	TextView mPersonDetail;
	/**
	 * Extra key used to pass the entered price on to GetOrderCheckedActivity, which reads it back.
	 */
	public static final String BID_PRICE = "GetOrderDetailActivity_bid_price";
	RelativeLayout relativeLayout;
	GetOrderDetailPresenter mGetOrderDetailPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_detail);
		// Here the title is set up before the intent is read; initIntent must still precede
		// initView, which reads mOrderBean.
		initTitle();
		initIntent();
		initView();
	}

	private void initIntent() {
		mOrderBean = (OrderBean) getIntent().getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG);
	}
	@Override
	public void initView() {
		// The presenter is created before the button listener exists, so every click finds it
		// ready.
		mGetOrderDetailPresenter = new GetOrderDetailPresenter(this,mActivity);
		View v1 = findViewById(R.id.line_empty_dot1);
		v1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v2 = findViewById(R.id.line_empty_dot2);
		v2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		View v3 = findViewById(R.id.line_empty_dot3);
		v3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mCanTime = (TextView) findViewById(R.id.bid_order_time);
		mCountDownTV = (TextView) findViewById(R.id.order_count_down_time);//倒计时时间
		mIcon = (CircleImageView) findViewById(R.id.get_order_avatar);//医生头像
		mDoctorNameTV = (TextView) findViewById(R.id.get_order_doctor_name);
		mJobNameTV = (TextView) findViewById(R.id.get_order_doctor_job_name);
		mHospital_departmentTV = (TextView) findViewById(R.id.get_order_hospital_name);
		mTimeTV = (TextView) findViewById(R.id.get_order_time);//就诊时间
		mBidEdit = (EditText) findViewById(R.id.get_order_input_bid_txt);//出价
		mPersonName = (TextView) findViewById(R.id.get_order_person_detail_name);//病人名字
		mPersonID = (TextView) findViewById(R.id.get_order_person_detail_id);//病人身份证
		mbutton = (Button) findViewById(R.id.get_order_is_bid);//是否出价button
		relativeLayout = (RelativeLayout) findViewById(R.id.get_order_detail_down);
		mBidPrice = (TextView) findViewById(R.id.get_order_bid_order);
		TextPaint bid = mBidPrice.getPaint();
		bid.setFakeBoldText(true);
		mOrderDoctor = (TextView) findViewById(R.id.get_order_order_doctor);
		TextPaint order = mOrderDoctor.getPaint();
		order.setFakeBoldText(true);
		mPersonDetail = (TextView) findViewById(R.id.get_order_person_detail);
		TextPaint detail = mPersonDetail.getPaint();
		detail.setFakeBoldText(true);
		// can_time is inserted as a count of minutes, e.g. 30 reads "orders can be grabbed within
		// 30 minutes".
		mCanTime.setText("订单在" + mOrderBean.can_time+ "分钟内可被抢，赶紧出价抢单吧");
		// Same countdown rule as the checked screen: the timer runs only for a non-empty endtime
		// that is still in the future.
		if(mOrderBean.endtime!=null&&!mOrderBean.endtime.equals("")) {
			if (TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis() > 0) {
				long time = TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis();
				Log.d("TAG","TIME:=:"+time);
				mTimeCountDown = new TimeCountDown(time, 1000);
				mTimeCountDown.start();
			}
		}
		if (!(mOrderBean.doctor_name.isEmpty())) {
			// The error drawable replaces the avatar, or the hospital icon below, when the image
			// fails to load.
			Glide.with(mActivity).load(mOrderBean.avatar_file).error(R.drawable.default_avatar).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.doctor_name);
			mJobNameTV.setText(mOrderBean.job_name);
			mHospital_departmentTV.setText(mOrderBean.hospital_name + "  " + mOrderBean.department_name);
		} else {
			Glide.with(mActivity).load(mOrderBean.hospital_pic).error(R.drawable.hospital_icon0).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.hospital_name);
			mJobNameTV.setText("");
			mHospital_departmentTV.setText(mOrderBean.department_name);
		}

		if ("1".equals(mOrderBean.day_time)) {
			mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 上午");
		} else if ("2".equals(mOrderBean.day_time)) {
			mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 下午");
		}

		mPersonName.setText("姓名：" + mOrderBean.family_name);
		mPersonID.setText("身份证：" + mOrderBean.identity_card);
		mbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input is trimmed, so whitespace alone counts as empty and only produces a
				// please-enter-a-bid toast.
				String bidPrice = mBidEdit.getText().toString().trim();
				if(bidPrice.isEmpty()){
					ToastUtils.showLong(mActivity,"请填写出价");
				}else{
					showDialog();
				}
			}
		});
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_bar_middle);
		title.setText("预约详情");
		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void showDialog() {
		// The price is captured once, when the dialog opens, so the amount in the message and the
		// amount sent on confirm are the same string.
		final String price = mBidEdit.getText().toString().trim();
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("您确定 "+price+" 元提供号源抢单？");
		// A null listener means Cancel only dismisses the dialog.
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setProgressDialogShow(true);
				// Keys and values pair by index: order_id with the order's id, and total_amount
				// with the typed price.
				List<String> key = new ArrayList<>();
				key.add("order_id");
				key.add("total_amount");
				List<String> value = new ArrayList<>();
				value.add(mOrderBean.id);
				value.add(price);
				mGetOrderDetailPresenter.getData(key,value);

			}
		}).create().show();
	}

	/**
	 * Shown for failure code 6000. "Apply" opens the qualification page in
	 * WebViewFromAndroid2JSActivity through the "web_url" extra, and Cancel just closes the
	 * dialog.
	 */
	private void checkedV() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle("资质验证");
		dialog.setMessage("对不起，您还没有抢单资质，请先申请");
		dialog.setPositiveButton("申请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, WebViewFromAndroid2JSActivity.class);
				intent.putExtra("web_url", "https://clinic.example/myAssets/myQualifications.html?type=1");
				startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", null).create().show();

	}
	/**
	 * Same behaviour as the checked screen's timer: it writes the remaining time each second and
	 * shows the expired text at zero.
	 */
	class TimeCountDown extends CountDownTimer {


		public TimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mCountDownTV.setText(timeFormat(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			mCountDownTV.setText("此单已到期");
		}
	}

	/**
	 * Example: 59000 ms gives 0 minutes and 59 seconds, "0:59"; 61000 gives "1:01".
	 */
	private String timeFormat(long time) {
		String s = "";
		long minute = (time / 1000 / 60);
		long s1 = (time / 1000 % 60);
		if (s1 < 10) {
			s = minute + ":0" +s1;
		} else {
			s = minute + ":" +s1;
		}
		return s;
	}

	@Override
	public void error(String errorString) {
		// The toast and the dismissal of the progress dialog both happen only for a non-empty
		// error string.
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
			setProgressDialogShow(false);
		}
	}

	@Override
	public void onSuccess(boolean isSuccess) {
		// The bid text is read again here and passed on with the order, so the next screen shows
		// the price the user entered. finish keeps Back from returning to the bid form.
		if(isSuccess){
			ToastUtils.showLong(mActivity, "抢单成功，请等待审核");
			setProgressDialogShow(false);
			String bidPrice = mBidEdit.getText().toString().trim();
			Intent intent = new Intent(this, GetOrderCheckedActivity.class);
			intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG,mOrderBean);
			intent.putExtra(GetOrderDetailActivity.BID_PRICE,bidPrice);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onFailure(String failureString, int errorCode) {
		// Code 6000 shows the message and then the qualification dialog, codes above 6000 show
		// only the message, and lower codes show nothing. The progress dialog is lowered in every
		// case.
		if(errorCode == 6000){
			ToastUtils.showLong(mActivity,failureString);
			checkedV();
		}else if (errorCode > 6000){
			ToastUtils.showLong(mActivity,failureString);
		}
		setProgressDialogShow(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetOrderDetailActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetOrderDetailActivity"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled so no tick runs after the activity is destroyed.
		if (mTimeCountDown != null) {
			mTimeCountDown.cancel();
		}
		super.onDestroy();
	}

}
