/*
 * Receives a list of DoctorBean results through getDoctorList, plus the inherited error(String)
 * method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.DoctorBean;

import java.util.List;

public interface DoctorListImp extends BaseImp {

	/**
	 * 获取数据成功的回调
	 * 
	 * @param list
	 */
	void getDoctorList(List<DoctorBean> list);
}
