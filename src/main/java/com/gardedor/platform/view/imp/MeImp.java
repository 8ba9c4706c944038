/*
 * Receives a UserBean through getUserInfo, besides the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.UserBean;

public interface MeImp extends BaseImp {

	/**设置用户界面集*/
	void getUserInfo(UserBean ub);
}
