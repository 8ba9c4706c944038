/*
 * Tests the proof upload in GetOrderPostActivity, reached from ManagerOrderCheckedStateActivity
 * for a won grab and from the won-grab notice through GetOrderSuccessActivity. A picture comes
 * either from Gallery, a fake media provider, or from a PNG the test writes where the camera
 * intent asked for its output. Each test then checks the scaled preview, the PNG copy under
 * NewCameraCache, the toasts and the grab's is_apply as the server reports it. picture, text, grab
 * and pick are the shared steps: make an image, read a view, fetch a grab's detail, and tap
 * through the picker popup.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.GetOrderPostActivity;
import com.gardedor.platform.view.activity.GetOrderSuccessActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.ManagerOrderCheckedStateActivity;
import com.gardedor.platform.view.application.GlobalData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

/** The proof upload (GetOrderPostActivity), from a won grab's screen and from the won-grab notice. */
public class GrabProofTest extends AppTest {

	/** The gallery's media provider: one picture, at the path it holds. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the provider is built; null gives a cursor with
		 * only an _id column, so no file path column is found.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With a path, the cursor's columns are the caller's projection, and it holds one row
			// with the path; addRow gets one value, so this works only for a one-column
			// projection.
			MatrixCursor c = new MatrixCursor(path == null ? new String[] { "_id" } : projection);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void picture(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			// A blank w×h ARGB_8888 bitmap saved as a PNG; only its size matters to the tests.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The grab as the server now reports it. */
	static JSONObject grab(String uid, String id) throws Exception {
		return new JSONObject(OrderManagerTest.get("newapp/index/detail?uid=" + uid + "&grab_id=" + id)).getJSONObject("data");
	}

	/** Taps the picture, then that button of the picker. */
	static Intent pick(GetOrderPostActivity post, int button) {
		post.findViewById(R.id.check_upload_photo).performClick();
		// The picker is a popup window, so its button is looked up in the latest popup's content
		// view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Returns the intent the picker started, for the gallery or the camera, so a result can be
		// fed back to it.
		return shadowOf(post).getNextStartedActivity();
	}

