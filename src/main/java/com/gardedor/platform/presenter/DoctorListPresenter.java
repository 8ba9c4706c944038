/*
 * Loads the doctors of one hospital department and delivers them to a DoctorListImp view. getData
 * builds a GET URL with hospital_id, department_id and a fixed first page of up to 500 entries,
 * logs it, and queues the request on the application's Volley queue. A ret of "0" maps the data
 * array to DoctorBean objects with Gson. Other rets show msg as a toast, and JSON parse or network
 * errors go to error().
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.DoctorBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.DoctorListImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListPresenter extends BasePresenter{
	DoctorListImp mDoctorListImp;
	Context mContext;
	
	public DoctorListPresenter(Context mContext,DoctorListImp doctorListImp){
		this.mContext=mContext;
		mDoctorListImp=doctorListImp;
	}
	
	public void getData(String hospital_id,String department_id) {
		List<String> key = new ArrayList<String>();
		key.add("hospital_id");
		key.add("department_id");
		key.add("page_index");
		key.add("page_size");
		
		List<String> value = new ArrayList<String>();
		value.add(hospital_id);
		value.add(department_id);
		// page_index 1 with page_size 500 requests a single large page. This class never requests
		// a later page.
		value.add("1");
		value.add("500");
		
		String url=Contants.getUrl("doctor/hospital_doctor_list?", mContext)+Contants.getUrlParams(key, value);
		Log.d("TAG", "url:=:"+url);
		getDataFromNet(url);
	}
	
	
	/**获取医生列表信息
	 * @param url
	 */
	private void getDataFromNet(String url){
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String ret=obj.optString("ret");
							if("0".equals(ret))
							{
								// optString returns the data array as JSON text, which Gson then
								// parses.
								String json=obj.optString("data");
								Gson g=new Gson();
								// The anonymous TypeToken subclass keeps the generic
								// List<DoctorBean> type that erasure would otherwise lose. Gson's
								// syntax exceptions are unchecked, so the JSONException handler
								// below does not catch them.
								List<DoctorBean> list=g.fromJson(json, new TypeToken<List<DoctorBean>>(){}.getType());
								mDoctorListImp.getDoctorList(list);
							}else{
								ToastUtils.showLong(mContext, obj.optString("msg"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							mDoctorListImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDoctorListImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
	
}
