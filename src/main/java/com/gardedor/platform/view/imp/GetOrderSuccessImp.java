/*
 * Receives one OrderBean through getOrderDetail, besides the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.OrderBean;

public interface GetOrderSuccessImp extends BaseImp {

	void getOrderDetail(OrderBean ob);
}
