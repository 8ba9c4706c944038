/*
 * Loads the current user's profile from the "user/userinfo?" endpoint through Volley and passes it
 * to the MeImp view as a UserBean. When "ret" is not "0", the view still receives a placeholder
 * user and the server message is toasted, so getUserInfo is called in both "ret" cases.
 * Unparseable replies and transport failures go to error instead.
 */
package com.gardedor.platform.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.imp.MeImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class MePresenter extends BasePresenter {
	Context mContext;
	MeImp mMeImp;

	public MePresenter(Context context, MeImp meImp) {
		this.mContext = context;
		this.mMeImp = meImp;
	}

	public void getData() {
		String url = Contants.getUrl("user/userinfo?", mContext);
		Log.d("TAG", "url:=:" + url);
		getDataFromNet(url);
	}

	private void getDataFromNet(String url) {
		// The constructor that takes only a URL issues a GET, matching the explicit
		// Request.Method.GET used by the other presenters.
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								Gson g = new Gson();
								Log.d("TAG",
										"ｊｓｏｎ:=:"
												+ obj.optString("data"));
								// The TypeToken here wraps the plain UserBean type, because "data"
								// holds a single object rather than a list.
								UserBean user = g.fromJson(
										obj.optString("data"),
										new TypeToken<UserBean>() {
										}.getType());
								mMeImp.getUserInfo(user);
							} else {
								// fall back to an empty user
								UserBean user = new UserBean();
								// Empty strings and a "0" amount let the view bind blank fields
								// instead of null text.
								user.avatar_file = "";
								user.user_name = "";
								user.money = "0";
								mMeImp.getUserInfo(user);
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mMeImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMeImp.error(error.toString());
					}
				});
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}
}
