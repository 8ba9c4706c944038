/*
 * Stand-in for the outside library Umeng analytics (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.analytics;

import android.content.Context;

/** Page and session statistics: nothing is recorded. */
public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
