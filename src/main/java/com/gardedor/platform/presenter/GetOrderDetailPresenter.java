package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.view.imp.GetOrderDetailImp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a grab-order request as a GET, with all parameters in the query string.
 */
public class GetOrderDetailPresenter extends BasePresenter{
	GetOrderDetailImp mGetOrderImp;
	Context mContext;
	
	/**
	 * The arguments come in the order (view, context), the reverse of the other presenters.
	 */
	public GetOrderDetailPresenter(GetOrderDetailImp imp,Context context){
		this.mGetOrderImp=imp;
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
		String url=Contants.getUrl("index.php/newapp/index/add_grab_order/?", mContext)+Contants.getUrl_some(keyList, valueList);
		Log.d("TAG", "url:=:"+url);
		getDataFromNet(url);
	}
	
	private void getDataFromNet(String url){
		RequestQueue mQueue = Volley.newRequestQueue(mContext);
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String ret = object.optString("ret");
							// "0" means the order was accepted. Otherwise msg and errcode go to
							// onFailure, with errcode converted to an Integer.
							if ("0".equals(ret)) {
								mGetOrderImp.onSuccess(true);
							} else {
								mGetOrderImp.onFailure(object.optString("msg"),
										Integer.valueOf(object.optString("errcode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mGetOrderImp.error(error.toString());
					}
				});
		mQueue.add(mStringRequest);
	}
}
