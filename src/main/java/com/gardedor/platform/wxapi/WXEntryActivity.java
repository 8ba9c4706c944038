/*
 * Serves as the Umeng WeChat callback activity, inheriting WXCallbackActivity unchanged.
 */
package com.gardedor.platform.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