	static ManagerOrderCheckedStateActivity checkedState(String grabId) {
		OrderBean ob = new OrderBean();
		// Only the id is set; the screen fills in the rest from the server's detail.
		ob.id = grabId;
		return Robolectric.buildActivity(ManagerOrderCheckedStateActivity.class,
				new Intent().putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob)).setup().get();
	}

	@Test
	public void galleryProofIsUploadedAndTheGrabGoesUnderReview() throws Exception {
		loginAs("1", "13800000001", "1");
		ManagerOrderCheckedStateActivity won = checkedState("2");
		// the layout's button already reads 提交挂号审核: the state line tells that the detail came
		waitFor(() -> "挂号未审核".equals(text(won, R.id.get_order_bid_order)));
		assertEquals("提交挂号审核", text(won, R.id.get_order_is_bid));
		won.findViewById(R.id.get_order_is_bid).performClick();
		// Built from the intent the button started, so it gets what that screen passed.
		GetOrderPostActivity post = Robolectric.buildActivity(GetOrderPostActivity.class, shadowOf(won).getNextStartedActivity()).setup().get();

		// without a picture nothing is sent
		post.findViewById(R.id.check_button).performClick();
		// Gives any request time to arrive; none does, since no toast shows and is_apply stays 1.
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertEquals("1", grab("1", "2").getString("is_apply"));

		// a gallery pick is scaled to about 120×120, stored as a PNG and shown
		Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png").getPath();
		// 480×360 scales to 120×90, a quarter of each side, which the asserts below check.
		picture(new File(Gallery.path), 480, 360);
		// Registers Gallery under the media authority, so the app's query on the picked content
		// URI reaches it.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		Intent gallery = pick(post, R.id.pop_DCIM);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(post).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Bitmap shown = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.check_upload_photo)).getDrawable()).getBitmap();
		assertEquals(120, shown.getWidth());
		File[] stored = new File(GlobalData.ABSOLUTE_PATH + "/NewCameraCache").listFiles();
		assertEquals(1, stored.length);
		byte[] png = java.nio.file.Files.readAllBytes(stored[0].toPath());
		// The first four bytes match the PNG signature, so the stored copy is a PNG.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(png, 4));
		assertEquals(90, BitmapFactory.decodeFile(stored[0].getPath()).getHeight());

		post.findViewById(R.id.check_button).performClick();
		waitForToast("上传成功");
		assertTrue(post.isFinishing());
		// From this screen the upload just finishes and starts nothing, unlike the notice path
		// below, which goes to MainActivity.
		assertNull(shadowOf(post).getNextStartedActivity());
		// is_apply moves from 1 to 2; a new state screen then shows the review label and hides the
		// button.
		assertEquals("2", grab("1", "2").getString("is_apply"));
		ManagerOrderCheckedStateActivity review = checkedState("2");
		waitFor(() -> "审核中".equals(text(review, R.id.get_order_bid_order)));
		assertFalse(review.findViewById(R.id.get_order_is_bid).isShown());
	}

	@Test
	public void grabUnderReviewOpenedOfflineIgnoresItsButton() throws Exception {
		loginAs("1", "13800000001", "1");
		OrderBean ob = new OrderBean();
		ob.id = "2";
		ob.status = "1";
		// is_apply 2 is the under-review value seen after an upload, so the bean itself gives the
		// state while the server is down.
		ob.is_apply = "2";
		withoutServer(() -> {
			ManagerOrderCheckedStateActivity review = Robolectric.buildActivity(ManagerOrderCheckedStateActivity.class,
					new Intent().putExtra(GetOrderHallActivity.ORDER_HALL_TAG, ob)).setup().get();
			waitForToast("请检查网络");
			// A tap on the button of a grab under review starts nothing.
			review.findViewById(R.id.get_order_is_bid).performClick();
			assertNull(shadowOf(review).getNextStartedActivity());
		});
	}

	@Test
	public void wonGrabNoticeLeadsToTheUploadAndThenHome() throws Exception {
		loginAs("3", "13800000003", "1");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"grab_id\":\"8\"}"));
		// Lets the broadcast be delivered before the started activity is read.
		settle();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GetOrderSuccessActivity.class.getName(), in.getComponent().getClassName());
		GetOrderSuccessActivity won = Robolectric.buildActivity(GetOrderSuccessActivity.class, in).setup().get();
		// The test waits on the amount as the sign that grab 8's detail has arrived.
		waitFor(() -> "150 元".equals(text(won, R.id.get_order_total)));
		assertEquals("预约挂号", text(won, R.id.get_order_order_doctor));
		assertEquals("安和医院", text(won, R.id.get_order_doctor_name));
		assertEquals("姓名: 马骏", text(won, R.id.get_order_person_detail_name));

		won.findViewById(R.id.title_bar_left1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());
		won.findViewById(R.id.get_order_is_bid).performClick();
		Intent up = shadowOf(won).getNextStartedActivity();
		assertEquals("8", up.getStringExtra("grab_id"));
		// The upload gets the grab id and the my_receive channel, after which this path goes to
		// MainActivity.
		assertEquals("my_receive", up.getStringExtra(GetOrderPostActivity.CHANNEL));

		// a camera photo, scaled to about 200×200, is uploaded; then the app goes home
		GetOrderPostActivity post = Robolectric.buildActivity(GetOrderPostActivity.class, up).setup().get();
		Intent camera = pick(post, R.id.pop_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Written to the EXTRA_OUTPUT path of the camera intent, as a camera app would, before a
		// result with no data arrives.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(200, ((BitmapDrawable) ((ImageView) post.findViewById(R.id.check_upload_photo)).getDrawable()).getBitmap().getWidth());
		post.findViewById(R.id.check_button).performClick();
		waitForToast("上传成功");
		assertEquals(MainActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", grab("3", "8").getString("is_apply"));
	}

	static int shownWidth(GetOrderPostActivity post) {
		return ((BitmapDrawable) ((ImageView) post.findViewById(R.id.check_upload_photo)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void proofSurvivesPickerMishapsAndAMissingFileIsReported() throws Exception {
		loginAs("1", "13800000001", "1");
		ActivityController<GetOrderPostActivity> c = Robolectric.buildActivity(GetOrderPostActivity.class,
				new Intent().putExtra("grab_id", "2")).setup();
		// a gallery entry without a file path column picks nothing
		Gallery.path = null;
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		// The gallery result is delivered; with no path column there is no picture, and the later
		// steps show the screen keeps working.
		shadowOf(c.get()).receiveResult(pick(c.get(), R.id.pop_DCIM), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// the screen is recreated while the camera is open; its photo still arrives
		Intent camera = pick(c.get(), R.id.pop_photo);
		// recreate destroys and rebuilds the activity while the camera is out, so the photo
		// showing afterwards means the pending output path outlived the old instance.
		c.recreate();
		GetOrderPostActivity post = c.get();
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		// Delivered straight to the new instance with request code 3023 through
		// callOnActivityResult.
		shadowOf(post).callOnActivityResult(3023, Activity.RESULT_OK, null);
		assertEquals(200, shownWidth(post));
		// a cancelled camera keeps that photo
		shadowOf(post).receiveResult(pick(post, R.id.pop_photo), Activity.RESULT_CANCELED, null);
		assertEquals(200, shownWidth(post));
		// a refusal shows the server's words and the screen stays
		withReply("{\"ret\":\"1\",\"msg\":\"请上传挂号凭证\"}", () -> {
			post.findViewById(R.id.check_button).performClick();
			waitForToast("请上传挂号凭证");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(post.isFinishing());
		// its stored copy is gone: the upload says so and the screen stays
		for (File f : new File(GlobalData.ABSOLUTE_PATH + "/NewCameraCache").listFiles()) {
			f.delete();
		}
		post.findViewById(R.id.check_button).performClick();
		waitForToast("请检查网络");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(post.isFinishing());
	}
}
