/*
 * Lists the orders the user has published, with pull-to-refresh, paged load-more and a title-bar
 * action that posts a new one. MeOrderPresenter answers getData through getOrderList, which
 * replaces the whole list, and updateData through updateList, which appends a page; error falls
 * back to a list cached in SPUtils. page_index counts the pages loaded so far: refresh and resume
 * reset it to 1, and it advances only when a further page comes back non-empty. The fragment is
 * also passed to FHBaseAdapter as the click listener, so onClick handles item ids as well as the
 * title bar.
 */
package com.gardedor.platform.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.customview.refreshlistview.PullToRefreshListView;
import com.gardedor.platform.presenter.MeOrderPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MeOrderPostActivity;
import com.gardedor.platform.view.activity.SrcDetailActivity2;
import com.gardedor.platform.view.adapter.FHBaseAdapter;
import com.gardedor.platform.view.imp.MeOrderImp;
import com.gardedor.platform.view.viewholder.MeOrderViewHolderForListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MeOrderFragment extends BaseFragment implements View.OnClickListener, MeOrderImp {
    View mView;
    LinearLayout mLinearLayout;
    PullToRefreshListView mPullToRefreshListView;
    MeOrderPresenter mMeOrderPresenter;
    FHBaseAdapter<OrderBean> adapter;

    String uid = "";
    List<OrderBean> list = new ArrayList<>();
    /**
     * Number of the last page merged into list; it starts at 1 because getData loads the first
     * page.
     */
    int page_index = 1;

    @Override
    public void onResume() {
        super.onResume();
        uid = new SPUtils(mActivity).getUID();
        // Resume reloads from the first page, dropping any pages that load-more had appended.
        page_index = 1;
        mMeOrderPresenter.getData();
        MobclickAgent.onPageStart("MeOrderFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeOrderFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no UID this opens the login screen, but the view is still built and data is still
        // requested.
        isLogin();
        init();
        return mView;
    }

    private void isLogin() {
        SPUtils sp = new SPUtils(mActivity);
        uid = sp.getUID();
        if (uid.isEmpty()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_my_order, null);
        initTitle();
        initView();
    }

    @Override
    public void initView() {
        mLinearLayout = (LinearLayout) mView.findViewById(R.id.me_order_empty);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.me_order_listview);
        mPullToRefreshListView.setPullRefreshEnable(true);
        mPullToRefreshListView.setPullLoadEnable(true);
        mPullToRefreshListView.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page_index = 1;
                mMeOrderPresenter.getData();
            }

            @Override
            public void onLoadMore() {
                setProgressDialogShow(true);
                List<String> keyList = new ArrayList<>();
                List<String> valueList = new ArrayList<>();
                keyList.add("page_index");
                keyList.add("page_size");
                // Requests the page after the last one loaded, at ten rows per page. With
                // page_index at 2 the request carries page_index "3" and page_size "10";
                // page_index itself moves only in updateList.
                valueList.add(page_index + 1 + "");
                valueList.add("10");

                mMeOrderPresenter.updateData(keyList, valueList);
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list field at click time, so it sees whichever list getOrderList or
                // error swapped in.
                OrderBean ob = list.get(position);
                Log.d("TAG", "hh:" + ob.doctor_name);
                Intent intent = new Intent(mActivity, SrcDetailActivity2.class);
                intent.putExtra(SrcDetailActivity2.SRC_DETAIL, ob);
                mActivity.startActivity(intent);
            }
        });
        // The adapter keeps this exact list object, so each later reassignment of list must be
        // followed by a new adapter; otherwise the view would keep showing the old reference.
        adapter = new FHBaseAdapter<>(mActivity, list, MeOrderViewHolderForListView.class, this);
        mPullToRefreshListView.setAdapter(adapter);
        mMeOrderPresenter = new MeOrderPresenter(mActivity, this);
        // The presenter is created after the adapter and views so its callbacks find them ready;
        // onResume also relies on it existing.
        mMeOrderPresenter.getData();

    }

    private void initTitle() {
        TextView mMiddle = (TextView) mView.findViewById(R.id.title_bar_middle);
        mMiddle.setText("我的加号");
        TextView post = (TextView) mView.findViewById(R.id.title_bar_right);
        post.setText("发布加号");
        post.setOnClickListener(this);
    }

    @Override
    public void error(String errorString) {
        if (!errorString.isEmpty()) {
            SPUtils sp = new SPUtils(mActivity);
            // The cached JSON is stored under the fragment's name. Gson yields null for a missing
            // entry, which the check below treats like an empty cache.
            String json = sp.getData("MeOrderFragment");
            Gson g = new Gson();
            // fall back to the cached list, keeping the current one when nothing is cached
            List<OrderBean> cached = g.fromJson(json, new TypeToken<List<OrderBean>>() {
            }.getType());
            if (cached != null && cached.size() > 0) {
                list = cached;
                adapter = new FHBaseAdapter<>(mActivity, list, MeOrderViewHolderForListView.class, this);
                mPullToRefreshListView.setAdapter(adapter);
            }
            // Both the refresh and load-more indicators are stopped, since either request may have
            // been the one that failed.
            setProgressDialogShow(false);
            mPullToRefreshListView.stopRefresh();
            mPullToRefreshListView.stopLoadMore();
            ToastUtils.showLong(mActivity, "请检查您的网络");
        }
    }

    @Override
    public void getOrderList(List<OrderBean> orderList) {
        if (orderList.size() > 0) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
            // The old list is cleared and then replaced by the presenter's list, so later
            // load-more pages are appended into orderList itself.
            list.clear();
            list = orderList;
            adapter = new FHBaseAdapter<>(mActivity, list, MeOrderViewHolderForListView.class, this);
            mPullToRefreshListView.setAdapter(adapter);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            ToastUtils.showLong(mActivity, "您还没有发布资源");
        }
        // Only the refresh indicator stops here; load-more is closed in updateList or error.
        mPullToRefreshListView.stopRefresh();
    }

    @Override
    public void updateList(List<OrderBean> orderList) {
        if (orderList.size() > 0) {
            // page_index advances only on a non-empty page, so after "no more data" the next
            // load-more asks for the same page again.
            page_index++;
            list.addAll(orderList);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showLong(mActivity, "没有更多数据了");
        }
        // Re-enables both pull directions, then stops the load-more footer and hides the dialog
        // opened in onLoadMore.
        mPullToRefreshListView.setPullRefreshEnable(true);
        mPullToRefreshListView.setPullLoadEnable(true);
        mPullToRefreshListView.stopLoadMore();
        setProgressDialogShow(false);
    }

    @Override
    public void onClick(View v) {
        // Item views are expected to carry their OrderBean as the view tag; for the title bar the
        // tag is read but not used.
        OrderBean ob = (OrderBean) v.getTag();
        switch (v.getId()) {
            case R.id.order_up:
            case R.id.order_down:
                Intent intent = new Intent(mActivity, SrcDetailActivity2.class);
                intent.putExtra(SrcDetailActivity2.SRC_DETAIL, ob);
                mActivity.startActivity(intent);
                break;
            case R.id.title_bar_right:
                // uid holds the value from the last onResume or onCreateView; without one the user
                // is sent to login instead of the posting screen.
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    mActivity.startActivity(new Intent(mActivity, MeOrderPostActivity.class));
                }
                break;
        }
    }

}
