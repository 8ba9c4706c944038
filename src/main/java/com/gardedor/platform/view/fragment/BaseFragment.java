/*
 * Base for fragments that need the host activity, a lazily built loading dialog and typed view
 * lookup. onCreateView calls isConnected, then init, which calls initView. All three are empty
 * hooks for subclasses, and the base returns Fragment's default view.
 */
package com.gardedor.platform.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

	/** 展示等待条数据 */
	private ProgressDialog mProgressDialog;
	/** 上下文 */
	protected Context mContext;
	/** activity */
	protected Activity mActivity;
	/** fragment */
	protected BaseFragment mFragment;
	/** 视图 */
	protected View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
	}

	/**
	 * Cleared on detach, so mActivity and mContext are only usable between onAttach and onDetach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
		mContext = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isConnected();
		init();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/* 判断是否需要联网 */
	public void isConnected() {
	}

	public void init() {
		initView();
	}

	public void initView() {
	}

	/**
	 * Shows/Dismisses the progress dialog
	 * A loading dialog box pops up when displaying
	 * 
	 * @param isShow
	 */
	protected void setProgressDialogShow(boolean isShow) {
		if (isShow) {
			// One dialog is created per fragment and reused on later calls; it is built on
			// mActivity, so the first show has to happen while the fragment is attached.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
			}
			mProgressDialog.setCancelable(true);
			// TODO 进度条的文字添加到res
			mProgressDialog.setMessage("载入中，请稍候...");
			mProgressDialog.setIndeterminate(true);
			try {
				//当前Activity可能会被回收
				mProgressDialog.show();
			} catch (Exception e) {
			}
		} else {
			if (mProgressDialog != null) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Unchecked cast: the caller's target type decides T, and a mismatch throws ClassCastException
	 * at the call site; mView must be assigned first.
	 */
	public <T extends View> T $(int id) {
		return (T) mView.findViewById(id);
	}
}
