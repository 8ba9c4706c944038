package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.SettingActivity;
import com.gardedor.platform.view.application.GlobalData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Settings (SettingActivity): the user, the version, clear cache and logging out. */
public class SettingTest extends AppTest {

	static String get(String path) throws Exception {
		// try-with-resources closes the stream; HttpURLConnection's openStream throws IOException
		// on an error status, so a failed request fails the test.
		try (InputStream in = new URL("http://127.0.0.1:8090/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String pushToken(String uid) throws Exception {
		// Throws JSONException if the body has no data object holding push_token.
		return new JSONObject(get("user/userinfo?uid=" + uid)).getJSONObject("data").getString("push_token");
	}

	static String text(Activity a, int id) {
		// Fails with a NullPointerException if the id is not in the layout, or a
		// ClassCastException if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SPUtils sp() {
		// A new SPUtils over the same application each call, so every read sees what the app has
		// saved by then.
		return new SPUtils(RuntimeEnvironment.getApplication());
	}

	/** Lets answers still on their way reach this test's screens before the next test starts. */
	@Test
	public void logoutReleasesThePushIdAndTheTabsAreLoggedOut() throws Exception {
		loginAs("1", "13800000001", "1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// the push id MainActivity saved, bound to the user as LoginActivity does
		String regId = sp().getJPushRegister();
		get("newapp/index/updateToken/?uid=1&reg_id=" + regId);
		assertEquals(regId, pushToken("1"));
		((FragmentTabHost) main.findViewById(R.id.main_tab_host)).setCurrentTab(3);
		// Right after the tab switch the tab's view may not exist yet, hence the null check before
		// reading the name.
		waitFor(() -> main.findViewById(R.id.me_user_name) != null && "李明".equals(text(main, R.id.me_user_name)));
		main.findViewById(R.id.me_user_setting_layout).performClick();
		// The settings intent is taken before the pause and reused to build SettingActivity
		// directly.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The launcher is paused during settings and resumed at 253 so that it reloads in the
		// logged-out state.
		c.pause();

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals("设置", text(s, R.id.title_bar_middle));
		assertEquals("1.0", text(s, R.id.setting_version_code));
		// Waits for both the user name and the avatar, which is loaded through Glide.
		waitFor(() -> "李明".equals(text(s, R.id.my_login_now))
				&& ((ImageView) s.findViewById(R.id.my_user_avatar)).getDrawable() instanceof GlideDrawable);
		// the shared queue sends the same user/userinfo asks one after another: let the tab's land
		settle();
		s.findViewById(R.id.setting_exit).performClick();
		waitFor(s::isFinishing);
		// Logout clears the push token on the server and the uid saved locally.
		assertEquals("", pushToken("1"));
		assertEquals("", sp().getUID());

		c.resume();
		waitFor(() -> "".equals(text(main, R.id.me_user_phone_num)));
		for (int id : new int[] { R.id.me_user_v_order, R.id.me_user_v_service, R.id.me_user_v_test })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		// Drops earlier intents and toasts, so the assertions below see only what this click
		// produced.
		shadowOf(main).clearNextStartedActivities();
		ShadowToast.reset();
		main.findViewById(R.id.me_user_setting_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesGlideAndTheAppFolder() throws Exception {
		loginAs("2", "13800000002", "0");
		// Glide and its disk cache are singletons that would outlive this test's application and its folders
		for (Field f : new Field[] { Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		File shot = new File(GlobalData.ABSOLUTE_PATH, "NewCameraCache/1.png");
		shot.getParentFile().mkdirs();
		assertTrue(shot.createNewFile());
		// A file in Glide's disk cache folder under getCacheDir, which the clear should remove.
		File glideDisk = new File(s.getCacheDir(), "image_manager_disk_cache/stale");
		glideDisk.getParentFile().mkdirs();
		assertTrue(glideDisk.createNewFile());
		Bitmap kept = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// A bitmap in Glide's pool; after the clear, asking for the same size and config returns
		// null.
		Glide.get(s).getBitmapPool().put(kept);

		// In this screen, setting_about_me is the row that clears the cache.
		s.findViewById(R.id.setting_about_me).performClick();
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(GlobalData.ABSOLUTE_PATH).isDirectory());
		// The app folder is kept but left empty.
		assertEquals(0, new File(GlobalData.ABSOLUTE_PATH).list().length);
		assertNull(Glide.get(s).getBitmapPool().get(8, 8, Bitmap.Config.ARGB_8888));
		// The disk cache is cleared later, so it is waited for, while the pool is checked at once.
		waitFor(() -> !glideDisk.exists());
	}

	@Test
	public void logoutKeepsTheLoginWhenTheServerIsUnreachable() throws Exception {
		loginAs("3", "13800000003", "1");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(() -> "赵磊".equals(text(s, R.id.my_login_now)));
		// Reset so only a toast from this click can match.
		ShadowToast.reset();
		// With the server unreachable, logout shows 请检查网络, keeps uid 3 saved and leaves the screen
		// open.
		withoutServer(() -> {
			s.findViewById(R.id.setting_exit).performClick();
			waitForToast("请检查网络");
			assertEquals("3", sp().getUID());
			assertFalse(s.isFinishing());
		});
	}
}
