/*
 * Feeds an endless ViewPager banner. getCount reports Integer.MAX_VALUE, and instantiateItem maps
 * each position onto the image list with modulo. Each page is a new ImageView loaded by Glide,
 * added to the container, and removed again in destroyItem.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.view.activity.WebViewShareActivity;

import java.util.List;

/**
 * 首页轮播图。页数无限，第 position 页显示第 position % size 张图；点图片打开 WebViewShareActivity。
 */
public class MainViewpagerAdapter extends PagerAdapter {
	private List<FocuspicBean> list;
	private Context mContext;

	public MainViewpagerAdapter(List<FocuspicBean> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// With this count the pager does not run out of pages in practice, so swiping cycles
		// through the images.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 images, position 7 gives index 1. An empty list would divide by zero
		// here, so it must hold at least one item before pages are created.
		final FocuspicBean fb = list.get(position % list.size());
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(mContext).load(fb.pic).error(R.drawable.hospital_icon0).into(iv);
		// The listener captures this page's bean, so each page opens its own link.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewShareActivity.class);
				intent.putExtra(WebViewShareActivity.INTENT_TAG, fb.web_url);
				intent.putExtra(WebViewShareActivity.FOCUS_PIC, fb);
				mContext.startActivity(intent);
			}
		});
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned by instantiateItem, matching the identity test in
		// isViewFromObject.
		container.removeView((View) object);
	}
}
