/*
 * Feeds a list of OrderBean items to a RecyclerView and uses a GetOrderHallViewHolder for every
 * row, ignoring viewType. Each holder receives the shared click listener and context. Binding
 * passes the item and its position to bindData.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.view.viewholder.BaseViewHolder;
import com.gardedor.platform.view.viewholder.GetOrderHallViewHolder;

import java.util.List;

public class GetOrderHallAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	List<OrderBean> list;
	Context context;
	View.OnClickListener listener;

	public GetOrderHallAdapter(View.OnClickListener l, Context context, List<OrderBean> list) {
		listener = l;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemCount() {
		// The list is held by reference, so its size is read fresh on each call.
		return list.size();
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.bindData(list.get(position), position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new GetOrderHallViewHolder(listener,parent, context);
	}
}
