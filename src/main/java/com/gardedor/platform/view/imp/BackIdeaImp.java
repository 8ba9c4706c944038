/*
 * Declares a commit(boolean) method on top of the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

public interface BackIdeaImp extends BaseImp {

	void commit(boolean success);
}
