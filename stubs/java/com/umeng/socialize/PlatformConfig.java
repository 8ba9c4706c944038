/*
 * Stand-in for the outside library Umeng share (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize;

/** Platform keys: no share host is reached, so they are not used. */
public class PlatformConfig {

	public static void setWeixin(String id, String secret) {
	}
}
