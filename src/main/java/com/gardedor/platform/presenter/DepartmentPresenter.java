/*
 * Loads a hospital's departments as a two-level tree of parents and children and hands the result
 * to a DepartmentImp view. getData adds hospital_id as a query parameter and issues a GET through
 * the shared Volley queue. A ret of "0" delivers the parsed lists. Other rets show msg as a toast.
 * Parse failures and network errors go to error().
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.DepartmentImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentPresenter extends BasePresenter{
	DepartmentImp mDepartmentImp;
	Context mContext;
	
	public DepartmentPresenter(Context mContext,DepartmentImp departmentImp){
		this.mContext=mContext;
		
		mDepartmentImp=departmentImp;
	}
	
	public void getData(String hospital_id) {
		List<String> key = new ArrayList<String>();
		key.add("hospital_id");
		
		List<String> value = new ArrayList<String>();
		value.add(hospital_id);
		
		// getUrlParams receives keys and values as parallel lists, matched by position, so both
		// lists must have the same length and order.
		String url=Contants.getUrl("hospital/hospitalDepartment?", mContext)+Contants.getUrlParams(key, value);
		getDataFromNet(url);
	}
	
	
	/** 获取科室数据
	 * @param url
	 */
	private void getDataFromNet(String url){
		// This constructor, which takes only the URL and the two listeners, issues a GET request.
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// department_list holds one map per parent department. data holds each
						// parent's child list at the same index, empty when it has no children.
						List<Map<String, String>> department_list = new ArrayList<Map<String, String>>();
						List<List<Map<String, String>>> data = new ArrayList<List<Map<String, String>>>();
						try {
							JSONObject object = new JSONObject(response);
							String ret=object.optString("ret");
							if("0".equals(ret))
							{
								JSONObject obj=object.optJSONObject("data");
								JSONArray parentDepartmentArray=obj.optJSONArray("department_list");
								// An empty department_list skips the loop but still calls
								// departmentData with two empty lists.
								if(parentDepartmentArray.length() > 0){
									for(int i = 0;i<parentDepartmentArray.length();i++){
										JSONObject ob = parentDepartmentArray.optJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										
										JSONObject op = ob.optJSONObject("parent_department");
										// id and title use getString, which throws JSONException
										// when either key is missing. That aborts the whole parse,
										// and the view gets error() instead.
										map.put("id", op.getString("id"));
										map.put("title", op.getString("title"));
										// parent_id uses optString, so a missing key becomes empty
										// text instead of aborting the parse.
										map.put("parent_id", op.optString("parent_id"));
										
										// A missing child_department array is treated the same as
										// an empty one.
										JSONArray childArray = ob.optJSONArray("child_department");
										List<Map<String, String>> department = new ArrayList<Map<String, String>>();
										if(childArray!=null && childArray.length()>0){
											for(int j = 0;j<childArray.length();j++){
												JSONObject oc = childArray.optJSONObject(j);
												Map<String, String> map1 = new HashMap<String, String>();
												// Child id and title follow the same rule as the
												// parent's: a missing key throws and aborts the
												// whole parse.
												map1.put("id", oc.getString("id"));
												map1.put("title", oc.getString("title"));
												map1.put("parent_id", oc.optString("parent_id"));
												department.add(map1);
											}
										}
										// Both lists grow by exactly one entry on each pass, so
										// index i refers to the same parent in each. For example,
										// two parents where the first has three children give
										// department_list size 2 and data sizes [3, 0].
										data.add(department);
										department_list.add(map);
									}
								}
								// Reached only after every parent has parsed. An exception partway
								// through skips this call, so the view never receives partial
								// results.
								mDepartmentImp.departmentData(department_list, data);
							}else{
								// A non-zero ret only shows a toast. The view gets neither
								// departmentData nor error().
								ToastUtils.showLong(mContext, object.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mDepartmentImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDepartmentImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
	
	
	
}
