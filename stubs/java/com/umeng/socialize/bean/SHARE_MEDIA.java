/*
 * Stand-in for the outside library Umeng share (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
