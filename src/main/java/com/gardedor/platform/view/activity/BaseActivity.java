/*
 * Base for the app's activities: onCreate stores the activity in mActivity, then calls the
 * isConnected and init hooks, and init calls initView. Subclasses override these hooks to build
 * their screens. It also offers typed findViewById helpers and one reusable loading dialog.
 */
package com.gardedor.platform.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {
	
	protected Activity mActivity;
	TextView loadingInfo;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so an overriding init or initView can already use mActivity.
		mActivity = this;
		isConnected();
		init();
	}
	
	/**
	 * 检测网络。
	 */
	public void isConnected() {
	}
	
	/**
	 * 初始化Activity。
	 */
	public void init() {
		initView();
	}

	/**
	 * 初始化视图。
	 */
	public void initView() {
	}

	public void finish(boolean isFinish) {
	}
	
	/**
	 * 寻找View组件。
	 * 
	 * @param resId
	 * @return View
	 */
	public <T extends View> T $(int resId) {
		// The return type is inferred from the assignment, so a wrong target type fails with
		// ClassCastException there; an id that is not found yields null.
		return $(mActivity, resId);
	}

	/**
	 * 寻找Activity下的View组件。
	 * 
	 * @param activity
	 * @param resId
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $(Activity activity, int resId) {
		return (T) activity.findViewById(resId);
	}

	/**
	 * 寻找View下的View组件。
	 * 
	 * @param view
	 * @param resId
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $(View view, int resId) {
		return (T) view.findViewById(resId);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected void setProgressDialogShow(boolean isShow) {
        if (isShow) {
            // One dialog is created lazily and reused for later shows; hiding only dismisses it.
            if (mProgressDialog == null) mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("载入中，请稍候...");

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Exceptions from show and dismiss are caught and ignored.
            try {
            	mProgressDialog.show();
            } catch (Exception e) {}
            
        } else {
            if (mProgressDialog != null) {
            	try {
            		mProgressDialog.dismiss();
            	} catch (Exception e) {}
            }
        }
    }
}
