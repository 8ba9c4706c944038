/*
 * Downloads the APK named by the VersionBean in the start intent on a new thread. It then posts to
 * the main looper to open the installer only on success and to stop the service in either case.
 * The target path is fixed, so each run overwrites the last file.
 */
package com.gardedor.platform.view.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gardedor.platform.bean.VersionBean;
import com.gardedor.platform.view.activity.VersionUpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本apk到 <external storage>/gardedor/gardedor_help.apk（VersionUpdateActivity 检查的路径），
 * 下载完成后打开安装界面并停止服务。
 */
public class DownLoadAPKService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read before the thread starts; with START_NOT_STICKY a killed service is not restarted
		// with a null intent.
		final VersionBean vb = (VersionBean) intent.getSerializableExtra(VersionUpdateActivity.INTENT_TAG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory() + "/gardedor/gardedor_help.apk");
				final boolean ok = downLoad(vb.url, file);
				// installApk and stopSelf run on the main thread, and only after the download has
				// ended.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) installApk(file);
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到文件；失败时删除不完整的文件，以免下次被当作已下载 */
	private boolean downLoad(String url, File file) {
		try {
			// Creates the gardedor folder on first use; an existing folder is left as it is.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	/** 安装应用（同 VersionUpdateActivity.installApk） */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
