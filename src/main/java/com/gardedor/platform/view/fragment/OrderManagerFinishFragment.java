/*
 * Shows a paged list of orders requested with status 2. Pull-down refreshes it and pull-up extends
 * it, both through OrderManagerPresenter, which is given this fragment as its OrderManagerImp.
 * setUserVisibleHint creates that presenter and asks for page 1 each time the tab becomes visible,
 * and the pull listeners reuse it. getList replaces the rows, updateList appends a page, and error
 * falls back to a JSON list cached in SPUtils under this class's name.
 */
package com.gardedor.platform.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.refreshlistview.PullToRefreshListView;
import com.gardedor.platform.presenter.OrderManagerPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.ManagerOrderCheckedStateActivity;
import com.gardedor.platform.view.adapter.FHBaseAdapter;
import com.gardedor.platform.view.imp.OrderManagerImp;
import com.gardedor.platform.view.viewholder.OrderManagerFinishHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成
 */
@SuppressLint("InflateParams")
public class OrderManagerFinishFragment extends BaseFragment implements OrderManagerImp, View.OnClickListener {
	View mView;
	PullToRefreshListView mPullToRefreshListView;
	FHBaseAdapter<OrderBean> adapter;
	/**
	 * Assigned in setUserVisibleHint, not when the view is built; both pull listeners call through
	 * this field.
	 */
	OrderManagerPresenter mOrderManagerPresenter;
	/**
	 * Empty-state layout that getList shows in place of the list when the first page has no rows.
	 */
	LinearLayout mLinearLayout;
	/** 当前页码 */
	int page_index = 1;
	/**
	 * Rows currently shown. getList replaces this list and updateList appends to it. error replaces
	 * it only with a non-empty cached list.
	 */
	List<OrderBean> list = new ArrayList<OrderBean>();
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name string.
		MobclickAgent.onPageStart("OrderManagerFinishFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderManagerFinishFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init only inflates and wires the views; no data is requested here, since the first load
		// happens in setUserVisibleHint.
		init();
		return mView;
	}
	
	@Override
	public void init() {
		mView = LayoutInflater.from(mActivity).inflate(R.layout.order_manager_content, null);
		initView();
	}

	@Override
	public void initView() {
		mLinearLayout = (LinearLayout) mView.findViewById(R.id.manager_order_empty);
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.order_manager_listview);
		mPullToRefreshListView.setPullRefreshEnable(true);
		mPullToRefreshListView.setPullLoadEnable(true);
		// Each request builds parallel key and value lists matched by position, for example status
		// with 2 and page_size with 10.
		mPullToRefreshListView.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//刷新后，把 page_index初始化为1
				page_index = 1;
				
				// A refresh sends only status and goes through getData, the same call as the first
				// load, so paging starts over at page 1.
				List<String> key = new ArrayList<String>();
		        List<String> value = new ArrayList<String>();
		        key.add("status");
		        value.add("2");
				mOrderManagerPresenter.getData(OrderManagerPresenter.FINISH_URL, key, value);
			}
			
			@Override
			public void onLoadMore() {
				// getData loaded page 1, so the first load-more asks for page 2 with 10 rows, and
				// the next one for page 3. page_index moves on only when updateList gets the page.
				List<String> key = new ArrayList<String>();
		        List<String> value = new ArrayList<String>();
		        key.add("status");
		        key.add("page_index");
		        key.add("page_size");
		        value.add("2");
		        value.add((page_index + 1) + "");
		        value.add("10");
				mOrderManagerPresenter.getUpdateData(OrderManagerPresenter.FINISH_URL, key, value);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// The clicked view carries its OrderBean as its tag; both ids open
		// ManagerOrderCheckedStateActivity with that bean as the ORDER_HALL_TAG extra, so they
		// differ only in which view was tapped.
		OrderBean ob = 	(OrderBean) v.getTag();
		switch (v.getId()) {
		case R.id.item_main_order_detail1://点击订单布局
			Intent intent= new Intent(mActivity,ManagerOrderCheckedStateActivity.class);
			intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			startActivity(intent);
			break;
		case R.id.item_order_result://点击查看结果
			Intent intent2= new Intent(mActivity,ManagerOrderCheckedStateActivity.class);
			intent2.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	public void error(String errorString) {
		// An empty errorString does nothing, and the list and pull indicators stay as they are.
		if(!errorString.isEmpty()){
			// Falls back to the list cached under this class's name; if it parses to null or to an
			// empty list, the current rows stay on screen.
			String json = new SPUtils(mActivity).getData("OrderManagerFinishFragment");
			Gson g = new Gson();
			List<OrderBean> cached = g.fromJson(json, new TypeToken<List<OrderBean>>(){}.getType());
			if(cached!=null && cached.size()>0){
				list = cached;
				adapter = new FHBaseAdapter<OrderBean>(mActivity, list, OrderManagerFinishHolder.class, this);
				mPullToRefreshListView.setAdapter(adapter);
			}
			ToastUtils.showLong(mActivity, "请检查网络");
			// Both indicators are stopped because the failed request may have been either a
			// refresh or a load-more.
			mPullToRefreshListView.stopLoadMore();
			mPullToRefreshListView.stopRefresh();
		}
	}

	@Override
	public void getList(List<OrderBean> orderList) {
		// A non-empty first page replaces list and gets a new adapter, so rows added by earlier
		// load-mores are dropped; an empty page swaps the list for the empty-state layout.
		if (orderList.size() > 0) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			
			list = orderList;
			adapter = new FHBaseAdapter<OrderBean>(mActivity, list, OrderManagerFinishHolder.class, this);
			mPullToRefreshListView.setAdapter(adapter);
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			ToastUtils.showLong(mActivity, "您还没有完成订单");
		}

		// Only the refresh indicator is stopped here; updateList and error end load-more.
		mPullToRefreshListView.stopRefresh();
	}

	@Override
	public void updateList(List<OrderBean> orderList) {
		// page_index advances even for an empty page: after page 2 has loaded, an empty page 3
		// sets it to 3, so the next load-more asks for page 4.
		page_index ++;
		if(orderList.size()>0){
			// Appends in place to the list object that getList or error passed to the adapter's
			// constructor, so notifyDataSetChanged is used and no new adapter is built.
			list.addAll(orderList);
			adapter.notifyDataSetChanged();
		}else{
			ToastUtils.showLong(mActivity, "没有更多订单了");
		}
		mPullToRefreshListView.stopLoadMore();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the hint turns visible, a new presenter is built and page 1 is asked for
		// again; a false hint changes nothing.
		if(isVisibleToUser){
			mOrderManagerPresenter =  new OrderManagerPresenter(mActivity, this);
			page_index = 1;

	        List<String> key = new ArrayList<String>();
	        List<String> value = new ArrayList<String>();
	        
	        key.add("status");
	        
	        value.add("2");
	        
	        mOrderManagerPresenter.getData(OrderManagerPresenter.FINISH_URL, key, value);
		}
	}

	
}
