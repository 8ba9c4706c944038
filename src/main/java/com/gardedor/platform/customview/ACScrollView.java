/*
 * Adds no behaviour to ScrollView. Both constructors only pass through, and the second one lets
 * the view be inflated from XML layouts.
 */
package com.gardedor.platform.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的 ScrollView，内嵌 ListViewForScrollView；回到顶部用 fullScroll(View.FOCUS_UP)。
 */
public class ACScrollView extends ScrollView {

	public ACScrollView(Context context) {
		super(context);
	}

	public ACScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
