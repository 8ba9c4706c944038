/*
 * Sends profile changes to the "user/updateInfo?" endpoint and reports the outcome to the
 * ModifyUserInfoImp view. A nickname change is a Volley POST whose form body is the map built in
 * modifyInfo. An avatar change is a multipart POST through a new AsyncHttpClient, with the file
 * under "avatar". Both read the JSON "ret" field, where "0" means success. The nickname path calls
 * onSuccess(true) only in that case, while the avatar path calls avatarSuccess with true or false
 * after any reply it can parse.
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
import com.gardedor.platform.view.imp.ModifyUserInfoImp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoPresenter extends BasePresenter {
	ModifyUserInfoImp mModifyUserInfoImp;
	Context mContext;

	public ModifyUserInfoPresenter(Context context,
			ModifyUserInfoImp modifyUserInfoImp) {
		this.mContext = context;
		this.mModifyUserInfoImp = modifyUserInfoImp;
	}

	public void modifyInfo(String user_name) {
		Map<String, String> map = new HashMap<String, String>();
		// The server receives the name under the form key "nick_name"; the Java parameter name is
		// not sent.
		map.put("nick_name", user_name);
		String url = Contants.getUrl("user/updateInfo?",
				mContext);
		upload2Service(url, map);
	}

	public void modifyAvatar(File avatar_file) {
		String url = Contants.getUrl("user/updateInfo?",
				mContext);
		// Overload resolution by argument types sends this call to the private
		// modifyAvatar(String, File), not back into this method.
		modifyAvatar(url, avatar_file);
	}

	private void upload2Service(String url, final Map<String, String> map) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("0".equals(obj.optString("ret"))) {
								// Only success reaches the view. A non-zero "ret" just toasts, so
								// the view gets neither onSuccess nor error in that case.
								mModifyUserInfoImp.onSuccess(true);
							} else {
								ToastUtils.showLong(mContext,
										obj.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mModifyUserInfoImp.error(e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// When getMessage returns null, string concatenation appends the text
						// "null".
						mModifyUserInfoImp.error(error.toString() + " "
								+ error.getMessage() + " ");
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body and form-encodes the map
				// returned here.
				return map;
			}

		};
		GardedorApplication.mRequestQueue.add(mStringRequest);
	}

	private void modifyAvatar(String url, File file) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		try {
			// RequestParams.put with a File throws FileNotFoundException when the file does not
			// exist. The early return keeps a request without the avatar from being posted.
			param.put("avatar", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mModifyUserInfoImp.error(e.toString());
			return;
		}
		client.post(url, param, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {

				// Every failure, whatever the status or cause, reaches the view as the fixed text
				// "error"; the status code and body are not passed on.
				mModifyUserInfoImp.error("error");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// onSuccess runs for any 2xx status, so the body's "ret" tells; a non-zero "ret"
				// shows the server's "msg", as for the nickname.
				try {
					// The raw bytes are decoded as UTF-8 before JSON parsing.
					JSONObject obj = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
					if (!"0".equals(obj.optString("ret"))) {
						ToastUtils.showLong(mContext, obj.optString("msg"));
					}
					mModifyUserInfoImp.avatarSuccess("0".equals(obj.optString("ret")));
				} catch (JSONException e) {
					e.printStackTrace();
					mModifyUserInfoImp.error(e.toString());
				}
			}
		});
	}
}
