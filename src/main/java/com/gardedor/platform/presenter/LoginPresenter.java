/*
 * Runs a two-step phone login: getCode asks the server to send a code to a phone number, and login
 * submits the number with that code. Both send form fields in a Volley POST whose getParams
 * override returns the prepared map, and both queue it on the application's shared request queue.
 * A successful login stores uid, mobile and three more fields from data in SPUtils before calling
 * login(true) on the LoginImp view, so these values are saved by the time that callback fires. A
 * non-zero ret only shows the server's msg as a toast.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.LoginImp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BasePresenter {
	
	Context mContext;
	
	LoginImp mLoginImp;
	
	public LoginPresenter(Context context,LoginImp loginImp){
		this.mContext=context;
		this.mLoginImp=loginImp;
	}
	
	public void getCode(String cell){
		String url=Contants.getUrl("user/sendCode/login?",mContext);
		Map<String,String> map=new HashMap<>();
		map.put("cell", cell);
		getCodeFromNet(url,map);
	}
	
	/**
	 * map is final so the anonymous request subclass can return it from getParams. Volley reads
	 * getParams when it builds the POST body, which happens after the request has been queued.
	 */
	private void getCodeFromNet(String url,final Map<String,String> map){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					Log.d("TAG", "login_json:=:"+response);
					String ret=obj.optString("ret");
					if("0".equals(ret)){
						mLoginImp.getCode(true);
					}else{
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLoginImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The message joins error.toString() and getMessage(), so it contains the text
				// null when Volley supplied no message.
				mLoginImp.error(error.toString()+" "+error.getMessage()+" ");
			}
			
		}){
			@Override
			protected Map<String,String>getParams() throws AuthFailureError{
				Log.d("TAG", "map:=:"+map);
				return map;
			}
		};
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
	public void login(String cell,String code){
		String url=Contants.getUrl("user/wechatLogin/login?",mContext);
		Log.d("TAG", "url:=:"+url);
		Map<String,String> map=new HashMap<>();
		map.put("cell", cell);
		map.put("code", code);
		login2Net(url,map);
	}
	
	private void login2Net(String url,final Map<String,String> map){
		//创建字符串请求对象
		StringRequest mStringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					Log.d("TAG", "login_:=:"+response);
					String ret=obj.optString("ret");
					if("0".equals(ret)){
						SPUtils sp=new SPUtils(mContext);
						JSONObject ob=obj.optJSONObject("data");
						// Each field is read with optString, so a field the server leaves out is
						// stored as optString's fallback instead of failing the login.
						sp.setUID(ob.optString("uid"));
						sp.setTelephone(ob.optString("mobile"));
						sp.setDiagnosis(ob.optString("can_diagnosis"));
						sp.setHang_Number(ob.optString("can_registration"));
						sp.setPhy_Exam(ob.optString("phy_exam"));
						mLoginImp.login(true);
					}else{
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mLoginImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoginImp.error(error.toString());
			}
			
		}){
			@Override
			protected Map<String,String>getParams() throws AuthFailureError{
				//只记录参数名,不记录验证码
				Log.d("TAG", "map:=:"+map.keySet());
				return map;
			}
		};
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

}
