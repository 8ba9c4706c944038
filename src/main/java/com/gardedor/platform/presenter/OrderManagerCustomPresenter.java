/*
 * Fetches the grab-order list with OkHttp instead of Volley and passes the parsed OrderBean list
 * to the OrderManagerImp view. getData picks the URL using the index constants of
 * OrderManagerPresenter plus the paired key/value parameters. getDataFromNet then enqueues an
 * asynchronous call on a newly created OkHttpClient. OkHttp runs the Callback methods off the main
 * thread.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.OrderManagerImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerCustomPresenter extends BasePresenter {
	Context mContext;
	OrderManagerImp mOrderManagerImp;

	public OrderManagerCustomPresenter(Context context,
			OrderManagerImp orderManagerImp) {
		this.mContext = context;
		this.mOrderManagerImp = orderManagerImp;
	}

	public void getData(int urlIndex, List<String> key, List<String> value) {
		String url = "";
		// Both recognised index values build the same endpoint and parameters. Any other value
		// leaves url as the empty string it starts with.
		if (OrderManagerPresenter.UNFINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					mContext) + Contants.getUrlParams(key, value);
		} else if (OrderManagerPresenter.FINISH_URL == urlIndex) {
			url = Contants.getUrl("index.php/newapp/index/grabOrderList/?",
					mContext) + Contants.getUrlParams(key, value);
		}
		Log.d("TAG", "url:=:" + url);
		getDataFromNet(url);
	}

	private void getDataFromNet(String url) {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// body().string() reads the whole response body in one go; the body cannot be
					// read a second time after this call.
					JSONObject obj = new JSONObject(response.body().string());
					if ("0".equals(obj.optString("ret"))) {
						String json = obj.optString("data");
						Gson g = new Gson();
						List<OrderBean> list = g.fromJson(json,
								new TypeToken<List<OrderBean>>() {
								}.getType());
						Log.d("TAG", "size:=:" + list.size());
						// Success hands the list to getList; a non-zero "ret" only toasts the
						// server's "msg".
						mOrderManagerImp.getList(list);
					} else {
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A transport failure is passed to the view's error, on the same worker thread.
			@Override
			public void onFailure(Request request, IOException e) {
				mOrderManagerImp.error(e.toString());
			}
		});
	}
}
