/*
 * Feeds a list view with HospitalBean rows in the order given. Each row shows the name, and a
 * letter header shows only on the first row of a run with the same sort letters, so the list must
 * already keep equal letters adjacent. getPositionForSection scans the same list for the first row
 * whose sort letters start with a given letter, and gives -1 when none does.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.HospitalBean;

import java.util.List;

/**
 * 按首字母排好序的医院列表。每个字母的第一行上方显示该字母。
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so later changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<HospitalBean> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<HospitalBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
		}
		HospitalBean hb = list.get(position);
		TextView letter = (TextView) view.findViewById(R.id.item_sort_letter);
		// 该字母第一次出现的行才显示字母
		if (position == 0 || !hb.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(hb.getSortLetters());
		} else {
			letter.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.item_sort_name)).setText(hb.getName());
		return view;
	}

	/**
	 * 首字母为 letter 的第一行的位置，没有返回 -1
	 */
	public int getPositionForSection(int letter) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}
}
