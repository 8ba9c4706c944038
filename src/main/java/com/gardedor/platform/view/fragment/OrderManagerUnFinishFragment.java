/*
 * Shows a paged list of orders requested with status 1. Pull-down refreshes it and pull-up pages
 * through OrderManagerPresenter, which is given this fragment as its OrderManagerImp. Page 1 is
 * requested when initView wires the list and again on every onResume, each time with a new
 * presenter. getList replaces the rows, updateList appends a page, and error falls back to a JSON
 * list cached in SPUtils under this class's name. Tapping a row or its result view opens one of
 * three screens, chosen by the order's status string.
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
import com.gardedor.platform.view.activity.GetOrderFailureActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.ManagerOrderCheckedStateActivity;
import com.gardedor.platform.view.activity.ManagerOrderGrabingActivity;
import com.gardedor.platform.view.adapter.FHBaseAdapter;
import com.gardedor.platform.view.imp.OrderManagerImp;
import com.gardedor.platform.view.viewholder.OrderManagerUnFinishHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 待完成
 */
@SuppressLint("InflateParams")
public class OrderManagerUnFinishFragment extends BaseFragment implements OrderManagerImp, View.OnClickListener {
	View mView;
	PullToRefreshListView mPullToRefreshListView;
	FHBaseAdapter<OrderBean> adapter;
	/**
	 * Replaced in initView and again on each onResume; the pull listeners use whichever instance
	 * the field holds at the time.
	 */
	OrderManagerPresenter mOrderManagerPresenter;
	/**
	 * Empty-state layout shown in place of the list when the first page has no rows.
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
		MobclickAgent.onPageStart("OrderManagerUnFinishFragment"); //统计页面
		// A new presenter and page_index 1 on every resume, so coming back from a detail screen
		// reloads page 1 and drops the rows that load-more had added.
		mOrderManagerPresenter =  new OrderManagerPresenter(mActivity, this);
		page_index = 1;

        List<String> key = new ArrayList<String>();
        List<String> value = new ArrayList<String>();
        
        key.add("status");
        
        value.add("1");
        
        mOrderManagerPresenter.getData(OrderManagerPresenter.UNFINISH_URL, key, value);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderManagerUnFinishFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		mPullToRefreshListView.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//刷新后，把 page_index初始化为1
				page_index = 1;
				// A refresh sends only status 1 through getData, the same call as the first load.
				List<String> key = new ArrayList<String>();
		        List<String> value = new ArrayList<String>();
		        key.add("status");
		        value.add("1");
				mOrderManagerPresenter.getData(OrderManagerPresenter.UNFINISH_URL, key, value);
			}
			
			@Override
			public void onLoadMore() {
				// getData loaded page 1, so the first load-more requests page 2 with 10 rows.
				// page_index moves on only when updateList gets the page.
				List<String> key = new ArrayList<String>();
		        List<String> value = new ArrayList<String>();
		        key.add("status");
		        key.add("page_index");
		        key.add("page_size");
		        value.add("1");
		        value.add((page_index + 1) + "");
		        value.add("10");
				mOrderManagerPresenter.getUpdateData(OrderManagerPresenter.UNFINISH_URL, key, value);
			}

		});
		
		// Page 1 is requested as soon as the list is wired; onResume, which runs later, requests
		// it again with its own presenter.
		mOrderManagerPresenter =  new OrderManagerPresenter(mActivity, this);

        List<String> key = new ArrayList<String>();
        List<String> value = new ArrayList<String>();
        
        key.add("status");
        
        value.add("1");
        
        mOrderManagerPresenter.getData(OrderManagerPresenter.UNFINISH_URL, key, value);
	}

	
	@Override
	public void onClick(View v) {
		// The tag is cast to OrderBean, and status is tested with the literal on the left, so a
		// null status matches no case.
		OrderBean ob = 	(OrderBean) v.getTag();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.item_main_order_detail1://点击订单布局
			// Status "1" opens ManagerOrderCheckedStateActivity, "0" opens
			// ManagerOrderGrabingActivity and "3" opens GetOrderFailureActivity, each with the
			// bean as the ORDER_HALL_TAG extra.
			if("1".equals(ob.status)){
				intent= new Intent(mActivity,ManagerOrderCheckedStateActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}else if("0".equals(ob.status)){
				intent= new Intent(mActivity,ManagerOrderGrabingActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}else if("3".equals(ob.status)){
				intent= new Intent(mActivity,GetOrderFailureActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}
			// 其他状态没有对应页面
			if (intent != null) {
				startActivity(intent);
			}
			break;
		case R.id.item_order_result://点击查看结果
			// Same status mapping as the row click; any other status, for example "2", leaves
			// intent null and nothing starts.
			if("1".equals(ob.status)){
				intent= new Intent(mActivity,ManagerOrderCheckedStateActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}else if("0".equals(ob.status)){
				intent= new Intent(mActivity,ManagerOrderGrabingActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}else if("3".equals(ob.status)){
				intent= new Intent(mActivity,GetOrderFailureActivity.class);
				intent.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob);
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void error(String errorString) {
		// An empty errorString does nothing, and the list and pull indicators stay as they are.
		if(!errorString.isEmpty()){
			String json = new SPUtils(mActivity).getData("OrderManagerUnFinishFragment");
			Gson g = new Gson();
			List<OrderBean> cached = g.fromJson(json, new TypeToken<List<OrderBean>>(){}.getType());
			// A cached list that parses to null or to an empty list leaves the current rows on
			// screen.
			if(cached!=null && cached.size()>0){
				list = cached;
				adapter = new FHBaseAdapter<OrderBean>(mActivity, list, OrderManagerUnFinishHolder.class, this);
				mPullToRefreshListView.setAdapter(adapter);
			}
			ToastUtils.showLong(mActivity, "请检查您的网络");
			// Both indicators are stopped because the failed request may have been either a
			// refresh or a load-more.
			mPullToRefreshListView.stopLoadMore();
			mPullToRefreshListView.stopRefresh();
		}
	}

	@Override
	public void getList(List<OrderBean> orderList) {
		// A non-empty first page replaces list and gets a new adapter, so rows from earlier
		// load-mores are dropped; an empty page swaps the list for the empty-state layout.
		if (orderList.size() > 0) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			list = orderList;
			adapter = new FHBaseAdapter<OrderBean>(mActivity, list, OrderManagerUnFinishHolder.class, this);
			mPullToRefreshListView.setAdapter(adapter);
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			ToastUtils.showLong(mActivity, "您还没有抢单");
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
			// A non-empty page also shows the list and hides the empty-state layout, which getList
			// may have shown after an empty first page.
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			// Appends in place to the list object that getList or error passed to the adapter's
			// constructor, so notifyDataSetChanged is used and no new adapter is built.
			list.addAll(orderList);
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.stopLoadMore();
		}else{
			mPullToRefreshListView.stopLoadMore();
			ToastUtils.showLong(mActivity, "没有更多订单了");
		}
	}
	


	
}
