/*
 * Offers an app update described by the VersionBean passed in the intent, then installs or
 * downloads the new APK. initView shows a confirm dialog. Confirming opens a progress dialog, and
 * off Wi-Fi askDownLoadAPK asks once more. On Wi-Fi, or after that second confirm, a complete
 * matching APK at FILE_PATH is installed at once; otherwise DownLoadAPKService is started with the
 * VersionBean and the app returns to MainActivity. Cancelling either dialog also goes to
 * MainActivity and finishes. downLoadFile downloads to the same path from within the activity and
 * installs when done.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.VersionBean;
import com.gardedor.platform.utils.Contants;
import com.gardedor.platform.utils.HttpUtil;
import com.gardedor.platform.utils.NetUtils;
import com.gardedor.platform.view.service.DownLoadAPKService;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

@SuppressLint({ "InflateParams", "NewApi" })
public class VersionUpdateActivity extends BaseActivity {

	public static final String INTENT_TAG = VersionUpdateActivity.class.getName();
	// Fixed download location under external storage; downLoadFile builds the same path from its
	// parts, and isNewApkThere and installApk read it.
	private String FILE_PATH = Environment.getExternalStorageDirectory() + "/gardedor/gardedor_help.apk";
	AlertDialog.Builder mDialog;
	private ProgressDialog mProgressDialog;
	VersionBean mVersionBean;
	
	DialogInterface.OnDismissListener mDismiss = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			dialog.dismiss(); 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}

	@Override
	public void init() {
		Intent in = getIntent();
		mVersionBean = (VersionBean) in.getSerializableExtra(INTENT_TAG);
		initView();
	}

	@Override
	public void initView() {
		// 创建AlertDialog
		LayoutInflater inflaters = LayoutInflater.from(mActivity);
		View view = inflaters.inflate(R.layout.dialog_version_update, null);
		
		mDialog = new AlertDialog.Builder(mActivity);
		mDialog.setView(view);
		// positive 确定键
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				setProgressDialogDownShow(true);
				
				// The progress dialog is already showing when the Wi-Fi prompt appears, so
				// installApk can dismiss it on that path too.
				if (!NetUtils.isWiFiConnected(mActivity)) {
					askDownLoadAPK();
				} else {
					File apk = new File(FILE_PATH);
					if (isNewApkThere()) {
						//安卓打开一个本地的apk的代码
						installApk(FILE_PATH);
					} else {
						// An empty file is created only when none exists; an older or partial APK
						// already at the path is not deleted here.
						if (!apk.isFile()) {
							try {
								//创建文件
								apk.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						//开启一个服务，下载apk
						Intent intent = new Intent(VersionUpdateActivity.this, DownLoadAPKService.class);
						intent.putExtra(INTENT_TAG, mVersionBean);
						startService(intent);
						//打开另一个页面
						Intent mainIntent = new Intent(VersionUpdateActivity.this, MainActivity.class);
				    	startActivity(mainIntent);
						setProgressDialogDownShow(false);
						finish();
					}
				}
				
				
			}
		});

		// negative 取消键
		mDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mainIntent = new Intent(VersionUpdateActivity.this, MainActivity.class);
		    	startActivity(mainIntent);
				finish();
			}
		});

		mDialog.create().show();
	}
	
	/**
	 * 实现功能：显示或隐藏下载进度框
	 */
	protected void setProgressDialogDownShow(boolean isShow) {
		if (isShow) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
			}
			
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在下载，请稍候...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			try {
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
	 * 实现功能：FILE_PATH 已是新版本的完整apk（旧版本或未下完的文件要重新下载）
	 */
	private boolean isNewApkThere() {
		// getPackageArchiveInfo returns null when the file is missing or cannot be parsed, such as
		// the empty placeholder or a partial download. Otherwise the integer versionCode is
		// compared as text, so 12 matches version_code "12" but not "12.0"; any mismatch means
		// downloading again.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(FILE_PATH, 0);
		return info != null && String.valueOf(info.versionCode).equals(mVersionBean.version_code);
	}
	
	/**
	 * 实现功能：非wifi时询问是否继续下载
	 */
	private void askDownLoadAPK() {
		// Replaces the builder from initView, so later uses of mDialog, including installApk,
		// refer to this prompt.
		mDialog = new AlertDialog.Builder(mActivity);
		mDialog.setMessage("当前不是wifi，是否继续");
		// positive 确定键
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				File apk = new File(FILE_PATH);
				if (isNewApkThere()) {
					//安卓打开一个本地的apk的代码
					installApk(FILE_PATH);
				} else {
					if (!apk.isFile()) {
						try {
							//创建文件
							apk.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					//开启一个服务，下载apk
					Intent intent = new Intent(VersionUpdateActivity.this, DownLoadAPKService.class);
					intent.putExtra(INTENT_TAG, mVersionBean);
					startService(intent);
					//打开另一个页面
					Intent mainIntent = new Intent(VersionUpdateActivity.this, MainActivity.class);
			    	startActivity(mainIntent);
					setProgressDialogDownShow(false);
					finish();
				}
			}
		});

		// negative 取消键
		mDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//打开另一个页面
				Intent mainIntent = new Intent(VersionUpdateActivity.this, MainActivity.class);
		    	startActivity(mainIntent);
				finish();
			}
		});

		mDialog.create().show();
	}
	
	/**
	 * 实现功能：下载apk
	 */
	public void downLoadFile(String url) {

		// Only responses whose content type is in Contants.ALLOWED_CONTENT_TYPES reach onSuccess;
		// the whole body is held in memory as one byte array.
		HttpUtil.get(url, new BinaryHttpResponseHandler(Contants.ALLOWED_CONTENT_TYPES) {

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Log.d("TAG", "Error:" + error.toString());
						setProgressDialogDownShow(false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						
						File sdCard = Environment.getExternalStorageDirectory();
						File saveFile = new File(sdCard, "gardedor");
						// mkdir creates the folder if it is missing and does nothing if it exists,
						// so the file below resolves to FILE_PATH.
						saveFile.mkdir();
						File file = new File(saveFile, "gardedor_help.apk");

						// try-with-resources closes the stream even when the write fails; the
						// progress dialog is hidden on both the success and the error branch.
						try (FileOutputStream fos = new FileOutputStream(file)) {
							fos.write(responseBody);
							fos.flush();
							fos.close();
							
							setProgressDialogDownShow(false);
							
							installApk(FILE_PATH);
							
						} catch (Exception e) {
							e.printStackTrace();
							setProgressDialogDownShow(false);
						}
						
					}
				});
	}
	
	/**
	 * 实现功能：安装应用
	 */
	private void installApk(String filename) {
		// Expects mProgressDialog to exist, which holds when setProgressDialogDownShow(true) ran
		// first, as both confirm handlers do. The intent asks the system to open the file as an
		// Android package, which starts the installer, and FLAG_ACTIVITY_NEW_TASK runs it in its
		// own task.
		mDialog.setOnDismissListener(mDismiss);
		mProgressDialog.dismiss();
		
		File file = new File(filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VersionUpdateActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VersionUpdateActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
