/*
 * Receives a VersionBean through versionUpdate, besides the inherited error(String) method.
 */
package com.gardedor.platform.view.imp;

import com.gardedor.platform.bean.VersionBean;

public interface VersionImp extends BaseImp {

	void versionUpdate(VersionBean vb);
}
