/*
 * Takes OrderBean lists through getList and updateList, plus the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.OrderBean;

import java.util.List;

public interface OrderManagerImp extends BaseImp {

	/**
	 * 设置订单管理列表初始化
	 */
	void getList(List<OrderBean> list);

	void updateList(List<OrderBean> list);

}
