/*
 * Uploads one image file together with a grab_id to the apply endpoint as a multipart POST through
 * AsyncHttpClient, and reports the outcome to a GetOrderPostImp view. postImage builds the URL and
 * uploadFile sends the request, creating a new client for each upload. The callbacks run when the
 * post finishes, not before postImage returns. The view hears onSuccess(true) for an accepted
 * upload and error in every other case, including a missing file, a non-2xx status and an
 * unreadable body.
 */
package com.gardedor.platform.presenter;

import android.content.Context;

import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.GetOrderPostImp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderPostPresenter extends BasePresenter {
	
	Context mContext;
	
	GetOrderPostImp mGetOrderPostImp;
	
	public GetOrderPostPresenter(Context context,GetOrderPostImp getOrderPostImp){
		this.mContext=context;
		this.mGetOrderPostImp=getOrderPostImp;
	}
	
	public void postImage(File file,String grab_id){
		String url=Contants.getUrl("index.php/newapp/index/apply/?",mContext);
		uploadFile(url, file, grab_id);
	}
	
	private void uploadFile(String url,File file,String grab_id){
		
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		try {
			// RequestParams.put(String, File) throws FileNotFoundException when the file does not
			// exist, so the view gets the error and the method returns before any request is sent.
			params.put("pic", file);
			params.put("grab_id", grab_id);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mGetOrderPostImp.error(e.toString());
			return;
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// onSuccess runs for any 2xx status, so the body's "ret" tells; a refusal shows
				// the server's "msg".
				try {
					JSONObject obj = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
					if ("0".equals(obj.optString("ret"))) {
						mGetOrderPostImp.onSuccess(true);
					} else {
						ToastUtils.showLong(mContext, obj.optString("msg"));
						mGetOrderPostImp.error("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mGetOrderPostImp.error(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				mGetOrderPostImp.error("error");
			}
		});
	
	}
	
}
