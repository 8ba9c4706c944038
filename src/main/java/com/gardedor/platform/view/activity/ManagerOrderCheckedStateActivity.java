/*
 * Shows the check state of one order. The OrderBean passed in the launching Intent supplies only
 * its id, which goes to GetOrderSuccessPresenter. The presenter answers through the
 * GetOrderSuccessImp callbacks getOrderDetail or error. getOrderDetail replaces the held bean and
 * fills the views from its status, is_apply and pay_status codes. The action button reads that
 * same bean when tapped, so where it leads depends on whether the reply has arrived. init sets the
 * layout before any view lookup, and the request is sent in initIntent before initView binds the
 * views, so filling them relies on the reply coming after initView returns.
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

public class ManagerOrderCheckedStateActivity extends BaseActivity implements GetOrderSuccessImp {
	/**
	 * Bound to R.id.bid_order_time, but getOrderDetail writes the check-state text into it.
	 */
	TextView mCheckedState;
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
	Button mbutton;
	
	
	String mBidPriceString;
	/**
	 * Holds the bean from the Intent until getOrderDetail swaps in the presenter's copy; the
	 * button handler reads whichever is current at tap time.
	 */
	OrderBean mOrderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
		
	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_checked_state);
		initIntent();
		initTitle();
		initView();
	}

	private void initIntent() {
		// The launcher must put an OrderBean under this key; with none, mOrderBean is null and
		// reading its id below throws a NullPointerException.
		mOrderBean = (OrderBean) getIntent().getSerializableExtra(
				GetOrderHallActivity.ORDER_HALL_TAG);
        GetOrderSuccessPresenter gp = new GetOrderSuccessPresenter(mActivity,this);
        gp.getData(mOrderBean.id);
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
		mCheckedState = (TextView) findViewById(R.id.bid_order_time);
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
		// Fake bold thickens the stroke through the paint instead of switching typeface; the same
		// is done for the three section headings.
		TextPaint tp = mBidPrice.getPaint();
		tp.setFakeBoldText(true);
	    mOrderDoctor = (TextView) findViewById(R.id.get_order_order_doctor);
	    TextPaint od = mOrderDoctor.getPaint();
	    od.setFakeBoldText(true);
	    mPersonDetail = (TextView) findViewById(R.id.get_order_person_detail);
	    TextPaint pt = mPersonDetail.getPaint();
	    pt.setFakeBoldText(true);
	    
		// is_apply is tested first, so an order with is_apply "1" goes to GetOrderPostActivity
		// even when status is "2". For example, status "2" with is_apply "3" matches the second
		// branch and goes back to the hall. Both branches finish this screen, so Back does not
		// return here.
		mbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if("1".equals(mOrderBean.is_apply)){
					intent = new Intent(mActivity,GetOrderPostActivity.class);
					// The post screen receives the order id under the "grab_id" key.
					intent.putExtra("grab_id", mOrderBean.id);
				}else if("3".equals(mOrderBean.is_apply)||
				"4".equals(mOrderBean.is_apply)||
				"2".equals(mOrderBean.status)){
					intent = new Intent(mActivity,GetOrderHallActivity.class);
				}
				// is_apply "2" hides this button in getOrderDetail, but before that reply, or in a
				// state no branch knows, intent stays null and the tap does nothing.
				if(intent != null){
					startActivity(intent);
					finish();
				}
			}
		});
		
	}

	private void initTitle() {
		TextView middle = (TextView) findViewById(R.id.title_bar_middle);
		middle.setText("订单详情");
		ImageView backImg = (ImageView) findViewById(R.id.title_bar_left1);
		backImg.setImageResource(R.drawable.back_05);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ManagerOrderCheckedStateActivity.this.finish();
			}
		});
	}
	
	@Override
	public void error(String errorString) {
		// An empty message shows nothing; any other message shows the same fixed network toast,
		// whatever its text.
		if(!errorString.isEmpty()){
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void getOrderDetail(OrderBean orderBean) {
		mOrderBean = orderBean;
		
		// status "1" is split by is_apply and status "2" by pay_status. Any other code leaves the
		// state texts and button as the layout set them.
		if("1".equals(mOrderBean.status)){
			if("1".equals(mOrderBean.is_apply)){
				mBidPrice.setText("挂号未审核");
				mCheckedState.setText("抢单成功");
				mbutton.setText("提交挂号审核");
			}else if("2".equals(mOrderBean.is_apply)){
				mBidPrice.setText("审核中");
				mCheckedState.setText("抢单成功,等待审核结果");
				// This is the only branch that hides the button, and nothing in this class shows
				// it again.
				mbutton.setVisibility(View.GONE);
			}else if("3".equals(mOrderBean.is_apply)){
				mBidPrice.setText("审核未通过");
				mCheckedState.setText("抢单成功,审核未通过");
				mbutton.setText("继续去抢单");
			}else if("4".equals(mOrderBean.is_apply)){
				mBidPrice.setText("审核通过");
				mCheckedState.setText("抢单成功,审核通过");
				mbutton.setText("继续去抢单");
			}
		}else if("2".equals(mOrderBean.status)){
			if("1".equals(mOrderBean.pay_status)){
				mBidPrice.setText("订单已完成");
				mCheckedState.setText("未结算");
				mbutton.setText("继续去抢单");
			}else if("2".equals(mOrderBean.pay_status)){
				mBidPrice.setText("订单已完成");
				mCheckedState.setText("已结算");
				mbutton.setText("继续去抢单");
			}
		}
			
		// With no doctor name, null or empty, the card shows the hospital instead: its picture
		// with a hospital fallback, its name in the name slot, a blank job line and the department
		// alone.
		if(mOrderBean.doctor_name==null||mOrderBean.doctor_name.isEmpty()){
			Glide.with(mActivity).load(mOrderBean.hospital_pic)
			.error(R.drawable.hospital_icon0).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.hospital_name);
			mJobNameTV.setText("");
			mHospital_departmentTV.setText(mOrderBean.department_name);
		}else{
			Glide.with(mActivity).load(mOrderBean.avatar_file)
			.error(R.drawable.default_avatar).into(mIcon);
			mDoctorNameTV.setText(mOrderBean.doctor_name);
			mJobNameTV.setText(mOrderBean.job_name);
			// Hospital and department are joined with two spaces on one line.
			mHospital_departmentTV.setText(mOrderBean.hospital_name+"  "+mOrderBean.department_name);
		}

		mBidEdit.setText(mOrderBean.total_amount);
		// day_time "1" appends the morning label and "2" the afternoon label; any other value
		// leaves the time line as it was.
		if("1".equals(mOrderBean.day_time)){
			mTimeTV.setText("就诊时间："+mOrderBean.appointment_time+" 上午");
		}else if("2".equals(mOrderBean.day_time)){
			mTimeTV.setText("就诊时间："+mOrderBean.appointment_time+" 下午");
		}
			
		// String concatenation turns a null field into the literal text "null".
		mPersonName.setText("姓名：" + mOrderBean.family_name);
		mPersonID.setText("身份证：" + mOrderBean.identity_card);
		
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics start
        // and end events pair up.
        MobclickAgent.onPageStart("ManagerOrderCheckedStateActivity"); 
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManagerOrderCheckedStateActivity"); 
        MobclickAgent.onPause(this);
    }
}
