/*
 * Receives department data as a list of group maps and a list of child-map lists, alongside the
 * inherited error(String).
 */
package com.gardedor.platform.view.imp;

import java.util.List;
import java.util.Map;

public interface DepartmentImp extends BaseImp {
	void departmentData(List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData);
}
