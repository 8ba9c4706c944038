/*
 * Serves a fixed list of fragments as ViewPager pages; the list order is the tab order.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardedor.platform.view.fragment.BaseFragment;

import java.util.List;

/**
 * 订单管理的两页：待完成、已完成
 */
public class OrderManagerFragmentAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> list;

	public OrderManagerFragmentAdapter(FragmentManager fm, List<BaseFragment> list, Context context) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for an item only when the FragmentManager lacks that page, so
		// list entries are the fragments first attached.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
