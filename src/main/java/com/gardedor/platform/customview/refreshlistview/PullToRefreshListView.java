/*
 * Extends ListView with two triggers: pull-down detection in dispatchTouchEvent and end-of-list
 * detection in onScroll. Both report to one IXListViewListener. mPullRefreshing and mPullLoading
 * are busy flags set before each callback, and only stopRefresh and stopLoadMore clear them. The
 * owner must therefore call those when each load ends, or no further callbacks fire. Both features
 * start disabled until setPullRefreshEnable or setPullLoadEnable turns them on.
 */
package com.gardedor.platform.customview.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。不加头部视图，item 的 position 就是数据的下标。
 * 在顶部往下拉超过 60dp 松手时回调 onRefresh，直到 stopRefresh 前不再回调；
 * 滚动到最后一行时回调 onLoadMore，直到 stopLoadMore 前不再回调。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh, mEnablePullLoad;
	private boolean mPullRefreshing, mPullLoading;
	/** 下拉距离的起点：按下时，或列表回到顶部时的位置 */
	private float mStartY;
	private final float mPullDistance;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp converted to pixels; at density 3 that is 180px of downward pull.
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
		// The list registers itself as its own scroll listener. A later setOnScrollListener call
		// would replace it and stop load-more.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
	}

	public void stopLoadMore() {
		mPullLoading = false;
	}

	/** 第一行完整显示在顶部 */
	private boolean isAtTop() {
		// An empty list counts as being at the top, so pull-to-refresh still works with no rows.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 在 dispatch 里跟踪手势，点在可点击的行上时也能看到 ACTION_DOWN */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 还没到顶部时一直更新起点，只算到顶以后继续下拉的距离
			if (!isAtTop()) {
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example at density 2 (120px): the finger is at y=300 on the last move before the
			// list reaches the top and lifts at y=450. The pull is 150 > 120, so onRefresh fires
			// once and the flag blocks repeats.
			if (mEnablePullRefresh && !mPullRefreshing && mListViewListener != null && isAtTop()
					&& ev.getY() - mStartY > mPullDistance) {
				mPullRefreshing = true;
				mListViewListener.onRefresh();
			}
			break;
		}
		// Tracking never consumes events, so the list still scrolls and rows still receive clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 列表超出一屏并滚到了最后一行；全部行都在一屏内时不算
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null && !isAtTop()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mPullLoading = true;
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
