/*
 * Receives a list of HospitalBean results through getList, plus the inherited error(String)
 * method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.HospitalBean;

import java.util.List;

public interface HospitalListImp extends BaseImp {
	/**
	 * 获取数据成功的回调
	 * 
	 * @param list
	 */
	void getList(List<HospitalBean> list);
}
