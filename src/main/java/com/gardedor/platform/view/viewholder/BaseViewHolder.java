/*
 * An abstract RecyclerView holder whose subclasses fill their item view from a Bean through
 * bindData(bean, position).
 */
package com.gardedor.platform.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gardedor.platform.bean.Bean;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View v) {
		super(v);
	}

	public abstract void bindData(Bean bean, int position);
	
}
