/*
 * Loads grab-order lists for the order-manager screens through Volley and hands them to the
 * OrderManagerImp view. getData records the requested index in the index field and fetches the
 * list. The listener caches the raw "data" JSON in SPUtils under a key chosen by that index and
 * then calls getList. getUpdateData fetches the same way but calls updateList and caches nothing.
 * The two public static ints are the index values callers pass in, and OrderManagerCustomPresenter
 * reads them too.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.OrderManagerImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerPresenter extends BasePresenter {
	public static int FINISH_URL = 2;
	public static int UNFINISH_URL = 1;
	Context context;
	OrderManagerImp mOrderManagerImp;
	/**
	 * Holds the urlIndex of the latest getData call, and the listener reads it only when the reply
	 * arrives. If getData runs twice before the first reply, both replies are cached under the
	 * second call's key.
	 */
	int index = 0;

	public OrderManagerPresenter(Context context,
			OrderManagerImp orderManagerImp) {
		this.context = context;
		this.mOrderManagerImp = orderManagerImp;
	}

	public void getData(int urlIndex, List<String> key,List<String> value) {
		String url = "";
		// Both index values build the same endpoint and parameters; the index only changes the
		// cache key chosen later. Any other value leaves url empty.
		if (UNFINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					context) + Contants.getUrlParams(key, value);
		} else if (FINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					context) + Contants.getUrlParams(key, value);
		}
		// Set before the request is queued so that the listener, running later, sees the index of
		// this call.
		index = urlIndex;
		getDataFromNet(url);
	}

	public void getUpdateData(int urlIndex, List<String> key, List<String> value) {
		String url = "";
		if (UNFINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					context) + Contants.getUrlParams(key, value);
		} else if (FINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					context) + Contants.getUrlParams(key, value);
		}
		getUpdateDataFromNet(url);
	}

	private void getDataFromNet(String url) {
		Log.d("TAG", "url:=:" + url);
		StringRequest mStringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								String json = obj.optString("data");
								Log.d("TAG", "json:=:" + json);
								// cache the raw list under the key of the requesting fragment
								SPUtils sp = new SPUtils(context);
								// With getData(2, ...) index is 2, so the JSON is stored under
								// "OrderManagerFinishFragment"; with 1 it goes under
								// "OrderManagerUnFinishFragment". Any other index caches nothing
								// but still delivers the list.
								if (index == FINISH_URL) {
									sp.setData("OrderManagerFinishFragment",
											json);
								} else if (index == UNFINISH_URL) {
									sp.setData("OrderManagerUnFinishFragment",
											json);
								}
								Gson g = new Gson();
								List<OrderBean> list = g.fromJson(
										json,
										new TypeToken<List<OrderBean>>() {
										}.getType());
								mOrderManagerImp.getList(list);
							} else {
								ToastUtils.showLong(context,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mOrderManagerImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!error.toString().isEmpty()) {
							mOrderManagerImp.error(error.toString());
						}
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

	private void getUpdateDataFromNet(String url) {
		// The URL-only constructor issues a GET, the same method getDataFromNet sets explicitly.
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								String json = obj.optString("data");
								Gson g = new Gson();
								List<OrderBean> list = g.fromJson(
										json,
										new TypeToken<List<OrderBean>>() {
										}.getType());
								// Update replies go to updateList and leave the SPUtils cache as
								// getData last wrote it.
								mOrderManagerImp.updateList(list);
							} else {
								ToastUtils.showLong(context,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mOrderManagerImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!error.toString().isEmpty()) {
							mOrderManagerImp.error(error.toString());
						}
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
