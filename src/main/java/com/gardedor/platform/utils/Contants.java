/*
 * Builds request URLs: getUrl gives the base address plus path plus the saved uid, and
 * getUrlParams gives "&k=v" pairs meant to follow it. The class also holds app-wide constants for
 * the WeChat platform and the allowed download content types.
 */
package com.gardedor.platform.utils;

import android.content.Context;

import com.gardedor.platform.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Contants {

	/** 微信开放平台的 AppID / AppSecret：配置项，发布前填入申请到的值 */
	public static final String WECHAT_APPID = "WECHAT_APPID";
	public static final String WECHAT_APPSECRET = "WECHAT_APPSECRET";

	/** 下载 apk 时允许的 Content-Type（BinaryHttpResponseHandler 按正则匹配） */
	public static final String[] ALLOWED_CONTENT_TYPES = { "application/vnd.android.package-archive",
			"application/octet-stream" };

	/**
	 * 服务器地址（R.string.server_url）+ path + "uid=" + 登录时保存的 uid
	 */
	public static String getUrl(String path, Context context) {
		// path must end with "?" or "&" because "uid=" is appended straight after it; for example,
		// path "order/list?" gives base + "order/list?uid=123". With no saved uid, SPUtils returns
		// "" and the URL ends in "uid=".
		return context.getString(R.string.server_url) + path + "uid=" + new SPUtils(context).getUID();
	}

	/**
	 * 拼接 "&k=v" 参数，keys 和 values 按位置对应，value 做 UTF-8 编码
	 */
	public static String getUrlParams(List<String> keys, List<String> values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				// values needs at least as many entries as keys. Only values are encoded; keys are
				// appended as given. An empty key list yields "".
				sb.append("&").append(keys.get(i)).append("=").append(URLEncoder.encode(values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not occur in practice.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
