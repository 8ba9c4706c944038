/*
 * Loads the hospital list from hospital/index and hands a flat list of HospitalBean to a
 * HospitalListImp view. When ret is 0, the data object is first cached in SPUtils under
 * HospitalListActivity, and then its numbered groups are flattened into one list. Volley delivers
 * the response later through the application's shared queue. A non-zero ret shows the server's
 * msg, and network or JSON failures reach error.
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.HospitalBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.HospitalListImp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalPresenter extends BasePresenter {
	
	Context mContext;
	
	HospitalListImp mHospitalListImp;
	
	public HospitalPresenter(Context context,HospitalListImp hospitalListImp){
		this.mContext=context;
		this.mHospitalListImp=hospitalListImp;
	}
	
	public void getData(){
		String url=Contants.getUrl("hospital/index?",mContext);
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
						
						JSONObject data=object.optJSONObject("data");
						
						SPUtils sp=new SPUtils(mContext);
						sp.setData("HospitalListActivity", data.toString());
						
						List<HospitalBean> list=new ArrayList<>();
						// Only the keys "0" to "25" of data are read, and absent ones are skipped.
						// In each group's s array, i becomes the id and t the name, in key order
						// and then array order. For example, group "0" with two entries and group
						// "3" with one give a list of three.
						for(int i=0;i<26;i++){
							JSONObject obj=data.optJSONObject(i+"");
							if(obj!=null){
								JSONArray array=obj.optJSONArray("s");
								for(int x=0;x<array.length();x++){
									JSONObject ob=array.optJSONObject(x);
									HospitalBean hospital=new HospitalBean();
									hospital.setId(ob.optString("i"));
									hospital.setName(ob.optString("t"));
									list.add(hospital);
								}
							}
						}
						
						mHospitalListImp.getList(list);
					}else{
						ToastUtils.showLong(mContext, object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHospitalListImp.error(e.toString());
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHospitalListImp.error(error.toString());
			}
			
		});
		//添加请求到队列中
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

}
