/*
 * Takes OrderBean lists through getOrderList and updateList, plus the inherited error(String)
 * method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.OrderBean;

import java.util.List;

public interface MeOrderImp extends BaseImp {
	void getOrderList(List<OrderBean> list);

	void updateList(List<OrderBean> list);
}
