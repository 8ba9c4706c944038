package com.gardedor.platform.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.GetOrderDetailImp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a grab-order request as a POST, with the parameters in the form body.
 */
public class GetOrderDetailPresenter extends BasePresenter{
	GetOrderDetailImp mGetOrderDetailImp;
	Context mContext;
	
	/**
	 * The arguments come in the order (view, context), the reverse of the other presenters.
	 */
	public GetOrderDetailPresenter(GetOrderDetailImp imp,Context context){
		this.mGetOrderDetailImp=imp;
		this.mContext=context;
	}
	/**
	 * @param keyList
	 * @param valueList <br>
	 * 	hospital_id:医院id<br>
			department_id:科室id<br>
			doctor_id:医生id<br>
			doctor_name:医生姓名<br>
			total_amount:预约金额<br>
			diagnosis_time:就诊时间<br>
			appointment_time:预约时间<br>
			uid:用户id<br>
			family_id:就诊人id 如果是0代表就诊人为自己 否则为家庭成员的id<br>
			grab_order_no:抢单单号（抢单的时候有值，无传空）<br>
			identity_card  就诊人的身份证信息用于检测与pid是否匹配<br>
			mobile 手机号码<br>
			appointment_type 抢号是2  其他0<br>
			time 预约时间段下午 1 上午 0
	 */
	public void getData(List<String> keyList,List<String> valueList) {
		// keyList and valueList are paired by position. Keep them the same length and in the same
		// order.
		String url=Contants.getUrl("index.php/newapp/index/add_grab_order/?", mContext);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyList.size(); i++) {
			map.put(keyList.get(i), valueList.get(i));
		}
		getDataFromNet(url, map);
	}
	
	private void getDataFromNet(String url,final Map<String, String> map){
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String ret = object.optString("ret");
							// "0" means the order was accepted. Otherwise msg and errcode go to
							// onFailure, with errcode converted to an int (0 if missing or not a
							// number).
							if ("0".equals(ret)) {
								mGetOrderDetailImp.onSuccess(true);
							} else {
								mGetOrderDetailImp.onFailure(object.optString("msg"),
										object.optInt("errcode"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mGetOrderDetailImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mGetOrderDetailImp.error(error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
