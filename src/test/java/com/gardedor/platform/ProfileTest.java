package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.utils.FileUtils;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.ModifyUserInfoActivity;
import com.gardedor.platform.view.application.GlobalData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The profile screen (ModifyUserInfoActivity): the nickname and the avatar, saved on the server. */
public class ProfileTest extends AppTest {

	/** The gallery's media provider: one picture, at the path it was given. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so a test can set it before Robolectric creates the provider; every query returns
		 * this one value, whatever the URI.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the path, under the caller's own projection, so the column name the
			// app asks for is the one it gets back.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, matching the files picture writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads the whole body of a GET; try-with-resources closes the stream, and an error status
	 * surfaces as an IOException from openStream.
	 */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static JSONObject userInfo(String uid) throws Exception {
		// Asks the server directly rather than through the app, so assertions see what was stored;
		// the body is decoded as UTF-8 and only its data object is kept, so a response without
		// data throws JSONException.
		String s = new String(fetch("http://127.0.0.1:8090/user/userinfo?uid=" + uid), StandardCharsets.UTF_8);
		return new JSONObject(s).getJSONObject("data");
	}

	static ModifyUserInfoActivity profile(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned screen's
		// views are laid out and can be clicked.
		return Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
	}

	static void save(Activity a, String name) {
		((EditText) a.findViewById(R.id.modify_name)).setText(name);
		// The field is set before the click because the OK handler reads the nickname at that
		// moment.
		a.findViewById(R.id.modify_ok).performClick();
	}

