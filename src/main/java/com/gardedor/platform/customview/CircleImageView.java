/*
 * Clips whatever ImageView draws to a centred circle. The radius is half the smaller side, so a
 * non-square view shows a circle with empty bands on its longer sides.
 */
package com.gardedor.platform.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把 ImageView 画的内容裁成居中的圆，所以 setImageResource、setImageBitmap 和 Glide 的
 * into() 设置的图片都显示为圆形。
 */
public class CircleImageView extends ImageView {

	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		// The scale type is set after super, so it overrides any scaleType given in XML; the other
		// constructor does the same.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 图片铺满整个圆
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw because the view size may have changed since the last
		// frame.
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing, so it does not carry over to
		// whatever the canvas draws afterwards.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
