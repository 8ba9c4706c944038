/*
 * Builds the home hall screen: an auto-rotating picture carousel with page dots, a followed-order
 * card, three demand counters, and either an order list or a login/publish prompt. onCreateView
 * shows a loading dialog and reads the login uid. isConnected then fills the fields from
 * GardedorApplication's static data, or from the SPUtils cache where those are empty, and init
 * inflates the layout and binds everything in initView. On each resume with a logged-in uid, a
 * MainPresenter is started with this fragment as its MainImp receiver, and the callbacks update
 * the already-bound views and refresh the cache. A Handler advances the carousel every two seconds
 * while isRunning is set, and onPageSelected keeps the enabled dot in step.
 */
package com.gardedor.platform.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.ACScrollView;
import com.gardedor.platform.customview.ListViewForScrollView;
import com.gardedor.platform.presenter.MainPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.activity.GetOrderDetailActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MeOrderPostActivity;
import com.gardedor.platform.view.adapter.FHBaseAdapter;
import com.gardedor.platform.view.adapter.MainViewpagerAdapter;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.MainImp;
import com.gardedor.platform.view.viewholder.MainViewHolderForListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "InflateParams" })
public class MainFragment extends BaseFragment implements View.OnClickListener,
		MainImp {
	ViewPager mViewPager;
	LinearLayout mPointGroup;
	MainViewpagerAdapter adapter;

	RelativeLayout mGetOrderLayout, mTestLayout, mNurseLayout,
			mLogin_OrderLayout;
	TextView mGetOrder, test_num, nurse, mOrderTypeTV, mOrderHospitalTV,
			mOrderTimeTV, mLogin_OrderTV;
	ListViewForScrollView mListViewForScrollView;
	ACScrollView mACScrollView;
	// Hides BaseFragment.mView: init assigns this field and onCreateView returns it, while
	// BaseFragment's own $ reads the base field.
	View mView;

	MainPresenter mMainPresenter;

	// choose_uid_order picks what a tap on the prompt does: "1" opens login, "2" opens order
	// publishing, and "" does nothing.
	String uid = "", choose_uid_order = "";
	OrderBean mFollowOrder;

	// Index of the currently enabled carousel dot; onPageSelected disables it when the page
	// changes.
	int lastPosition = 0;
	// Lets the carousel handler reschedule itself; cleared in onDestroyView.
	boolean isRunning = false;
	// 数据集
	List<ImageView> mImgList;

	List<FocuspicBean> mPicList = new ArrayList<FocuspicBean>();

	List<OrderBean> mOrderList = new ArrayList<OrderBean>();

	SPUtils mSPUtils;
	String personNumString = "";
	String person_num = "";
	String need_num = "";
	String diagnosis_num = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView dismisses this dialog, in setAdapter when mPicList has entries.
		setProgressDialogShow(true);
		// An empty uid means not logged in; initView and onClick both branch on it.
		SPUtils sp = new SPUtils(mActivity);
		uid = sp.getUID();
		isConnected();
		init();
		return mView;
	}

	@Override
	public void init() {
		// Inflated without a parent; initTitle and initView both look up views in it, so it has to
		// be assigned first.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_main,
				null);
		initTitle();
		initView();
	}

	@SuppressLint("NewApi")
	@Override
	public void isConnected() {
		// This is the application's list object itself, not a copy, until the cache fallback
		// replaces the field with a newly parsed list.
		mPicList = GardedorApplication.mPicList;
		mSPUtils = new SPUtils(mActivity);
		// Each section falls back to the SPUtils cache when the application holds nothing. A
		// section with no cache stays empty, and the later sections still load. The order is
		// pictures, follow card, orders, then counts.
		if (mPicList.size() == 0) {
			String json = mSPUtils.getData("MainFragment_FOCUS_PIC");
			// Unlike the other sections, the picture cache has no length check, so a cached "[]"
			// parses to an empty list and the carousel is skipped.
			if (!json.isEmpty()) {
				Gson g = new Gson();
				mPicList = g.fromJson(json,
						new TypeToken<List<FocuspicBean>>() {
						}.getType());
			}
		}
		mFollowOrder = GardedorApplication.mFollowOrder;
		if (mFollowOrder == null) {
			String json = mSPUtils.getData("MainFragment_tuijian");
			if (!json.isEmpty() && json.length() > 2) {
				Gson g = new Gson();
				mFollowOrder = g.fromJson(json,
						new TypeToken<OrderBean>() {
						}.getType());
			}
		}
		mOrderList = GardedorApplication.mOrderList;
		if (mOrderList.size() == 0) {
			Gson g = new Gson();
			String json = mSPUtils.getData("MainFragment_order");
			if (!json.isEmpty() && json.length() > 2) {
				mOrderList = g.fromJson(json,
						new TypeToken<List<OrderBean>>() {
						}.getType());
			}
		}
		// Only person_num and need_num are read here; initView re-parses personNumString anyway
		// and also takes diagnosis_num.
		personNumString = GardedorApplication.personString;
		if (personNumString.isEmpty()) {
			String json = mSPUtils.getData("MainFragment_appointment");
			try {
				if (!json.isEmpty() && json.length() > 2) {
					JSONObject obj = new JSONObject(json);
					person_num = obj.optString("person_num");
					need_num = obj.optString("need_num");
					// initView shows the counts from personNumString
					personNumString = json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void initView() {
		mACScrollView = (ACScrollView) mView.findViewById(R.id.main_scrollview);
		mListViewForScrollView = (ListViewForScrollView) mView
				.findViewById(R.id.main_listview);
		mGetOrderLayout = (RelativeLayout) mView
				.findViewById(R.id.main_register_add);
		mTestLayout = (RelativeLayout) mView.findViewById(R.id.main_test);
		mNurseLayout = (RelativeLayout) mView.findViewById(R.id.main_nurse);
		mGetOrderLayout.setOnClickListener(this);
		mTestLayout.setOnClickListener(this);
		mNurseLayout.setOnClickListener(this);
		mGetOrder = (TextView) mView.findViewById(R.id.main_get_order_content);
		test_num = (TextView) mView.findViewById(R.id.main_test_content);
		nurse = (TextView) mView.findViewById(R.id.main_nurse_content);
		mPointGroup = (LinearLayout) mView.findViewById(R.id.main_dot_group);
		mViewPager = (ViewPager) mView.findViewById(R.id.main_viewpager);
		mOrderTypeTV = (TextView) mView.findViewById(R.id.main_me_follow_order_type);
		mOrderHospitalTV = (TextView) mView.findViewById(R.id.main_me_follow_order_hospital);
		mOrderTimeTV = (TextView) mView.findViewById(R.id.main_me_follow_order_time);
		mLogin_OrderLayout = (RelativeLayout) mView.findViewById(R.id.main_is_login_order_layout);
		mLogin_OrderLayout.setOnClickListener(this);
		mLogin_OrderTV = (TextView) mView.findViewById(R.id.main_is_login_order_tv);

		// Three states: when not logged in, the login prompt text is set and choose_uid_order
		// becomes "1", with no visibility change. When logged in with no orders, the publish
		// prompt shows and it becomes "2". Otherwise the list replaces the prompt.
		if (uid.isEmpty()) {
			mLogin_OrderTV.setText("立即登录");
			choose_uid_order = "1";
		} else if (mOrderList.size() == 0) {
			mLogin_OrderLayout.setVisibility(View.VISIBLE);
			mListViewForScrollView.setVisibility(View.GONE);
			mLogin_OrderTV.setText("立即发布资源");
			choose_uid_order = "2";
		} else {
			mListViewForScrollView.setVisibility(View.VISIBLE);
			mLogin_OrderLayout.setVisibility(View.GONE);
		}

		if (mPicList.size() > 0) {
			initData();
		} else {
			setProgressDialogShow(false);
		}
		// The follow card keeps its layout text when neither the statics nor the cache held a
		// follow order.
		if (mFollowOrder != null) {
			mOrderTypeTV.setText("类型：挂号");
			mOrderHospitalTV.setText("医院：" + mFollowOrder.hospital_name);
			mOrderTimeTV.setText("时间："+mFollowOrder.appointment_time);
		}

		// This fragment is passed to the adapter as its fourth argument; onClick handles
		// item_main_get_order and reads the OrderBean from the clicked view's tag.
		if (mOrderList.size() > 0) {
			FHBaseAdapter<OrderBean> adapter = new FHBaseAdapter<>(mActivity,
					mOrderList, MainViewHolderForListView.class, this);
			mListViewForScrollView.setAdapter(adapter);
		}
		if (!personNumString.isEmpty()) {
			try {
				// optString yields an empty string for a missing key, so a count absent from the
				// JSON shows as just "个需求".
				JSONObject obj = new JSONObject(personNumString);
				person_num = obj.optString("person_num");
				need_num = obj.optString("need_num");
				diagnosis_num = obj.optString("diagnosis_num");

				mGetOrder.setText(person_num + "个需求");
				test_num.setText(need_num + "个需求");
				nurse.setText(diagnosis_num + "个需求");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Adds one dot per picture with a 20px right margin. Only dot 0 starts enabled, which matches
	// lastPosition = 0 and the start page chosen in setAdapter.
	private void initData() {
		lastPosition = 0;
		for (int i = 0; i < mPicList.size(); i++) {

			ImageView point = new ImageView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.selectpoint);
			if (i == 0)
				point.setEnabled(true);
			else
				point.setEnabled(false);
			mPointGroup.addView(point);
		}
		setAdapter();

	}

	private void setAdapter() {
		adapter = new MainViewpagerAdapter(mPicList, mActivity);
		mViewPager.setAdapter(adapter);
		// Starts on a large position that is a multiple of the picture count, so position % size
		// is 0 and dot 0 matches; with 4 pictures, 1073741823 - 1073741823 % 4 = 1073741820.
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2
				- (Integer.MAX_VALUE / 2) % mPicList.size());
		mViewPager.setOnPageChangeListener(listener);
		// The first advance comes 2 s after the adapter is set; handleMessage reschedules itself
		// from then on.
		isRunning = true;
		// 开始自动轮播
		handler.sendEmptyMessageDelayed(0, 2000);
		setProgressDialogShow(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the chain of rescheduled messages; a message already queued still runs once and
		// advances the pager before the chain ends.
		isRunning = false;
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Maps the pager's large position back to a dot index; position 1073741821 with 4
			// pictures gives index 1.
			int index = position % (mPicList.size());
			mPointGroup.getChildAt(index).setEnabled(true);
			mPointGroup.getChildAt(lastPosition).setEnabled(false);
			lastPosition = index;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Advances one page per message; the 2 s delay below sets the rotation speed.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			// 往handler发送一个message
			if (isRunning)
				handler.sendEmptyMessageDelayed(0, 2000);
		};

	};

	private void initTitle() {
		TextView mCenterTV = (TextView) mView.findViewById(R.id.title_bar_middle);
		mCenterTV.setText("大厅");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// The test and nurse tiles only show a not-yet-available toast, while the other targets
		// open activities depending on the uid or choose_uid_order.
		switch (v.getId()) {
			case R.id.main_register_add:
				if (uid.isEmpty()){
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				}else  {
					Intent intent = new Intent(mActivity, GetOrderHallActivity.class);
					mActivity.startActivity(intent);
				}

				break;
			case R.id.main_test:
				ToastUtils.showLong(mActivity, "暂未开通，谢谢您的关注");
				break;
			case R.id.main_nurse:
				ToastUtils.showLong(mActivity, "暂未开通，谢谢您的关注");
				break;
			case R.id.main_is_login_order_layout:
				if ("1".equals(choose_uid_order)){
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				}else if ("2".equals(choose_uid_order)){
					Intent intent = new Intent(mActivity,
							MeOrderPostActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			case R.id.item_main_get_order:
				// Expects the clicked row's tag to hold its OrderBean, which is handed to
				// GetOrderDetailActivity under GetOrderHallActivity.ORDER_HALL_TAG.
				OrderBean ob = (OrderBean) v.getTag();
				Intent intent = new Intent(mActivity,GetOrderDetailActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause, so analytics counts the page only while it is resumed.
		MobclickAgent.onPageStart("MainFragment");	
		super.onResume();
		//每次fragment可见时，已登录则重新获取首页数据
		SPUtils sp = new SPUtils(mActivity);
		// uid is re-read because a login may have happened in another activity since the view was
		// created; only a logged-in user triggers a refresh.
		uid = sp.getUID();
		if (!uid.isEmpty()) {
			MainPresenter mMainPresenter = new MainPresenter(mActivity, this);
			mMainPresenter.getData();
		}
		scroll2Up();
	}
	protected void scroll2Up() {
		// Posted rather than called directly, so the scroll runs on a later main-thread turn,
		// after the work already queued before it.
		handle.post(new Runnable() {
            @Override
            public void run() {                   
                //回到顶部
            	mACScrollView.fullScroll(View.FOCUS_UP);
            }
        });
	}
	Handler handle = new Handler();
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment"); 
	}

	@Override
	public void error(String errorString) {
		// Any non-empty error string shows a network hint; an empty one is ignored.
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	// Fresh picture lists are ignored here; the carousel is only built from what isConnected found
	// when the view was created.
	@Override
	public void focusListString(String focuspicListString) {

	}

	@Override
	public void orderListString(String orderListString) {
		// Unlike the application's callback, this parses without a length check and does not write
		// the cache; it replaces mOrderList with the new list.
		Gson g = new Gson();
		mOrderList = g.fromJson(orderListString,
				new TypeToken<List<OrderBean>>() {
				}.getType());
		// Toggles between the list and the publish prompt, setting choose_uid_order to "2" so a
		// tap on the prompt opens MeOrderPostActivity.
		if (mOrderList.size()>0) {
			mListViewForScrollView.setVisibility(View.VISIBLE);
			mLogin_OrderLayout.setVisibility(View.GONE);
			FHBaseAdapter<OrderBean> adapter = new FHBaseAdapter<>(mActivity,
					mOrderList, MainViewHolderForListView.class, this);
			mListViewForScrollView.setAdapter(adapter);
		}else{
			mLogin_OrderLayout.setVisibility(View.VISIBLE);
			mListViewForScrollView.setVisibility(View.GONE);
			mLogin_OrderTV.setText("立即发布资源");
			choose_uid_order = "2";
		}
	}

	interface OnScrollRefresh {
		public void setOnScrollRefresh(String personNum, String needNum);
	}

	@Override
	public void getPersonNum(String personNumString) {
		// The cache is written before parsing, so isConnected later reads back whatever arrived; a
		// payload of two characters or fewer, such as "{}", is cached but leaves the counters
		// untouched.
		if (!personNumString.isEmpty()) {
			mSPUtils.setData("MainFragment_appointment", personNumString);
			this.personNumString = personNumString;
			try {
				if (!this.personNumString.isEmpty() && this.personNumString.length() > 2) {
					JSONObject obj = new JSONObject(this.personNumString);
					person_num = obj.optString("person_num");
					need_num = obj.optString("need_num");
					diagnosis_num = obj.optString("diagnosis_num");
				
					mGetOrder.setText(person_num + "个需求");
					test_num.setText( need_num + "个需求");
					nurse.setText( diagnosis_num + "个需求");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void meFollow(String meFollowString) {
		// Caches and shows the follow card; the TextViews come from initView, so this relies on
		// the view having been created.
		if (!meFollowString.isEmpty() && meFollowString.length() > 2) {
			mSPUtils.setData("MainFragment_tuijian", meFollowString);
			Gson g = new Gson();
			mFollowOrder = g.fromJson(meFollowString,
					new TypeToken<OrderBean>() {
					}.getType());
			mOrderTypeTV.setText("类型：挂号");
			mOrderHospitalTV.setText("医院：" + mFollowOrder.hospital_name);
			mOrderTimeTV.setText("时间："+mFollowOrder.appointment_time);
		}
	}
}
