package com.gardedor.platform.view.imp;

/**
 * Profile changes and avatar changes report success through separate callbacks.
 */
public interface ModifyUserInfoImp extends BaseImp {

	/**获取图像
	 * @param isSuccess*/
	void onSuccess(boolean isSuccess);


	/**修改用户头像成功
	 * @param isSuccess*/
	void avatarSuccess(boolean isSuccess);
}
