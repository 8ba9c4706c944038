/*
 * Settings screen. It shows the current user's avatar and name from MePresenter, the app's version
 * name, and rows to edit the profile, clear caches, open a web page and log out. Tapping the
 * avatar opens ModifyUserInfoActivity with the UserBean that MePresenter returned. Logging out
 * first unregisters the stored push id through JPushUnRegisterPresenter; its callback,
 * unJPushRegister, clears the stored login through SPUtils and closes the screen.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.JPushUnRegisterPresenter;
import com.gardedor.platform.presenter.MePresenter;
import com.gardedor.platform.utils.FileUtils;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GlobalData;
import com.gardedor.platform.view.imp.JPushUnRegisterImp;
import com.gardedor.platform.view.imp.MeImp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements
		JPushUnRegisterImp, MeImp, OnClickListener {

	CircleImageView icon;

	TextView nowLogin;

	MePresenter mMePresenter;

	/**
	 * Null until getUserInfo runs; an avatar tap before then passes null to
	 * ModifyUserInfoActivity, which leaves its fields at their defaults.
	 */
	UserBean mUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_setting);

		initTitle();
		initView();
	}

	@Override
	public void initView() {

		icon = $(R.id.my_user_avatar);
		icon.setOnClickListener(this);

		nowLogin = $(R.id.my_login_now);

		// The row with id setting_about_me runs the cache clearing in onClick.
		RelativeLayout clearCache = $(R.id.setting_about_me);
		clearCache.setOnClickListener(this);

		TextView version = $(R.id.setting_version_code);
		try {
			// Reads this app's own version name; if the lookup fails, the text keeps its layout
			// default.
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);

			String name = packInfo.versionName;

			version.setText(name);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		RelativeLayout mzsm = $(R.id.setting_back_idea);
		mzsm.setOnClickListener(this);

		RelativeLayout exit = $(R.id.setting_exit);
		exit.setOnClickListener(this);

		mMePresenter = new MePresenter(mActivity, this);
		// The answer arrives through getUserInfo or error.
		mMePresenter.getData();
	}

	@Override
	public void error(String errorString) {
		// An empty error string shows nothing.
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void getUserInfo(UserBean user) {

		mUserBean = user;

		Glide.with(mActivity).load(user.avatar_file)
				.error(R.drawable.default_avatar).into(icon);

		nowLogin.setText(user.user_name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_user_avatar:
			Intent intent = new Intent(this, ModifyUserInfoActivity.class);
			intent.putExtra(ModifyUserInfoActivity.INTENT_TAG, mUserBean);
			startActivity(intent);
			break;
		case R.id.setting_about_me:

			// Glide only allows clearDiskCache off the main thread, so it runs on its own thread,
			// while clearMemory must run on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Glide.get(mActivity).clearDiskCache();
				}
			}).start();

			Glide.get(mActivity).clearMemory();

			String storagePath = GlobalData.ABSOLUTE_PATH;
			File file = new File(storagePath);

			if (file.exists()) {
				// Empties the app storage folder, including the camera folders that
				// ModifyUserInfoActivity fills.
				FileUtils.clearDir(storagePath);
			}

			try {
				// Blocks the UI thread for one second before the toast; it does not wait for the
				// disk-clearing thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ToastUtils.showLong(mActivity, "清除完成");

			break;
		case R.id.setting_back_idea:

			Intent in = new Intent(this, WebViewActivity.class);
			in.putExtra(WebViewActivity.INTENT_TAG, "http://platform.example/index/bagree/");
			startActivity(in);

			break;

		case R.id.setting_exit:

			JPushUnRegisterPresenter jur = new JPushUnRegisterPresenter(
					mActivity, this);

			SPUtils sp = new SPUtils(mActivity);
			// Unregisters the push id stored in SPUtils; the result comes back through
			// unJPushRegister.
			jur.unJPushRegister(sp.getJPushRegister());

			break;
		default:
			break;
		}
	}

	private void initTitle() {
		TextView title_bar_middle = $(R.id.title_bar_middle);
		title_bar_middle.setText("设置");

		ImageView title_bar_left1 = $(R.id.title_bar_left1);
		title_bar_left1.setImageResource(R.drawable.back_05);
		title_bar_left1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void unJPushRegister(boolean isUnRegisterSuccess) {
		SPUtils sp = new SPUtils(mActivity);
		sp.exit();

		finish();
	}
}
