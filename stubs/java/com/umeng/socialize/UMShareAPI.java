/*
 * Stand-in for the outside library Umeng share (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** No share host returns results here, so onActivityResult does nothing. */
public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
