/*
 * Hosts two order tabs in a ViewPager: an OrderManagerUnFinishFragment at index 0 and an
 * OrderManagerFinishFragment at index 1, with a text button above each. Tapping a button moves the
 * pager, and a swipe reported through onPageSelected recolors the buttons, so
 * setIndicatorAndButton keeps the dark text on the button of the page shown. Before the view is
 * built, init reads the stored user id and opens the login screen if it is empty.
 */
package com.gardedor.platform.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.presenter.OrderManagerPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.adapter.OrderManagerFragmentAdapter;
import com.gardedor.platform.view.imp.OrderManagerImp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理
 */
@SuppressLint("InflateParams")
public class OrderManagerFragment extends BaseFragment implements OrderManagerImp,
		ViewPager.OnPageChangeListener, View.OnClickListener {
	View mView;
	ViewPager mViewPager;
	TextView mLeftButton;// 待完成
	TextView mRightButton;// 已完成
	/**
	 * List order sets the pager indexes, and onClick and onPageSelected rely on 0 being the
	 * unfinished tab and 1 the finished tab.
	 */
	List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	OrderManagerPresenter mOrderManagerPresenter;
	/**
	 * User id that isLogin reads from SPUtils on each init; an empty value counts as not logged
	 * in.
	 */
	String uid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();
		return mView;
	}

	@Override
	public void init() {
		isLogin();// 判断是否登录
		// onCreateView runs again each time the tab is shown again: keep the pager at two pages
		mFragmentList.clear();
		mFragmentList.add(new OrderManagerUnFinishFragment());
		mFragmentList.add(new OrderManagerFinishFragment());
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_order_manager_list, null);
		initTitle();
		initView();
	}

	private void isLogin() {
		SPUtils sp = new SPUtils(mActivity);
		uid = sp.getUID();
		// The login screen is started, but init carries on, so the tabs are still built behind it.
		if (uid.isEmpty()) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void initView() {
		mLeftButton = (TextView) mView
				.findViewById(R.id.order_manager_bton_left);
		mRightButton = (TextView) mView
				.findViewById(R.id.order_manager_bton_right);
		mViewPager = (ViewPager) mView.findViewById(R.id.order_manager_pager);
		
		mViewPager.setOffscreenPageLimit(0);
		
		OrderManagerFragmentAdapter adapter = new OrderManagerFragmentAdapter(
				getChildFragmentManager(), mFragmentList, mActivity);
		// The adapter gets the child fragment manager, so the tab fragments are children of this
		// fragment.
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		// Starts with the colors for page 0, which is the pager's first page.
		setIndicatorAndButton(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 exist, and any other index would leave the colors unchanged.
		if (position == 0) {
			setIndicatorAndButton(0);
		} else if (position == 1) {
			setIndicatorAndButton(1);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setIndicatorAndButton(int index) {
		if (index == 0) {
			mLeftButton.setTextColor(Color.parseColor("#222222"));
			mRightButton.setTextColor(Color.parseColor("#999999"));
		} else if (index == 1) {
			mLeftButton.setTextColor(Color.parseColor("#999999"));
			mRightButton.setTextColor(Color.parseColor("#222222"));
		}
	}

	private void initTitle() {
		((TextView) mView.findViewById(R.id.title_bar_middle)).setText("订单管理");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_manager_bton_left:
			// The colors are also set here because onPageSelected fires only when the selected
			// page changes, so tapping the tab already shown still updates them.
			mViewPager.setCurrentItem(0);
			setIndicatorAndButton(0);
			break;
		case R.id.order_manager_bton_right:
			mViewPager.setCurrentItem(1);
			setIndicatorAndButton(1);
			break;
		}

	}

	/**
	 * The presenter callbacks do nothing here; each tab fragment passes itself to its own
	 * presenter and handles its own results.
	 */
	@Override
	public void error(String errorString) {

	}

	@Override
	public void getList(List<OrderBean> orderList) {

	}

	@Override
	public void updateList(List<OrderBean> orderList) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("OrderManagerFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderManagerFragment");
	}

}
