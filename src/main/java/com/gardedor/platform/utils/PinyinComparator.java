/*
 * Orders HospitalBean rows by sortLetters for the letter-indexed hospital list.
 */
package com.gardedor.platform.utils;

import com.gardedor.platform.bean.HospitalBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<HospitalBean> {

	@Override
	public int compare(HospitalBean o1, HospitalBean o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		// Equality is checked first, so two "#" rows compare as 0 rather than 1. Every bean needs
		// non-null sortLetters.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
