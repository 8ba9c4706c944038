/*
 * Shows an order on which a bid has already been placed, read-only. The order bean comes from the
 * intent under GetOrderHallActivity.ORDER_HALL_TAG, and an optional price comes under
 * GetOrderDetailActivity.BID_PRICE. initView fills in the doctor or hospital, the appointment
 * slot, the patient and the price. It also starts a TimeCountDown toward the order's endtime that
 * rewrites mCountDownTV each second through timeFormat. onDestroy cancels that timer, and the
 * button opens the order hall.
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
import com.gardedor.platform.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

public class GetOrderCheckedActivity extends BaseActivity{
    /**
     * Stays null when endtime is empty or already past, which is why onDestroy checks it.
     */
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
    TextView mBidEdit;
    TextView mBidPrice;
    TextView mCanTime;
    TextView mOrderDoctor;
    TextView mPersonDetail;
    /**
     * Price typed on the bidding screen; when null or empty, the order's total_amount is shown
     * instead.
     */
    String mBidPriceString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_get_order_checked);
        // initIntent must run before initView, which dereferences mOrderBean throughout.
        initIntent();
        initTitle();
        initView();
    }

    private void initIntent() {
        mOrderBean = (OrderBean) getIntent().getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG);
        mBidPriceString =getIntent().getStringExtra(GetOrderDetailActivity.BID_PRICE);
        Log.d("TAG","obj:=:"+mOrderBean);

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
        mCountDownTV = (TextView) findViewById(R.id.order_count_down_time);//倒计时时间
        mIcon = (CircleImageView) findViewById(R.id.get_order_avatar);//医生头像
        mDoctorNameTV = (TextView) findViewById(R.id.get_order_doctor_name);
        mJobNameTV = (TextView) findViewById(R.id.get_order_doctor_job_name);
        mHospital_departmentTV = (TextView) findViewById(R.id.get_order_hospital_name);
        mTimeTV = (TextView) findViewById(R.id.get_order_time);//就诊时间
        mBidEdit = (TextView) findViewById(R.id.get_order_input_bid_txt);//出价
        mPersonName = (TextView) findViewById(R.id.get_order_person_detail_name);//病人名字
        mPersonID = (TextView) findViewById(R.id.get_order_person_detail_id);//病人身份证
        mbutton = (Button) findViewById(R.id.get_order_is_bid);//是否出价button
        mBidPrice = (TextView) findViewById(R.id.get_order_bid_order);
        // Fake bold is set on each heading's paint, so the heading is drawn bold without changing
        // its typeface.
        TextPaint bid = mBidPrice.getPaint();
        bid.setFakeBoldText(true);
        mOrderDoctor = (TextView) findViewById(R.id.get_order_order_doctor);
        TextPaint order = mOrderDoctor.getPaint();
        order.setFakeBoldText(true);
        mPersonDetail = (TextView) findViewById(R.id.get_order_person_detail);
        TextPaint detail = mPersonDetail.getPaint();
        detail.setFakeBoldText(true);
        mCanTime.setText("已经抢单");

        // The countdown starts only for a non-empty endtime still in the future. If endtime has
        // already passed, no timer runs and the expired text from onFinish is never shown.
        if(mOrderBean.endtime!=null&&!mOrderBean.endtime.equals("")) {
            if (TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis() > 0) {
                // Milliseconds left until endtime; an endtime 90 seconds ahead gives about 90000,
                // so the first tick shows "1:29" or "1:30".
                long time = TimeUtils.fromDatetoStamp(mOrderBean.endtime) - System.currentTimeMillis();
                Log.d("TAG","TIME:=:"+time);
                mTimeCountDown = new TimeCountDown(time, 1000);
                mTimeCountDown.start();
            }
        }
        // A non-empty doctor_name shows the doctor's avatar, name, title, and hospital with
        // department. Otherwise the hospital picture and name are shown, and the job line is
        // cleared.
        if (!(mOrderBean.doctor_name.isEmpty())) {
            Glide.with(mActivity).load(mOrderBean.avatar_file).into(mIcon);
            mDoctorNameTV.setText(mOrderBean.doctor_name);
            mJobNameTV.setText(mOrderBean.job_name);
            mHospital_departmentTV.setText(mOrderBean.hospital_name + "  " + mOrderBean.department_name);
        } else {
            Glide.with(mActivity).load(mOrderBean.hospital_pic).into(mIcon);
            mDoctorNameTV.setText(mOrderBean.hospital_name);
            mJobNameTV.setText("");
            mHospital_departmentTV.setText(mOrderBean.department_name);
        }
        // The price is padded with a space on each side, e.g. "200" becomes " 200 ".
        if(mBidPriceString!=null&&!mBidPriceString.equals("")){
            mBidEdit.setText(" "+mBidPriceString+" ");
        }else{
            mBidEdit.setText(" "+mOrderBean.total_amount+" ");
        }

        // day_time "1" adds the morning label and "2" the afternoon label; any other value leaves
        // mTimeTV as the layout set it.
        if ("1".equals(mOrderBean.day_time)) {
            mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 上午");
        } else if ("2".equals(mOrderBean.day_time)) {
            mTimeTV.setText("就诊时间：" + mOrderBean.appointment_time + " 下午");
        }

        mPersonName.setText("姓名：" + mOrderBean.family_name);
        mPersonID.setText("身份证：" + mOrderBean.identity_card);
        // Opens the order hall without finishing, so this screen stays on the back stack.
        mbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GetOrderCheckedActivity.this,GetOrderHallActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Counts down the time left to endtime with one-second ticks, feeding each remaining time to
     * timeFormat.
     */
    private class TimeCountDown extends CountDownTimer {


        public TimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mCountDownTV.setText(timeFormat(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // Runs only if the timer reaches zero while it is still running.
            mCountDownTV.setText("此单已到期");
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, without splitting out hours. For
     * example, 125000 gives 2 minutes and 5 seconds, "2:05", and 3725000 gives "62:05".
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
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_bar_middle);
        // The title reads "appointment details", and the back icon simply finishes the activity.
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GetOrderCheckedActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetOrderCheckedActivity"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops ticks from writing to a view whose activity is being torn down.
        if (mTimeCountDown != null) {
            mTimeCountDown.cancel();
        }
        super.onDestroy();
    }
}
