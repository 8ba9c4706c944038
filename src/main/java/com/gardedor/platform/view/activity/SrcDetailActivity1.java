/*
 * Shows the details of one order passed in through the intent and lets the user publish it. init
 * sets the layout, creates the presenter with this activity as its SrcDetailImp callback, then
 * reads the order and user ID before filling the views, because initView reads mOrderBean. The
 * src_delete button shows a progress dialog and hands the order and uid to the presenter's upload;
 * the presenter answers through uploadSrc or error, and both hide the dialog. The src_edit button
 * and the back arrow just close the screen.
 */
package com.gardedor.platform.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.presenter.SrcDetailPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.SrcDetailImp;
import com.umeng.analytics.MobclickAgent;

public class SrcDetailActivity1 extends BaseActivity implements View.OnClickListener, SrcDetailImp {

	/**
	 * Intent extra key, equal to the full class name; callers must put the OrderBean under this
	 * key, or mOrderBean stays null and the fields keep their layout text.
	 */
	public static final String SRC_DETAIL = SrcDetailActivity1.class.getName();
	OrderBean mOrderBean;
	SrcDetailPresenter mSrcDetailPresenter;
	
	/**
	 * Starts empty and is replaced in initIntent by the user ID stored through SPUtils; it is sent
	 * with each upload.
	 */
	String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_order_src1);
		mSrcDetailPresenter = new SrcDetailPresenter(mActivity, this);
		
		initIntent();
		initTitle();
		initView();
	}
	
	/**
	 * 实现功能：读取传入的订单和用户ID
	 */
	private void initIntent() {
		mOrderBean = (OrderBean) getIntent().getSerializableExtra(SRC_DETAIL);
		SPUtils sp = new SPUtils(mActivity);
		uid = sp.getUID();
	}

	@Override
	public void initView() {
		
		TextView srcTypeName = $(R.id.src_type_name);
		TextView srcNum = $(R.id.src_num);
		TextView srcHospital = $(R.id.src_hospital);
		TextView srcDepartment = $(R.id.src_department);
		TextView srcDoctor = $(R.id.src_doctor);
		TextView srcTime = $(R.id.src_time);
		TextView srcPrice = $(R.id.src_price);
		
		if (mOrderBean != null) {
			// Maps the type codes "1" to "4" onto four labels; any other code, including null,
			// leaves the label untouched, because each check calls equals on the constant.
			if ("1".equals(mOrderBean.appointment_type)) {
				srcTypeName.setText("普通号");
			} else if ("2".equals(mOrderBean.appointment_type)) {
				srcTypeName.setText("专家号");
			} else if ("3".equals(mOrderBean.appointment_type)) {
				srcTypeName.setText("知名专家号");
			} else if ("4".equals(mOrderBean.appointment_type)) {
				srcTypeName.setText("指定知名专家号");
			}
			
			srcNum.setText("数量：" + mOrderBean.num + "个");
			
			srcHospital.setText("医院：" + mOrderBean.hospital_name);
			srcDepartment.setText("科室：" + mOrderBean.department_name);
			
			if (mOrderBean.doctor_name.isEmpty()) {
				srcDoctor.setText("医生：未指定");
			} else {
				srcDoctor.setText("医生：" + mOrderBean.doctor_name);
			}
			
			// Only "1" and "2" set the time, appending a morning or afternoon suffix to
			// appointment_time; any other value leaves the time view as laid out.
			if ("1".equals(mOrderBean.day_time)) {
				srcTime.setText("时间：" + mOrderBean.appointment_time + " 上午");
			} else if ("2".equals(mOrderBean.day_time)) {
				srcTime.setText("时间：" + mOrderBean.appointment_time + " 下午");
			}
			
			srcPrice.setText("报价：" + mOrderBean.price + " 元");
		}
		
		Button srcDelete = $(R.id.src_delete);
		srcDelete.setOnClickListener(this);
		
		Button srcEdit = $(R.id.src_edit);
		srcEdit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.src_delete:
			//发布订单
			setProgressDialogShow(true);
			// The dialog opened above stays up until the presenter calls uploadSrc or error.
			mSrcDetailPresenter.upload(mOrderBean, uid);
			break;
		case R.id.src_edit:
			finish();
			break;
		}
	}

	private void initTitle() {
		TextView title = $(R.id.title_bar_middle);
		title.setText("资源详情");
		
		ImageView back = $(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void error(String errorString) {
		Log.d("TAG", "error:"+errorString);
		setProgressDialogShow(false);
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	/**
	 * 实现功能：发布资源结果回调
	 */
	@Override
	public void uploadSrc(boolean isSuccess) {
		if (isSuccess) {
			ToastUtils.showShort(mActivity, "发布成功");
			setProgressDialogShow(false);
			// A successful publish also closes the recorded MeOrderPostActivity instance if there
			// is one, so that screen leaves the back stack along with this one.
			if (MeOrderPostActivity.mInstance != null) {
				MeOrderPostActivity.mInstance.finish();
			}
			finish();
		} else {
			setProgressDialogShow(false);
			ToastUtils.showLong(mActivity, "发布失败");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SrcDetailActivity1"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SrcDetailActivity1"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
