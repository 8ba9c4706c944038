/*
 * Stand-in for the outside library Umeng share (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * WeChat is a host that is not rebuilt: share() keeps this action in {@link #last} and answers the
 * listener on the main thread, onResult when platform and target url are set, onError otherwise.
 */
public class ShareAction {

	/** The last action shared. */
	public static ShareAction last;

	public final Activity activity;
	public SHARE_MEDIA platform;
	public UMShareListener listener;
	public String text, title, targetUrl;
	public UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public void share() {
		last = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (platform != null && targetUrl != null && !targetUrl.isEmpty()) {
					listener.onResult(platform);
				} else {
					listener.onError(platform, new IllegalArgumentException("no platform or target url"));
				}
			}
		});
	}
}
