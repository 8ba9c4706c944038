/*
 * Stand-in for the outside library Umeng share (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its url. */
public class UMImage {

	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
