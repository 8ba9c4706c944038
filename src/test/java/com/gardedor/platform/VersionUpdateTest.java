/*
 * Tests VersionUpdateActivity's dialog and DownLoadAPKService. answer builds the screen with a
 * VersionBean for version 1.1, code 2, pointing at the backend's apk, and clicks one dialog
 * button. network sets the active network type so the screen can tell Wi-Fi from mobile, and
 * download runs the service with the intent the screen started until it stops itself. Tests delete
 * the apk file before they start, because a file already there changes what 确定 does.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.gardedor.platform.bean.VersionBean;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.VersionUpdateActivity;
import com.gardedor.platform.view.service.DownLoadAPKService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubs.backend.BackendServer;

/** Job 8: the update dialog, the download of the new apk and the installer. */
public class VersionUpdateTest extends AppTest {

	private static final String APK_URL = "http://127.0.0.1:8090/download/gardedor_help.apk";

	private static File apk() {
		return new File(Environment.getExternalStorageDirectory() + "/gardedor/gardedor_help.apk");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the type varies; the network is always reported as connected and available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the update screen with a new version and answers its dialog with that button. */
	private static VersionUpdateActivity answer(int button) {
		VersionBean vb = new VersionBean();
		vb.url = APK_URL;
		vb.version = "1.1";
		vb.version_code = "2";
		Intent in = new Intent(app(), VersionUpdateActivity.class).putExtra(VersionUpdateActivity.INTENT_TAG, vb);
		VersionUpdateActivity a = Robolectric.buildActivity(VersionUpdateActivity.class, in).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		// Runs work posted by the click before the caller checks what was started.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void assertStarted(Class<?> c, Intent in) {
		assertEquals(c.getName(), in.getComponent().getClassName());
	}

	/** Runs the download service with what the screen started it with, until it stops. */
	private static ServiceController<DownLoadAPKService> download(Intent in) {
		// Starts the service with startId 1 and waits until it calls stopSelf.
		ServiceController<DownLoadAPKService> s = Robolectric.buildService(DownLoadAPKService.class, in).create().startCommand(0, 1);
		waitFor(() -> shadowOf(s.get()).isStoppedBySelf());
		return s;
	}

	private static void assertInstaller(Intent in) {
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("application/vnd.android.package-archive", in.getType());
		assertEquals(Uri.fromFile(apk()), in.getData());
	}

	@Test
	public void okOnWifiDownloadsTheApkAndOpensTheInstaller() throws Exception {
		apk().delete();
		network(ConnectivityManager.TYPE_WIFI);
		VersionUpdateActivity a = answer(DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowOf(a).getNextStartedService();
		assertStarted(DownLoadAPKService.class, service);
		// After starting the download, the screen opens the main screen and finishes.
		assertStarted(MainActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		download(service);
		byte[] served;
		try (InputStream in = new URL(APK_URL).openStream()) {
			served = in.readAllBytes();
		}
		// The saved file must match, byte for byte, what the server serves at the same url.
		assertArrayEquals(served, Files.readAllBytes(apk().toPath()));
		// The installer is started from the application, not from the finished screen.
		assertInstaller(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void cancelAskingOffWifiAndAnApkAlreadyThere() throws Exception {
		// 取消 on the first dialog goes straight to the main screen.
		assertStarted(MainActivity.class, shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getNextStartedActivity());

		// off Wi-Fi 确定 asks first; its 取消 goes to the main screen
		apk().delete();
		network(ConnectivityManager.TYPE_MOBILE);
		VersionUpdateActivity a = answer(DialogInterface.BUTTON_POSITIVE);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前不是wifi，是否继续", shadowOf(ask).getMessage().toString());
		// Off Wi-Fi nothing is downloaded until the second question is answered.
		assertNull(shadowOf(a).getNextStartedService());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(MainActivity.class, shadowOf(a).getNextStartedActivity());

		// a truncated or older apk left there is downloaded anew
		apk().getParentFile().mkdirs();
		// Two bytes that do not form a valid archive.
		Files.write(apk().toPath(), new byte[] { 'P', 'K' });
		network(ConnectivityManager.TYPE_WIFI);
		PackageInfo info = new PackageInfo();
		// Round 0 registers no archive info, so the file cannot be read and a download starts;
		// round 1 reports version 1, below the offered 2, so it downloads again.
		for (int code = 0; code < 2; code++) {
			if (code > 0)
				shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk().getPath(), info);
			info.versionCode = code;
			assertStarted(DownLoadAPKService.class, shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getNextStartedService());
		}
		// the new version already downloaded goes to the installer at once, without a download
		info.versionCode = 2;
		a = answer(DialogInterface.BUTTON_POSITIVE);
		assertInstaller(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(a).getNextStartedService());
		apk().delete();
	}

	@Test
	public void failedDownloadLeavesNoApkAndNoInstaller() {
		apk().delete();
		network(ConnectivityManager.TYPE_WIFI);
		Intent service = shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getNextStartedService();
		// Earlier intents are dropped, so the null at 599 means the failed download started no
		// installer.
		shadowOf(app()).clearNextStartedActivities();
		// With the server stopped the download fails; finally restarts it on 8090 even if the
		// download throws or times out, so later tests still have a backend.
		stopServer();
		try {
			download(service);
		} finally {
			try {
				server = BackendServer.start(8090);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		// A failed download leaves no partial file.
		assertFalse(apk().exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
