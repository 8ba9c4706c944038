/*
 * Sends a push registration id to the unUpgradeToken endpoint as a reg_id query parameter and
 * reports the result to a JPushUnRegisterImp view. unJPushRegister builds and logs the URL, then
 * unJPushRegister2Service queues a Volley GET on the application's shared queue. ret 0 calls
 * unJPushRegister(true), and a non-zero ret shows the server's msg as a toast. A network failure
 * reaches error, but a body that is not JSON is only printed, so the view receives no callback in
 * that case.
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
import com.gardedor.platform.view.imp.JPushUnRegisterImp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushUnRegisterPresenter extends BasePresenter {
	Context mContext;
	
	JPushUnRegisterImp mJPushUnRegisterImp;
	
	public JPushUnRegisterPresenter(Context context,JPushUnRegisterImp jPushUnRegisterImp){
		this.mContext=context;
		this.mJPushUnRegisterImp=jPushUnRegisterImp;
	}
	
	public void unJPushRegister(String reg_id){
		List<String> key=new ArrayList<>();
		key.add("reg_id");
		List<String> value=new ArrayList<>();
		value.add(reg_id);
		String url=Contants.getUrl("newapp/index/unUpgradeToken/?", mContext)+Contants.getUrlParams(key, value);
		Log.d("TAG", "JPUSH_URL:=:"+url);
		unJPushRegister2Service(url);
	}
	
	private void unJPushRegister2Service(String url){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					String ret=obj.optString("ret");
					if("0".equals(ret)){
						mJPushUnRegisterImp.unJPushRegister(true);
					}else{
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mJPushUnRegisterImp.error(error.toString());
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
}
