/*
 * Holds app-wide static values: a storage path under external storage, a debug log tag, a list
 * page size of 40, mutable screen width and height, and the offline cart file names.
 */
package com.gardedor.platform.view.application;

import android.os.Environment;

public class GlobalData {
	public GlobalData() {}

	public static String ABSOLUTE_PATH = Environment.getExternalStorageDirectory()
			+ "/gardedor";

	/** LOG TAG for debug */
	public static final String LOG_TAG = "MARR";
	/** 数据每页的展示数目 */
	public static final int REQ_COUNT_LIST = 40;

	/** 屏幕的宽度 */
	public static int SCREEN_WIDTH;

	/** 屏幕的高度 */
	public static int SCREEN_HEIGHT;
	/** 购物车 */
	public static final String FILE_CART_OFFLINE = "cart_offline.seri";
	public static final String DIR_CART = "cart";
}
