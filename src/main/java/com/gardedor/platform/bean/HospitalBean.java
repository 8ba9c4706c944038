/*
 * Holds one row of the hospital list as a plain getter/setter bean. PinyinComparator sorts rows by
 * sortLetters alone, so that field must be set before a list of these is sorted.
 */
package com.gardedor.platform.bean;

/**
 * 医院列表的一行：id、名称和排序用的首字母（A-Z 或 #）。
 */
public class HospitalBean extends Bean {

	private static final long serialVersionUID = 5126470328743185310L;
	private String id;//医院id
	private String name;//医院名称
	private String sortLetters;//拼音首字母

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
