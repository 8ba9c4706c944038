/*
 * Measures a ListView tall enough for all its rows, so it can sit inside a ScrollView without
 * scrolling on its own.
 */
package com.gardedor.platform.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度按全部行测量，所有行一起显示，由外层 ScrollView 滚动。
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Integer.MAX_VALUE >> 2 is used because a MeasureSpec packs the mode into its top two bits.
	 * The size must fit in the remaining 30 bits, or it would spill into the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上足够大的高度，ListView 会把每一行都量进去
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
