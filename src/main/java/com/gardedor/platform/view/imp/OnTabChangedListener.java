/*
 * A single-method listener carrying a tab index; unlike the other interfaces here, it does not
 * extend BaseImp.
 */
package com.gardedor.platform.view.imp;

public interface OnTabChangedListener {

	/** 通知Activity切换Tab */
	void onTabChanged(int index);
}
