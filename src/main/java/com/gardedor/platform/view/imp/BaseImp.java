package com.gardedor.platform.view.imp;

/**
 * Base for every view callback in this package; error passes a failure message to the view.
 */
public interface BaseImp {
	/**
	 * 错误
	 * @param msg 错误信息
	 */
	void error(String msg);
}
