/*
 * Lets the user pick one picture from the gallery or take one with the camera, then uploads it for
 * the order whose grab_id came in the starting Intent. Tapping the photo icon dims the window and
 * opens a popup, and each choice starts another activity. onActivityResult scales the returned
 * image with ImageFactory, saves the copy as a timestamped PNG under NEW_PHOTO_DIR and keeps its
 * path in mNewPath. The upload button sends that file through GetOrderPostPresenter, which answers
 * through onSuccess or error. After a successful upload the screen finishes, first opening
 * MainActivity when a non-empty CHANNEL extra was passed in.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.presenter.GetOrderPostPresenter;
import com.gardedor.platform.utils.ImageFactory;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GlobalData;
import com.gardedor.platform.view.imp.GetOrderPostImp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressLint("InflateParams")
public class GetOrderPostActivity extends BaseActivity implements GetOrderPostImp, View.OnClickListener {
	/*** 拍照的照片存储位置 */
	private static File PHOTO_DIR = new File(GlobalData.ABSOLUTE_PATH + "/CameraCache");

	/**
	 * Holds the scaled copies that get uploaded; PHOTO_DIR receives the camera's full-size output.
	 */
	private static File NEW_PHOTO_DIR = new File(GlobalData.ABSOLUTE_PATH + "/NewCameraCache");
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot; they
	 * only need to differ from each other.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	private static final int CAMERA_WITH_DATA = 3023;

	Button mUploadBtn;
	ImageView mPhotoIcon;

	GetOrderPostPresenter mGetOrderPostPresenter;

	/**
	 * Path of the last stored scaled copy; it stays empty until a picture has been saved.
	 */
	String mNewPath = "";
	File mImageFile;

	String mGrab_id = "";
	String mChannel = "";

	/**
	 * Used as the Intent extra key. Callers such as GetOrderSuccessActivity put a non-empty value
	 * under it so that MainActivity is opened after a successful upload.
	 */
	public static String CHANNEL = "GetOrderPostActivity";
	
	/**
	 * Last decoded picture; while it is null the upload button only shows and then hides the
	 * dialog.
	 */
	Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may write to mImageFile after this screen was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("mImageFile") != null) {
			mImageFile = new File(savedInstanceState.getString("mImageFile"));
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImageFile != null) {
			outState.putString("mImageFile", mImageFile.getAbsolutePath());
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_order_check);
		mGrab_id = getIntent().getStringExtra("grab_id");
		mChannel = getIntent().getStringExtra(CHANNEL);
		initTitle();
		initView();
	}

	@Override
	public void initView() {
		mUploadBtn = $(R.id.check_button);
		mPhotoIcon = $(R.id.check_upload_photo);
		mPhotoIcon.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
	}

	private PopupWindow popupWindow;
	Button mDCIMBtn, mPhoneBtn, mCancel;

	private void initPop() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow, null);
		mDCIMBtn = (Button) view.findViewById(R.id.pop_DCIM);
		mPhoneBtn = (Button) view.findViewById(R.id.pop_photo);
		mCancel = (Button) view.findViewById(R.id.pop_cancel);

		mDCIMBtn.setOnClickListener(this);
		mPhoneBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// The PopupWindow is built once and reused on later taps; showAtLocation takes its window
		// from mPhotoIcon and places the popup at the bottom.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(view);
			popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		popupWindow.showAtLocation(mPhotoIcon, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Sets the activity window's alpha. A value of 0.7 dims the window while the popup is open,
	 * and pickPhoto, doTakePhoto and the cancel button set it back to 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_button:
			setProgressDialogShow(true);
			File file = new File(mNewPath);
			// Uploads only when a picture has been decoded into mBitmap; otherwise the dialog just
			// shown is hidden again. Each tap creates a new presenter.
			if (file != null && mBitmap != null) {
				mGetOrderPostPresenter = new GetOrderPostPresenter(mActivity, this);
				mGetOrderPostPresenter.postImage(file, mGrab_id);
			} else {
				setProgressDialogShow(false);
			}
			break;
		case R.id.check_upload_photo:
			backgroundAlpha(0.7f);
			initPop();
			break;
		case R.id.pop_DCIM:
			pickPhoto();
			break;
		case R.id.pop_photo:
			doTakePhoto();
			break;
		case R.id.pop_cancel:
			popupWindow.dismiss();
			backgroundAlpha(1f);
			break;
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		popupWindow.dismiss();
		backgroundAlpha(1f);
	}

	/**
	 * Creates PHOTO_DIR if needed, names the target file after the current time in milliseconds
	 * plus .png, and asks the camera app to write there through EXTRA_OUTPUT. The popup is closed
	 * whether or not a camera app was found.
	 */
	protected void doTakePhoto() {
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();

		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			final String name = System.currentTimeMillis() + ".png";
			mImageFile = new File(PHOTO_DIR, name);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
		popupWindow.dismiss();
		backgroundAlpha(1f);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gallery branch runs whenever data is present, without checking resultCode. It
		// resolves the entry's file path through getPath and decodes it with ImageFactory.ratio
		// using 120f, 120f, where the camera branch uses 200f, 200f.
		if (requestCode == PHOTO_PICKED_WITH_DATA) {
			if (data != null) {
				Uri uri = data.getData();
				String selectedImagePath = getPath(uri);
				mBitmap = new ImageFactory().ratio(selectedImagePath, 120f, 120f);
				try {
					if (!NEW_PHOTO_DIR.exists()) {
						NEW_PHOTO_DIR.mkdirs();
					}
					// Each saved copy gets a new millisecond-timestamp name, so earlier copies
					// stay in NEW_PHOTO_DIR and mNewPath points at the latest one.
					mNewPath = NEW_PHOTO_DIR.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
					// A gallery entry without a readable file stores nothing.
					if (mBitmap != null) {
						new ImageFactory().storeImage(mBitmap, mNewPath);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				mPhotoIcon.setImageBitmap(mBitmap);
			}

		} else if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			// Reads the file the camera wrote. mImageFile is set in doTakePhoto before the camera
			// starts, and kept across a recreation. A cancelled camera keeps the earlier picture.
			String path = mImageFile.getAbsolutePath();
			mBitmap = new ImageFactory().ratio(path, 200f, 200f);
			try {
				if (!NEW_PHOTO_DIR.exists()) {
					NEW_PHOTO_DIR.mkdirs();
				}
				mNewPath = NEW_PHOTO_DIR.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
				if (mBitmap != null) {
					new ImageFactory().storeImage(mBitmap, mNewPath);
					mPhotoIcon.setImageBitmap(mBitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle. Returns the DATA file path
		// from the first row of the result, or null without a cursor or a DATA column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void error(String errorString) {
		// Logs the message and hides the dialog; the network toast appears only for a non-empty
		// message.
		Log.d("TAG", "erroe:" + errorString);
		setProgressDialogShow(false);
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void onSuccess(boolean isSuccess) {
		// Only a true result is handled. mChannel is null when the caller put no CHANNEL extra,
		// and in that case the screen just finishes.
		if (isSuccess) {
			setProgressDialogShow(false);
			ToastUtils.showLong(mActivity, "上传成功");
			if(mChannel!=null && !mChannel.equals("")){
				startActivity(new Intent(this,MainActivity.class));
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetOrderPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetOrderPostActivity");
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		TextView mTitle = $(R.id.title_bar_middle);
		mTitle.setText("提交审核");
	}
}
