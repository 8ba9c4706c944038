/*
 * Fetches the detail of one grabbed order by grab_id and passes it to a GetOrderSuccessImp view.
 * getData builds the query from a single grab_id pair, logs the URL and queues a Volley GET on the
 * application's shared queue. When ret is 0, the data field is parsed into an OrderBean if it is
 * long enough to be an object; otherwise only a success toast is shown. A non-zero ret shows the
 * server's msg, and network or JSON failures go to error.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.GetOrderSuccessImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderSuccessPresenter extends BasePresenter {
	
	Context mContext;
	
	GetOrderSuccessImp mGetOrderSuccessImp;
	
	public GetOrderSuccessPresenter(Context context,GetOrderSuccessImp getOrderSuccessImp){
		this.mContext=context;
		this.mGetOrderSuccessImp=getOrderSuccessImp;
	}
	
	public void getData(String id){
		List<String> key=new ArrayList<>();
		key.add("grab_id");
		List<String> value=new ArrayList<>();
		value.add(id);
		String url=Contants.getUrl("newapp/index/detail?",mContext)+Contants.getUrlParams(key, value);
		Log.d("TAG", "url:==:"+url);
		getDataFromNet(url);
	}
	
	/**
	 * 从网络加载数据
	 */
	private void getDataFromNet(String url){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					String ret=json.optString("ret");
					if("0".equals(ret)){
						String data=json.optString("data");
						Gson gson=new Gson();
						// The length check separates a real order object from a short value: any
						// data of 10 characters or fewer is treated as having no detail, so
						// getOrderDetail is not called and only the toast appears. optString
						// yields an empty string for a missing key, so that case also falls to the
						// toast.
						if(data.length()>10){
							OrderBean ob=gson.fromJson(data, new TypeToken<OrderBean>(){}.getType());
							mGetOrderSuccessImp.getOrderDetail(ob);
						}else{
							ToastUtils.showLong(mContext, "恭喜,抢单成功!");
						}
					}else{
						ToastUtils.showLong(mContext, json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mGetOrderSuccessImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mGetOrderSuccessImp.error(error.toString());
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

}
