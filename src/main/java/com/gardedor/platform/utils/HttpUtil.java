/*
 * Sends GET requests through one shared AsyncHttpClient; results arrive in the caller's response
 * handler.
 */
package com.gardedor.platform.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
