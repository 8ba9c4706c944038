/*
 * Fetches the user's published order list from the server with Volley and hands it to the
 * MeOrderImp view. getData requests the list endpoint with no extra parameters, caches the raw
 * "data" array in SPUtils under "MeOrderFragment" and delivers the list through getOrderList.
 * updateData appends key/value parameters and delivers through updateList without caching. Both
 * paths queue on the shared GardedorApplication.mRequestQueue, so replies arrive later through the
 * listeners.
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
import com.gardedor.platform.view.imp.MeOrderImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeOrderPresenter extends BasePresenter {
	MeOrderImp mMeOrderImp;
	Context mContext;

	public MeOrderPresenter(Context context, MeOrderImp meOrderImp) {
		this.mContext = context;
		this.mMeOrderImp = meOrderImp;
	}

	public void getData() {
		String url = Contants
				.getUrl("newapp/index/publishList/?", mContext);
		Log.d("TAG", "URL:=:" + url);
		getDataFromNet(url);
	}

	private void getDataFromNet(String url) {
		StringRequest mStringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// A "ret" of "0" marks success. optString returns "" for a missing
							// key, so a reply without "ret" falls to the else branch, which only
							// toasts the server's "msg" and calls no view method.
							if ("0".equals(obj.optString("ret"))) {
								String json = obj.optString("data");
								// cache the raw list for the fragment
								new SPUtils(mContext).setData(
										"MeOrderFragment", json);
								Gson g = new Gson();
								// Gson maps the "data" array to OrderBean objects; the anonymous
								// TypeToken subclass keeps the generic List type that erasure
								// would otherwise drop.
								List<OrderBean> list = g.fromJson(
										json,
										new TypeToken<List<OrderBean>>() {
										}.getType());
								mMeOrderImp.getOrderList(list);
							} else {
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON reaches the view as error text
							// instead of a list.
							mMeOrderImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMeOrderImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

	public void updateData(List<String> key, List<String> value) {
		// The text that getUrlParams builds from the paired key and value lists is appended
		// straight after the path, which already ends in "?".
		String url = Contants.getUrl("newapp/index/publishList/?",
				mContext)
				+ Contants.getUrlParams(key, value);
		Log.d("TAG", "url:=：" + url);
		getDataUpdateFromNet(url);
	}

	private void getDataUpdateFromNet(String url) {
		StringRequest mStringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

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
								// Unlike getDataFromNet, this path writes nothing to SPUtils and
								// calls updateList, so the cached copy only ever holds a reply
								// fetched by getData.
								mMeOrderImp.updateList(list);
							} else {
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mMeOrderImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMeOrderImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
