/*
 * Lets SimpleAdapter bind the data as usual; getView then paints the selected row white and all
 * other rows grey.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 一级科室列表：选中的行白色背景，其余灰色。
 */
public class DepartmentSimpleAdapter extends SimpleAdapter {
	/** 选中的行 */
	private int selected = -1;

	public DepartmentSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/** 标记选中的行，调用后 notifyDataSetChanged 刷新背景 */
	public void setbg(int position) {
		// -1 means no row is selected. The caller must trigger the redraw.
		selected = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Both colours are set on every call because recycled row views keep their previous
		// background.
		view.setBackgroundColor(position == selected ? Color.WHITE : Color.parseColor("#f2f2f2"));
		return view;
	}
}
