/*
 * Declares onSuccess(boolean) and onFailure(message, error code) on top of the inherited
 * error(String).
 */
package com.gardedor.platform.view.imp;

public interface GetOrderDetailImp extends BaseImp {
	
	void onSuccess(boolean onSuccess);
	void onFailure(String error, int errorCode);
}
