package com.gardedor.platform.presenter;

import android.content.Context;

import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.view.imp.GetOrderPostImp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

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
	
	/**
	 * Sends the file as "pic" and grab_id as fields of one multipart POST.
	 */
	private void uploadFile(String url,File file,String grab_id){
		
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		try {
			params.put("pic", file);
			params.put("grab_id", grab_id);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mGetOrderPostImp.error(e.toString());
			return;
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mGetOrderPostImp.onSuccess(true);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failures report the fixed text "error", not the status or the cause.
				mGetOrderPostImp.error("error");
			}
		});
	
	}
	
}
