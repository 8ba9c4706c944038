/*
 * Initialises app-wide services when the process starts and preloads the home screen's data into
 * static fields that MainFragment reads when it builds its view. onCreate sets up push, a shared
 * Volley queue and the WeChat platform keys, and starts a MainPresenter request with this
 * application as its MainImp receiver. The result callbacks store each accepted result in two
 * places: in SPUtils under a MainFragment_* key and in the matching static field. MainFragment can
 * therefore fall back to the cache when the statics are still empty.
 */
package com.gardedor.platform.view.application;

import android.annotation.SuppressLint;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.bean.VersionBean;
import com.gardedor.platform.presenter.MainPresenter;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.MainImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GardedorApplication extends Application implements MainImp {
	/**
	 * Shared request queue; it is null until onCreate runs.
	 */
	public static RequestQueue mRequestQueue;

	public static List<FocuspicBean> mPicList = new ArrayList<FocuspicBean>();
	public static List<OrderBean> mOrderList = new ArrayList<OrderBean>();
	public static OrderBean mFollowOrder = null;
	public static String personString = "";
	SPUtils mSPUtils;
	public static VersionBean mVersionBean;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		// 预先加载首页数据
		MainPresenter mMainPresenter = new MainPresenter(getApplicationContext(), this);
		mMainPresenter.getData();

		// The result callbacks below write through mSPUtils, so they depend on it being assigned
		// by the time a result arrives.
		mSPUtils = new SPUtils(getApplicationContext());

		//添加微信平台
		PlatformConfig.setWeixin(Contants.WECHAT_APPID, Contants.WECHAT_APPSECRET);
	}

	@Override
	public void error(String errorString) {
		if (errorString.isEmpty()) {
			ToastUtils.showLong(getApplicationContext(), "呀!?出错了!");
		}
	}

	@Override
	public void focusListString(String focuspicListString) {
		if (!focuspicListString.isEmpty()) {
			mSPUtils.setData("MainFragment_FOCUS_PIC", focuspicListString);
			Gson g = new Gson();
			mPicList = g.fromJson(focuspicListString,
					new TypeToken<List<FocuspicBean>>() {
					}.getType());
		}
	}

	@Override
	public void orderListString(String orderListString) {
		// The length check skips a two-character payload such as "[]", so an empty array neither
		// overwrites the cache nor replaces mOrderList.
		if (!orderListString.isEmpty() && orderListString.length() > 2) {
			mSPUtils.setData("MainFragment_order", orderListString);
			Gson g = new Gson();
			mOrderList = g.fromJson(orderListString,
					new TypeToken<List<OrderBean>>() {
					}.getType());
		}
	}

	@Override
	public void meFollow(String meFollowString) {
		// Same rule as for orders: "{}" or anything shorter leaves both the previous follow order
		// and its cache entry untouched.
		if (!meFollowString.isEmpty() && meFollowString.length() > 2) {
			mSPUtils.setData("MainFragment_tuijian", meFollowString);
			Gson g = new Gson();
			mFollowOrder = g.fromJson(meFollowString,
					new TypeToken<OrderBean>() {
					}.getType());
		}
	}

	@Override
	public void getPersonNum(String personNumString) {
		if (!personNumString.isEmpty()) {
			mSPUtils.setData("MainFragment_appointment", personNumString);
			personString = personNumString;
		}
	}

}
