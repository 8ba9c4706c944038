package com.gardedor.platform.view.imp;

/**
 * Login and verification-code requests each report success through their own callback.
 */
public interface LoginImp extends BaseImp {
	/**登录成功
	 * @param isSuccess*/
	void login(boolean isSuccess);
	
	/**获取验证码
	 * @param isSuccess*/
	void getCode(boolean isSuccess);
}
