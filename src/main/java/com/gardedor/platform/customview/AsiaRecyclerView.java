/*
 * A RecyclerView that reports reaching its last item once per load. On each scroll while
 * loadingStatus is IDLE, it checks whether the last adapter item is visible, switches to LOADING
 * and calls the registered listener. The caller must set loadingStatus back to IDLE after loading,
 * or to END to stop further callbacks. While LOADING or END, scroll events change nothing.
 */
package com.gardedor.platform.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑动到最后一项时通过 OnLastItemVisibleListener 回调，
 * 执行完任务后，通过 loadingStatus = State.IDLE 再改变状态即可
 */
public class AsiaRecyclerView extends RecyclerView {

	public enum State {
		IDLE, LOADING, END
	}

	/**
	 * Public so that callers can reset it. Only the IDLE branch of the scroll listener changes it,
	 * and only to LOADING.
	 */
	public State loadingStatus = State.IDLE;

	private OnScrollListener onScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	public int STATE= 0;

	public AsiaRecyclerView(Context context) {
		super(context);
		init();
	}

	public AsiaRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AsiaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this, so the detection is installed however the view is created.
	 */
	private void init() {
		onScrollListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				switch (loadingStatus) {
				case IDLE:
					// Only LinearLayoutManager and its subclasses are checked. Any other layout
					// manager never triggers the callback.
					if (getLayoutManager() instanceof LinearLayoutManager) {
						// For example, with 20 items the check fires when
						// findLastVisibleItemPosition returns 19.
						if (((LinearLayoutManager) getLayoutManager())
								.findLastVisibleItemPosition() == getAdapter()
								.getItemCount() - 1) {
							// The state is set before the listener runs, so further scrolls during
							// loading do not fire the callback again.
							loadingStatus = State.LOADING;
							if (mOnLastItemVisibleListener != null) {
								mOnLastItemVisibleListener
										.onLastItemVisible();
							}
						}
					}
					break;
				case LOADING:
					break;
				case END:
					break;

				default:
					break;
				}
			}
		};

		setOnScrollListener(onScrollListener);
	}

	public void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}
}
