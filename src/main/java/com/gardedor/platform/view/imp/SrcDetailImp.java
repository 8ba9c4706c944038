package com.gardedor.platform.view.imp;

/**
 * uploadSrc reports only success or failure; messages go through BaseImp.error.
 */
public interface SrcDetailImp extends BaseImp {

	/**上传成功
	 * @param isSucess*/
	void uploadSrc(boolean isSucess);
}