	/** Writes a w×h PNG to f. */
	static File picture(File f, int w, int h) throws Exception {
		try (FileOutputStream os = new FileOutputStream(f)) {
			// A blank ARGB_8888 bitmap is enough because only its width and height matter to the
			// scaling checks; PNG is lossless, so the quality of 100 has no effect.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	/** Opens the avatar's picker and taps one of its buttons. */
	static Intent pick(ModifyUserInfoActivity m, int button) {
		m.findViewById(R.id.modify_avatar).performClick();
		// The popup is found through the application shadow because the avatar click does not
		// return it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
		// Tapping a choice must also dismiss the popup before the started activity is read.
		assertFalse(pop.isShowing());
		// getNextStartedActivity consumes the intent, so a second call returns a newer one or
		// null.
		return shadowOf(m).getNextStartedActivity();
	}

	/** The size of the avatar the server now serves for that user. */
	static BitmapFactory.Options servedAvatar(String uid) throws Exception {
		// The assertion message is the URL itself, so a failure shows what the server stored.
		String url = userInfo(uid).getString("avatar_file");
		assertTrue(url, url.startsWith("http://127.0.0.1:8090/upload/"));
		byte[] png = fetch(url);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels;
		// decodeByteArray then returns null, which is why the options object is what gets
		// returned.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(png, 0, png.length, o);
		return o;
	}

	/** Lets answers still on their way reach this test's screens, and empties the app's folder, which outlives the test. */
	@After
	public void clearAppFolder() {
		settle();
		FileUtils.clearDir(GlobalData.ABSOLUTE_PATH);
	}

	@Test
	public void newNicknameIsSavedAndTheMeTabShowsIt() {
		loginAs("2", "13800000002", "0");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((FragmentTabHost) main.findViewById(R.id.main_tab_host)).setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.me_user_name) != null
				&& "王芳".equals(((TextView) main.findViewById(R.id.me_user_name)).getText().toString()));
		main.findViewById(R.id.me_user_info_modify).performClick();
		// The intent MainActivity built is reused, so the profile screen receives whatever user
		// data the Me tab put in it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Pausing here and resuming after the save lets the Me tab come back to the front, which
		// is when it must show the new name.
		c.pause();

		ModifyUserInfoActivity m = profile(intent);
		assertEquals("王芳", ((EditText) m.findViewById(R.id.modify_name)).getText().toString());
		assertEquals("手机号：13800000002", ((TextView) m.findViewById(R.id.modify_phone)).getText().toString());
		save(m, "王小芳");
		// The screen finishes only after the server's answer, so this wait also places the toast
		// check after that answer.
		waitFor(m::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		c.resume();
		waitFor(() -> "王小芳".equals(((TextView) main.findViewById(R.id.me_user_name)).getText().toString()));
	}

	@Test
	public void nicknameRejectedLocallyOrByTheServer() throws Exception {
		loginAs("3", "13800000003", "1");
		UserBean zhao = new UserBean();
		zhao.user_name = "赵磊";
		ModifyUserInfoActivity m = profile(new Intent().putExtra(ModifyUserInfoActivity.INTENT_TAG, zhao));
		// Empty and spaces-only names are both refused before any request, so the toast is checked
		// straight after the click, with no wait.
		for (String blank : new String[] { "", "   " }) {
			// Reset so the second round cannot pass on the first round's toast.
			ShadowToast.reset();
			save(m, blank);
			assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(m.isFinishing());
		// a uid the server does not know: its msg, and the screen stays
		loginAs("99", "13900000099", "1");
		save(m, "新名字");
		waitForToast("请先登录");
		assertFalse(m.isFinishing());
		// With the backend unreachable, the same save must give the network toast and still leave
		// the screen open.
		withoutServer(() -> {
			save(m, "新名字");
			waitForToast("请检查网络");
			assertFalse(m.isFinishing());
		});
	}

	@Test
	public void avatarFromTheGalleryIsScaledAndUploaded() throws Exception {
		loginAs("1", "13800000001", "1");
		Gallery.path = picture(File.createTempFile("pic", ".png"), 480, 360).getPath();
		// Registered under the authority media, so queries on MediaStore URIs reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		ModifyUserInfoActivity m = profile(new Intent());
		Intent picker = pick(m, R.id.pop_DCIM);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The id 7 has no effect, because Gallery ignores the URI and returns its one path.
		Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
		waitForToast("头像修改成功");
		// scaled down by 4 to about 120×120
		BitmapFactory.Options o = servedAvatar("1");
		// 480/4 = 120 and 360/4 = 90: one factor is applied to both sides, so the 4:3 ratio is
		// kept.
		assertEquals(120, o.outWidth);
		assertEquals(90, o.outHeight);
	}

	@Test
	public void avatarFromTheCameraIsScaledAndUploaded() throws Exception {
		loginAs("3", "13800000003", "1");
		// Built through a controller rather than profile() because the test needs recreate()
		// later.
		ActivityController<ModifyUserInfoActivity> c = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
		Intent camera = pick(c.get(), R.id.pop_photo);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// No camera runs: the test writes an 800×800 PNG at the EXTRA_OUTPUT path the screen
		// chose, as a camera app would.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 800);
		// the system recreates the screen while the camera is open
		shadowOf(c.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
		waitForToast("头像修改成功");
		// 800/4 = 200, the same division by 4 as in the gallery case.
		assertEquals(200, servedAvatar("3").outWidth);
	}

	@Test
	public void avatarRefusedOrUnsentSaysSoAndClosesTheDialog() throws Exception {
		loginAs("99", "13900000099", "1"); // a uid the server does not know
		Gallery.path = picture(File.createTempFile("pic", ".png"), 480, 360).getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		ModifyUserInfoActivity m = profile(new Intent());
		// Kept in a Runnable so the same pick-and-return can be replayed with the server up and
		// then down.
		Runnable upload = () -> shadowOf(m).receiveResult(pick(m, R.id.pop_DCIM), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		upload.run();
		waitForToast("请先登录");
		assertFalse(ShadowToast.showedToast("头像修改成功"));
		// Even when the server refuses the upload, the progress dialog must be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		withoutServer(() -> {
			upload.run();
			waitForToast("请检查网络");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
