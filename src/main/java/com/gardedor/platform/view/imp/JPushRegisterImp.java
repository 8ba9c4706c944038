/*
 * Passes a boolean state through isRegister, besides the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

public interface JPushRegisterImp extends BaseImp {
	void isRegister(boolean state);
}
