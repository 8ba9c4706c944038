/*
 * Loads the order list from the orderList endpoint and hands parsed OrderBean lists to a
 * GetOrderHallImp view. getData asks for the unfiltered list, caches the raw data array in SPUtils
 * under GetOrderHallActivity_Order_List and calls getOrderList. updateOrderList adds the caller's
 * parameters to the URL and calls updateOrderList on the view without caching. Both requests go
 * through the shared Volley queue on GardedorApplication, so results arrive later through
 * callbacks and the caller gets nothing back directly. A non-zero ret only shows the server's msg
 * as a toast.
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.GetOrderHallImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderHallPresenter extends BasePresenter {
	
	Context mContext;
	
	GetOrderHallImp mGetOrderHallImp;
	
	public GetOrderHallPresenter(Context context,GetOrderHallImp getOrderHallImp){
		this.mContext=context;
		this.mGetOrderHallImp=getOrderHallImp;
	}
	
	
	/**
	 * kl and vl go to Contants.getUrlParams, and its output is appended after the base URL, which
	 * ends in '?'.
	 */
	public void updateOrderList(List<String> kl,List<String> vl){
		String url=Contants.getUrl("index.php/newapp/index/orderList/?",mContext)+Contants.getUrlParams(kl, vl);
		getDataFromNetUpdate(url);
	}
	
	public void getData(){
		String url=Contants.getUrl("index.php/newapp/index/orderList/?",mContext);
		getDataFromNet(url);
	}
	
	private void getDataFromNet(String url){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object=new JSONObject(response);
					String ret=object.optString("ret");
					if("0".equals(ret)){
						JSONArray array=object.optJSONArray("data");
						
						//订单列表缓存
						SPUtils sp=new SPUtils(mContext);
						// The cache keeps the unparsed array text and is written only when ret is
						// 0, so a refusal or failure leaves the previously cached list in place.
						sp.setData("GetOrderHallActivity_Order_List", array.toString());
						
						Gson gson=new Gson();
						// The anonymous TypeToken subclass keeps the generic type List<OrderBean>
						// at runtime, so Gson builds OrderBean elements rather than maps.
						List<OrderBean> list=gson.fromJson(array.toString(),new TypeToken<List<OrderBean>>(){}.getType());
						mGetOrderHallImp.getOrderList(list);
					}else{
						ToastUtils.showLong(mContext, object.optString("msg"));
					}
				} catch (JSONException e) {
					// A body that is not JSON goes to the view as an error.
					e.printStackTrace();
					mGetOrderHallImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mGetOrderHallImp.error(error.toString());
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

	
	private void getDataFromNetUpdate(String url){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object=new JSONObject(response);
					String ret=object.optString("ret");
					if("0".equals(ret)){
						JSONArray array=object.optJSONArray("data");
						Gson gson=new Gson();
						List<OrderBean> list=gson.fromJson(array.toString(),new TypeToken<List<OrderBean>>(){}.getType());
						mGetOrderHallImp.updateOrderList(list);
					}else{
						ToastUtils.showLong(mContext, object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the initial load, this path reports errors with an empty string, so
					// the view cannot tell a parse error from a network failure.
					mGetOrderHallImp.error("");
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mGetOrderHallImp.error("");
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
	
}
