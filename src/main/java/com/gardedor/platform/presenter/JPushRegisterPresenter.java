/*
 * Sends a push registration id to the updateToken endpoint as a reg_id query parameter and reports
 * the result to a JPushRegisterImp view. JPushRegister builds and logs the URL, then
 * JPushRegister2Service queues a Volley GET on the application's shared queue. Only ret 0 calls
 * isRegister(true). A non-zero ret shows the server's msg as a toast without notifying the view,
 * and network or JSON failures go to error with the exception text.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.JPushRegisterImp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushRegisterPresenter extends BasePresenter {
	Context mContext;
	
	JPushRegisterImp mJPushRegisterImp;
	
	public JPushRegisterPresenter(Context context,JPushRegisterImp jPushRegisterImp){
		this.mContext=context;
		this.mJPushRegisterImp=jPushRegisterImp;
	}
	
	public void JPushRegister(String reg_id){
		List<String> keyList=new ArrayList<>();
		keyList.add("reg_id");
		List<String> valueList=new ArrayList<>();
		valueList.add(reg_id);
		String url=Contants.getUrl("newapp/index/updateToken/?", mContext)+Contants.getUrlParams(keyList, valueList);
		// The full URL, including the reg_id value, goes to the debug log.
		Log.d("TAG", "JPUSH_URL:=:"+url);
		JPushRegister2Service(url);
	}
	
	private void JPushRegister2Service(String url){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					String ret=obj.optString("ret");
					if("0".equals(ret)){
						mJPushRegisterImp.isRegister(true);
					}else{
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mJPushRegisterImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mJPushRegisterImp.error(error.toString());
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
}
