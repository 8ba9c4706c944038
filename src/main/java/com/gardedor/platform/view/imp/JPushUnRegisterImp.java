/*
 * Passes a boolean through unJPushRegister, besides the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

public interface JPushUnRegisterImp extends BaseImp {

	void unJPushRegister(boolean b);

}
