/*
 * Each of the four methods receives its data as one String rather than as parsed beans, alongside
 * the inherited error(String).
 */
package com.gardedor.platform.view.imp;

public interface MainImp extends BaseImp {

	/**获取订单列表*/
	void orderListString(String orderList);

	/**获取我的关注人数信息*/
	void getPersonNum(String personNum);

	/**获取我关注的列表*/
	void focusListString(String focusList);
	
	/**获取关注我的人列表*/
	void meFollow(String meFollow);
}
