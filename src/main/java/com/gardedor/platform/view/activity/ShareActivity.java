/*
 * Share sheet for the FocuspicBean passed under WebViewShareActivity.FOCUS_PIC. Each of two icons
 * sends the bean's title, desc, share_url and an image built from pic through a Umeng ShareAction
 * to the WEIXIN or WEIXIN_CIRCLE target, and the cancel button closes the sheet. umShareListener
 * toasts the outcome and closes the sheet only on success. onActivityResult passes results on to
 * UMShareAPI so the SDK can deliver those callbacks.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.FocuspicBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareActivity extends BaseActivity implements OnClickListener {

	ImageView mIcon1;
	ImageView mIcon2;

	Button mCancel;

	FocuspicBean mFocuspicBean;

	UMImage mUMImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_share);

		mFocuspicBean = (FocuspicBean) getIntent().getSerializableExtra(
				WebViewShareActivity.FOCUS_PIC);

		initView();
	}

	@Override
	public void initView() {
		mIcon1 = (ImageView) findViewById(R.id.share_icon1);
		mIcon1.setOnClickListener(this);
		mIcon2 = (ImageView) findViewById(R.id.share_icon2);
		mIcon2.setOnClickListener(this);

		mCancel = (Button) findViewById(R.id.share_cancel);
		mCancel.setOnClickListener(this);

		// Needs the FocuspicBean from the intent; the image is built once here and reused by both
		// share methods.
		mUMImage = new UMImage(mActivity, mFocuspicBean.pic);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.share_icon1:
			wechatPlatform();
			break;
		case R.id.share_icon2:
			wechatCirclePlatform();
			break;
		case R.id.share_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void wechatPlatform() {
		// Both share methods send the same fields and differ only in the target platform.
		new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener).withText(mFocuspicBean.desc)
				.withTitle(mFocuspicBean.title).withMedia(mUMImage)
				.withTargetUrl(mFocuspicBean.share_url).share();
	}

	private void wechatCirclePlatform() {
		new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener).withTitle(mFocuspicBean.title)
				.withMedia(mUMImage).withTargetUrl(mFocuspicBean.share_url)
				.withText(mFocuspicBean.desc).share();
	}

	/**
	 * Only onResult closes the sheet; on error or cancel it stays open so the user can try again.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ShareActivity.this, " 分享成功", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareActivity.this, " 分享失败 ", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ShareActivity.this, " 分享取消了", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng's share SDK needs the result handed on so that it can call umShareListener.
		UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShareActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareActivity");
		MobclickAgent.onPause(this);
	}
}
