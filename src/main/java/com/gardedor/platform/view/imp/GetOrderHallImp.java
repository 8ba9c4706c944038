/*
 * Takes OrderBean lists through getOrderList and updateOrderList, plus the inherited error(String)
 * method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.OrderBean;

import java.util.List;

public interface GetOrderHallImp extends BaseImp {

	void getOrderList(List<OrderBean> list);

	void updateOrderList(List<OrderBean> list);
}
