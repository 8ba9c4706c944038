/*
 * Declares a single onSuccess(boolean) method besides the inherited error(String).
 */
package com.gardedor.platform.view.imp;

public interface GetOrderPostImp extends BaseImp {
	void onSuccess(boolean b);
}
