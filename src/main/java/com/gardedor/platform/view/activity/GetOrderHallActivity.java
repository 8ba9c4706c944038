/*
 * Shows a pull-to-refresh, paged list of OrderBean entries that GetOrderHallPresenter loads and
 * reports back through getOrderList, updateOrderList and error. init shows the progress dialog and
 * starts getData, and pull-to-refresh repeats that call. When the last item becomes visible, the
 * next page is requested by page_index. getOrderList swaps in a new list and adapter,
 * updateOrderList appends to that same list object, and error falls back to a list cached as JSON.
 * Tapping an item opens GetOrderDetailActivity with that item's OrderBean as an extra.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.AsiaRecyclerView;
import com.gardedor.platform.customview.OnLastItemVisibleListener;
import com.gardedor.platform.customview.SimpleDividerItemDecoration;
import com.gardedor.platform.presenter.GetOrderHallPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.adapter.GetOrderHallAdapter;
import com.gardedor.platform.view.imp.GetOrderHallImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GetOrderHallActivity extends BaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, GetOrderHallImp {

	/**
	 * Extra key under which onClick passes the tapped OrderBean; its value is the class name of
	 * GetOrderDetailActivity, so the receiving screen must read that same string.
	 */
	public static String ORDER_HALL_TAG = GetOrderDetailActivity.class.getName();
	/**
	 * Backing list for the adapter; getOrderList and error replace the reference, and
	 * updateOrderList appends to the list the current adapter was built with.
	 */
	List<OrderBean> mOrderList = new ArrayList<OrderBean>();

	SwipeRefreshLayout mSwipRefreshLayout;
	AsiaRecyclerView mRecyclerView;
	LinearLayoutManager mLayoutManager;

	GetOrderHallAdapter adapter;

	GetOrderHallPresenter mGetOrderHallPresenter;

	/**
	 * Number of the last requested page; it starts at 1, onRefresh resets it to 1, and it is
	 * incremented before each next-page request, so the first scroll to the end asks for page 2.
	 */
	int page_index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_get_order_hall);
		setProgressDialogShow(true);
		// getData starts here, before initView; its callbacks write to mRecyclerView and
		// mSwipRefreshLayout, so they rely on arriving after initView has assigned them.
		mGetOrderHallPresenter = new GetOrderHallPresenter(mActivity, this);
		mGetOrderHallPresenter.getData();
		initTitle();
		initView();
	}

	@Override
	public void initView() {
		mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.get_order_hall_swip);
		mRecyclerView = (AsiaRecyclerView) findViewById(R.id.get_order_hall_recyclerview);
		mSwipRefreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
		mSwipRefreshLayout.setOnRefreshListener(this);

		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources()));

		// Each time the list reports its last item visible, the next page is requested with
		// page_size fixed at 10; the answer arrives in updateOrderList.
		mRecyclerView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				setProgressDialogShow(true);
				page_index++;
				List<String> keyList = new ArrayList<String>();
				List<String> valueList = new ArrayList<String>();
				keyList.add("page_index");
				keyList.add("page_size");
				valueList.add(page_index + "");
				valueList.add("10");
				mGetOrderHallPresenter.updateOrderList(keyList, valueList);
			}
		});

	}

	private void initTitle() {
		TextView middle = $(R.id.title_bar_middle);
		middle.setText("挂号抢单大厅");

		ImageView back = $(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView service = $(R.id.title_bar_right);
		service.setText("服务协议");
		service.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		page_index = 1;
		mGetOrderHallPresenter.getData();
		setProgressDialogShow(true);
	}

	@Override
	public void onClick(View v) {
		// Views with id item_main_get_order are expected to carry their OrderBean as the view tag;
		// for the title bar the tag is read but not used.
		OrderBean ob = (OrderBean) v.getTag();
		switch (v.getId()) {
		case R.id.item_main_get_order:
			Intent in = new Intent(this, GetOrderDetailActivity.class);
			in.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			startActivity(in);
			break;
		case R.id.title_bar_right:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.INTENT_TAG, "http://platform.example/index/bagree/");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void error(String errorString) {
		// A non-empty message triggers the offline fallback: the list stored under this SPUtils
		// key is parsed with Gson and, if it has at least one entry, shown with a fresh adapter.
		// Both branches hide the dialog and show the same toast, and both stop the spinner and set
		// the list back to IDLE.
		if (!errorString.isEmpty()) {
			String json = new SPUtils(mActivity).getData("GetOrderHallActivity_Order_List");
			if (!json.isEmpty()) {
				Gson g = new Gson();
				mOrderList = g.fromJson(json, new TypeToken<List<OrderBean>>() {
				}.getType());
				if (mOrderList != null && mOrderList.size() > 0) {
					adapter = new GetOrderHallAdapter(this, mActivity, mOrderList);
					mRecyclerView.setAdapter(adapter);
				}
			}
			setProgressDialogShow(false);
			ToastUtils.showShort(mActivity, "请检查您的网络");
		} else {
			ToastUtils.showShort(mActivity, "请检查您的网络");
			setProgressDialogShow(false);
		}
		mSwipRefreshLayout.setRefreshing(false);
		mRecyclerView.loadingStatus = AsiaRecyclerView.State.IDLE;
	}

	@Override
	public void getOrderList(List<OrderBean> orderList) {
		// An empty result keeps the list and adapter already on screen and only shows a toast.
		if (orderList.size() > 0) {
			// clear() empties the old list object, which the previous adapter still holds, before
			// the reference is swapped.
			mOrderList.clear();
			// From here on mOrderList is the presenter's list; later pages are appended to it in
			// place.
			mOrderList = orderList;
			adapter = new GetOrderHallAdapter(this, mActivity, mOrderList);
			mRecyclerView.setAdapter(adapter);
			mRecyclerView.loadingStatus = AsiaRecyclerView.State.IDLE;
		} else {
			ToastUtils.showLong(mActivity, "没有人下单");
		}
		setProgressDialogShow(false);
		mSwipRefreshLayout.setRefreshing(false);
	}

	@Override
	public void updateOrderList(List<OrderBean> orderList) {
		// A non-empty page is appended to the list the adapter holds, so 10 orders from page 1
		// plus 10 from page 2 give 20 rows. An empty page sets the list's loading state to END
		// instead of IDLE.
		if (orderList.size() > 0) {
			mOrderList.addAll(orderList);
			// Relies on the adapter field built in getOrderList or in the fallback in error().
			adapter.notifyDataSetChanged();
			setProgressDialogShow(false);
			mRecyclerView.loadingStatus = AsiaRecyclerView.State.IDLE;
		} else {
			mRecyclerView.loadingStatus = AsiaRecyclerView.State.END;
			setProgressDialogShow(false);
			ToastUtils.showLong(mActivity, "没有更多订单了");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetOrderHallActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetOrderHallActivity");
		MobclickAgent.onPause(this);
	}
}
