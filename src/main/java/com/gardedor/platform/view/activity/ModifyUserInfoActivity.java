/*
 * Lets the user change their nickname and avatar. The UserBean passed under INTENT_TAG fills the
 * avatar, name and phone fields. Tapping the avatar opens a bottom popup that offers the gallery
 * or the camera. onActivityResult scales the chosen picture, saves it as a PNG under
 * NEW_PHOTO_DIR, shows it, and hands that file to ModifyUserInfoPresenter.modifyAvatar, while the
 * OK button sends the trimmed name to modifyInfo. The presenter answers through error, onSuccess
 * and avatarSuccess, which close the progress dialog opened when a picture source was chosen.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.ModifyUserInfoPresenter;
import com.gardedor.platform.utils.ImageFactory;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.application.GlobalData;
import com.gardedor.platform.view.imp.ModifyUserInfoImp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 用户资料修改
 */
@SuppressLint("InflateParams")
public class ModifyUserInfoActivity extends BaseActivity implements
		ModifyUserInfoImp, OnClickListener {

	/**
	 * Set to this class's name in the static block; SettingActivity uses it as the extra key for
	 * the UserBean it sends here.
	 */
	public static String INTENT_TAG;

	CircleImageView mAvatar;
	EditText mName;
	TextView mPhone;

	Button mOK;

	Button mDCIMBtn;
	Button mPhoneBtn;
	Button mCancel;

	ModifyUserInfoPresenter mModifyUserInfoPresenter;

	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int CAMERA_WITH_DATA = 3023;
	/**
	 * PHOTO_DIR receives the camera's full-size output, and NEW_PHOTO_DIR receives the scaled
	 * copies that are uploaded. Both are built once, when the class loads, from
	 * GlobalData.ABSOLUTE_PATH.
	 */
	private static File PHOTO_DIR = new File(GlobalData.ABSOLUTE_PATH
			+ "/CameraCache");
	private static File NEW_PHOTO_DIR = new File(GlobalData.ABSOLUTE_PATH
			+ "/NewCameraCache");
	/**
	 * Set in doTakePhoto before the camera starts, and read back in the CAMERA_WITH_DATA branch. Its
	 * path is kept in the saved instance state, as the activity may be recreated meanwhile.
	 */
	File mImageFile;

	UserBean mUserBean;

	private PopupWindow popupWindow;

	/**
	 * Path of the latest scaled copy; onActivityResult sets it just before modifyAvatar reads it.
	 */
	String mNewPath = "";

	/**
	 * Kept from the OK click so that onSuccess can write the accepted name back into the field.
	 */
	String user_name = "";

	static {
		INTENT_TAG = ModifyUserInfoActivity.class.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the path that onSaveInstanceState stored, so the CAMERA_WITH_DATA branch can
		// still find the photo if the activity was recreated while the camera app was open.
		if (savedInstanceState != null && savedInstanceState.getString("mImageFile") != null) {
			mImageFile = new File(savedInstanceState.getString("mImageFile"));
		}
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImageFile != null) {
			outState.putString("mImageFile", mImageFile.getPath());
		}
	}

	@Override
	public void init() {
		// initIntent must run before initView, because initView reads mUserBean.
		setContentView(R.layout.activity_me_info_modify);

		initTitle();
		initIntent();
		initView();
	}

	private void initIntent() {
		mUserBean = (UserBean) getIntent().getSerializableExtra(INTENT_TAG);
	}

	@Override
	public void initView() {

		mAvatar = $(R.id.modify_avatar);
		mName = $(R.id.modify_name);
		mPhone = $(R.id.modify_phone);
		mOK = $(R.id.modify_ok);

		mAvatar.setOnClickListener(this);
		mOK.setOnClickListener(this);

		// Without a bean the fields keep their layout defaults, but the presenter is still created
		// below.
		if (mUserBean != null) {

			Glide.with(mActivity).load(mUserBean.avatar_file)
					.error(R.drawable.default_avatar).into(mAvatar);

			mName.setText(mUserBean.user_name);
			// A null mobile shows the label alone instead of appending "null".
			if (mUserBean.mobile == null) {
				mPhone.setText("手机号：");
			} else {
				mPhone.setText("手机号：" + mUserBean.mobile);
			}
		}
		mModifyUserInfoPresenter = new ModifyUserInfoPresenter(mActivity, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_avatar:
			// Dims the window while the popup is open; cancel, pickPhoto and doTakePhoto each
			// restore it to 1.
			backgroundAlpha(0.7f);
			initPop();
			break;
		case R.id.modify_ok:
			// Trimming makes a name of only spaces count as empty, so it is rejected.
			user_name = mName.getText().toString().trim();
			if (user_name == null || user_name.equals("")) {
				ToastUtils.showLong(mActivity, "昵称不能为空");
			} else {
				mModifyUserInfoPresenter.modifyInfo(user_name);
			}
			break;
		case R.id.pop_DCIM:
			// The progress dialog stays up until onActivityResult hides it or the upload's
			// avatarSuccess or error answers.
			setProgressDialogShow(true);
			pickPhoto();
			break;
		case R.id.pop_photo:
			setProgressDialogShow(true);
			doTakePhoto();
			break;
		case R.id.pop_cancel:
			popupWindow.dismiss();
			backgroundAlpha(1f);
			break;
		default:
			break;
		}
	}

	/**
	 * popupWindow初始化
	 */
	private void initPop() {

		// 利用layoutInflater获得View
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.popupwindow, null);
		mDCIMBtn = (Button) view.findViewById(R.id.pop_DCIM);
		mPhoneBtn = (Button) view.findViewById(R.id.pop_photo);
		mCancel = (Button) view.findViewById(R.id.pop_cancel);

		mDCIMBtn.setOnClickListener(this);
		mPhoneBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		// 设置window的长宽以及触摸属性
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(view); 

			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}

		// Anchored on mAvatar only to reach its window; the popup sits along the bottom edge.
		popupWindow.showAtLocation(mAvatar, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * 屏幕变暗
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	private void pickPhoto() {

		// Asks an image picker for an item from the external image store; the Uri it returns is
		// resolved through getPath.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		this.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		// The popup is closed right after the picker is launched, not after it returns.
		popupWindow.dismiss();
		backgroundAlpha(1f);
	}

	protected void doTakePhoto() {
		try {

			if (!PHOTO_DIR.exists())
				PHOTO_DIR.mkdirs();// 创建照片的存储目录

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE",
					null);
			// The name comes from the millisecond clock, so each shot gets its own file.
			final String fileName = System.currentTimeMillis() + ".png";

			mImageFile = new File(PHOTO_DIR, fileName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
					.show();
			setProgressDialogShow(false);
		}

		popupWindow.dismiss();
		backgroundAlpha(1f);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap result = null;

		// A cancelled pick with null data leaves result null, so the end of this method hides the
		// dialog and uploads nothing.
		if (requestCode == PHOTO_PICKED_WITH_DATA) { // 从相册
			if (data != null) {
				Uri uri = data.getData();

				String selectedImagePath = getPath(uri);// 获取用户选择图片的真是目录

				// The gallery image is passed to ratio with 120 by 120, the camera image further
				// down with 200 by 200.
				result = new ImageFactory().ratio(selectedImagePath, 120, 120);
				try {
					if (!NEW_PHOTO_DIR.exists())
						NEW_PHOTO_DIR.mkdirs();

					// A new timestamped name keeps each copy from overwriting the last one.
					mNewPath = NEW_PHOTO_DIR.getAbsolutePath() + "/"
							+ System.currentTimeMillis() + ".png";

					new ImageFactory().storeImage(result, mNewPath);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				mAvatar.setImageBitmap(result);
			}
		} else if (requestCode == CAMERA_WITH_DATA) { // 拍照
			String path = mImageFile.getAbsolutePath();

			result = new ImageFactory().ratio(path, 200, 200);

			try {
				// 存放新图片的本地地址
				if (!NEW_PHOTO_DIR.exists())
					NEW_PHOTO_DIR.mkdirs();

				mNewPath = NEW_PHOTO_DIR.getAbsolutePath() + "/"
						+ System.currentTimeMillis() + ".png";

				// The copy is saved and shown only when ratio returned a bitmap.
				if (result != null) {
					new ImageFactory().storeImage(result, mNewPath);

					mAvatar.setImageBitmap(result);
				}

			}

			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// A bitmap from either branch triggers the upload. Otherwise no presenter answer will come
		// to close the dialog, so it is hidden here.
		if (result != null) {
			mModifyUserInfoPresenter.modifyAvatar(new File(mNewPath));
		} else {

			setProgressDialogShow(false);
		}

	}

	/**
	 * Reads the MediaStore DATA column of the first row returned for the Uri. managedQuery lets
	 * the activity manage the cursor's lifecycle.
	 */
	public String getPath(Uri uri) {
		// 获得用户选择的图片目录:
		String[] projection = { MediaStore.Images.Media.DATA };

		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	@Override
	public void error(String errorString) {
		// An empty error string is ignored. Any other string shows the same network hint. Either
		// way the progress dialog of an avatar upload is hidden.
		setProgressDialogShow(false);
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	@Override
	public void onSuccess(boolean isSuccess) {
		// Only a true result shows the toast, puts the name back, hides the dialog and closes the
		// screen; false changes nothing.
		if (isSuccess) {
			ToastUtils.showLong(mActivity, "修改成功");
			mName.setText(user_name);
			setProgressDialogShow(false);
			finish();
		}
	}

	private void initTitle() {
		TextView title_bar_middle = (TextView) findViewById(R.id.title_bar_middle);
		title_bar_middle.setText("修改个人信息");

		ImageView title_bar_left1 = (ImageView) findViewById(R.id.title_bar_left1);
		title_bar_left1.setImageResource(R.drawable.back_05);
		title_bar_left1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void avatarSuccess(boolean isSuccess) {
		// Either result hides the dialog; only success shows the toast.
		if (isSuccess) {
			ToastUtils.showLong(mActivity, "头像修改成功");
		}
		setProgressDialogShow(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired with the page-end call in onPause.
		MobclickAgent.onPageStart("ModifyUserInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ModifyUserInfoActivity");
		MobclickAgent.onPause(this);
	}
}
