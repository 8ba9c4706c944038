/*
 * Reserves space below each RecyclerView item and paints the divider drawable into that space.
 * getItemOffsets and onDraw both use the drawable's intrinsic height, so the painted line exactly
 * fills the reserved gap. Changing one without the other makes lines overlap items or leave gaps.
 */
package com.gardedor.platform.customview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gardedor.platform.R;

/**
 * RecyclerView 的分割线：每一项下面画一条 1px 的线（drawable/simple_divider）。
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public SimpleDividerItemDecoration(Resources resources) {
		// The drawable's intrinsic height sets both the gap size and the line thickness.
		mDivider = resources.getDrawable(R.drawable.simple_divider);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// 给线留出位置，不压在下一项上
		outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Lines span the content area, inset by the RecyclerView's horizontal padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The line starts below the child's bottom margin, which is where the offset gap
			// begins. Every attached child gets a line, the last one included.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
			mDivider.draw(c);
		}
	}
}
