/*
 * Loads the home screen data from the newapp index endpoint and passes its parts to a MainImp view
 * as separate callbacks. When ret is 0, the view receives, in this order, the focus_pic array
 * text, the appointment value, the order array text and the center value. Arrays are handed on as
 * JSON strings for the view to parse. A non-zero ret shows the server's msg, and network or JSON
 * failures go to error.
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.MainImp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter {
	
	Context context;

	MainImp mMainImp;
	
	public MainPresenter(Context context,MainImp mainImp){
		this.context=context;
		this.mMainImp=mainImp;
	}
	
	public void getData(){
		String url=Contants.getUrl("index.php/newapp/index/?",context);
		getDataFromNet(url);
	}
	
	/**
	 * 从网络加载数据
	 */
	private void getDataFromNet(String url){
		//创建请求
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				
				try {
					JSONObject object=new JSONObject(result);
					if("0".equals(object.optString("ret"))){
						// getJSONObject throws when data is missing or is not an object, which
						// sends that case to error instead of to the four callbacks.
						JSONObject data=object.getJSONObject("data");
						JSONArray picArray=data.optJSONArray("focus_pic");
						
						// A missing or non-array value is passed as "[]", so the view still gets
						// JSON array text to parse.
						mMainImp.focusListString(picArray == null ? "[]" : picArray.toString());
						
						String appointment=data.optString("appointment");
						
						mMainImp.getPersonNum(appointment);
						
						JSONArray orderArray=data.optJSONArray("order");
						
						mMainImp.orderListString(orderArray == null ? "[]" : orderArray.toString());
						
						String center=data.optString("center");
						mMainImp.meFollow(center);
						
					}else{
						ToastUtils.showLong(context, object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mMainImp.error(e.toString());
				}
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mMainImp.error(error.toString());
			}
			
		});
		
		//将请求添加到队列中
		GardedorApplication.mRequestQueue.add(request);
	}
	
	
}
