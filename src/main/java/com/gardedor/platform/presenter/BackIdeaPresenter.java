/*
 * Submits user feedback (mobile, content and type) as a form POST and reports the outcome to a
 * BackIdeaImp view. The public method builds the parameter map and the URL. The private overload
 * sends the request through the application's shared Volley queue. A ret of "0" calls
 * commit(true). Any other ret shows the server's msg as a long toast and calls nothing on the
 * view. Unparsable bodies and network failures go to error().
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.BackIdeaImp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackIdeaPresenter extends BasePresenter{
	Context mContext;
	BackIdeaImp mBackIdeaImp;
	
	public BackIdeaPresenter(Context mContext,BackIdeaImp mBackIdeaImp){
		this.mContext=mContext;
		this.mBackIdeaImp=mBackIdeaImp;
	}
	//向服务器提交客户反馈信息
	public void updateContent2Service(String cell,String content,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", cell);
		map.put("content", content);
		map.put("type", type);
		
		// The trailing "?" is part of the path given to Contants.getUrl. The parameters travel in
		// the POST body, not in the query.
		String url=Contants.getUrl("user/feedBack?", mContext);
		updateContent2Service(url, map);
	}
	
	private void updateContent2Service(String url,final Map<String, String> map)
	{
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String ret=obj.optString("ret");
							// optString returns empty text for a missing ret, so that case falls
							// into the toast branch.
							if("0".equals(ret))
							{
								mBackIdeaImp.commit(true);
							}else{
								ToastUtils.showLong(mContext, obj.optString("msg"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							mBackIdeaImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mBackIdeaImp.error(error.toString());
					}
				}) {
			// Volley reads getParams to form-encode the POST body. The map is final so that this
			// anonymous subclass can capture it.
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
