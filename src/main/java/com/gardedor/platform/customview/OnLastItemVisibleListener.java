/*
 * Callback that AsiaRecyclerView invokes when its last item scrolls into view while it is idle.
 */
package com.gardedor.platform.customview;

public interface OnLastItemVisibleListener {
	public void onLastItemVisible();
}
