/*
 * Stand-in for the outside library Umeng share (WeChat callback) (no registry serves it; the real service is not
 * rebuilt). Written from the app's calls only.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** WeChat's callback screen; WeChat is not rebuilt, so nothing calls back here. */
public class WXCallbackActivity extends Activity {
}
