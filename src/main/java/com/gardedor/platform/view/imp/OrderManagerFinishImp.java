/*
 * Receives an ArrayList of OrderBean through orderList, besides the inherited error(String)
 * method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.OrderBean;

import java.util.ArrayList;

public interface OrderManagerFinishImp extends BaseImp {
	void orderList(ArrayList<OrderBean> list);
}
