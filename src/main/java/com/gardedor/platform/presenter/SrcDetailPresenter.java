/*
 * Publishes, edits and deletes a user's published order through Volley and reports results to the
 * SrcDetailImp view. upload flattens an OrderBean into form fields, converting appointment_time to
 * seconds, and POSTs them to the publish endpoint. When the bean is flagged isEdit, the same
 * request also carries subscribe_id and operator "edit". deleteSrcOrder sends subscribe_id and uid
 * as query parameters to the delete endpoint. Both success paths call uploadSrc(true), so that
 * callback alone does not tell the view which action finished.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.TimeUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.SrcDetailImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SrcDetailPresenter extends BasePresenter {
	Context mContext;
	SrcDetailImp mSrcDetailImp;

	public SrcDetailPresenter(Context context, SrcDetailImp srcDetailImp) {
		this.mContext = context;
		this.mSrcDetailImp = srcDetailImp;
	}

	/**
	 * The fields of ob are copied as they are. A null field becomes a null map value.
	 */
	public void upload(OrderBean ob, String uid) {

		Log.d("TAG", "obj:==:" + ob);
		Map<String, String> map = new HashMap<String, String>();
		map.put("hospital_id", ob.hospital_id);
		map.put("department_id", ob.department_id);
		map.put("appointment_type", ob.appointment_type);
		map.put("type", ob.type);
		map.put("doctor_id", ob.doctor_id);
		map.put("appointment_time", timeFormat(ob.appointment_time));
		map.put("price", ob.price);
		map.put("num", ob.num);
		map.put("uid", uid);
		map.put("day_time", ob.day_time);
		// an edited order is sent with its id and the "edit" operator
		if (ob.isEdit) {
			// A bean whose isEdit is false sends neither of these fields, so that request carries
			// no order id at all.
			map.put("subscribe_id", ob.id);
			map.put("operator", "edit");
		}
		Log.d("TAG", "is;;:" + ob.isEdit);
		String url = Contants.getUrl("newapp/index/publish/?",
				mContext);
		Log.d("TAG", "url:=:" + url);
		uploadSrc2Service(url, map, ob);
	}

	private void uploadSrc2Service(String url, final Map<String, String> map, final OrderBean ob) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Log.d("TAG", "json:=:" + response);
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								// Clearing isEdit on the caller's own bean means a second upload
								// of that bean goes out as a plain publish, without subscribe_id
								// and operator.
								ob.isEdit = false;
								mSrcDetailImp.uploadSrc(true);
							} else {
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
								// A rejected publish still reaches the view as an error. The text
								// is empty because the server message has already been toasted.
								mSrcDetailImp.error("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mSrcDetailImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("TAG", error.toString());
						mSrcDetailImp.error(error.toString());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Log.d("TAG", "map:=:" + map);
				return map;
			}

		};
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

	// converts the date text to a timestamp in seconds
	private String timeFormat(String time) {
		// The + "" turns the divided number into the text value the form map stores.
		return TimeUtils.fromDayToStamp(time) / 1000 + "";
	}

	public void deleteSrcOrder(OrderBean orderBean, String uid) {
		// key and value are parallel lists: the i-th key pairs with the i-th value. So
		// "subscribe_id" goes with orderBean.id and "uid" with uid, and the two lists must be
		// added in the same order.
		List<String> key = new ArrayList<String>();
		key.add("subscribe_id");
		key.add("uid");
		List<String> value = new ArrayList<String>();
		value.add(orderBean.id);
		value.add(uid);
		String url = Contants
				.getUrl("newapp/index/deletePublish/?", mContext)
				+ Contants.getUrlParams(key, value);
		Log.d("TAG", "url:=:" + url);
		deleteSrcOrderFromService(url);
	}

	private void deleteSrcOrderFromService(String url) {
		StringRequest mStringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								// A successful delete reuses uploadSrc(true). A non-zero "ret"
								// only toasts, and unlike upload it does not call error.
								mSrcDetailImp.uploadSrc(true);
							} else {
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mSrcDetailImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mSrcDetailImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
