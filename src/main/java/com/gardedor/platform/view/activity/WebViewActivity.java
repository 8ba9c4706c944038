/*
 * Loads the URL passed under INTENT_TAG in a WebView. A progress dialog shows until the page
 * finishes, and the page's title becomes the screen title.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 *<p>类说明：链接跳转（无分享），标题取自网页</p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	/** 跳转标签：要打开的链接 */
	public static final String INTENT_TAG = "web_url";

	WebView webview;

	@Override
	public void init() {
		// This layout is shared with the share screen, so initTitle hides its share button.
		setContentView(R.layout.activity_webview_share);
		initTitle();
		initView();
	}

	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webview);
		/* 用网页标题更新标题栏 */
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Runs again for each new page, so the title bar follows navigation inside the
				// WebView.
				super.onReceivedTitle(view, title);
				((TextView) findViewById(R.id.title_bar_middle)).setText(title);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the dialog that was shown before loadUrl.
				setProgressDialogShow(false);
			}
		});
		webview.getSettings().setSupportZoom(true);
		// JavaScript is enabled for loaded pages, and zoom uses the built-in controls.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		String url = getIntent().getStringExtra(INTENT_TAG);
		// A missing or empty URL shows a toast and loads nothing. The dialog is only shown when a
		// load starts, so it is not left open in that case.
		if (url != null && !url.isEmpty()) {
			setProgressDialogShow(true);
			webview.loadUrl(url);
		} else {
			ToastUtils.showShort(mActivity, "加载失败");
		}
	}

	/** 返回键关闭页面，隐藏分享按钮 */
	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hide the share button that comes with the shared layout.
		findViewById(R.id.title_bar_right1).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WebViewActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebViewActivity");
		MobclickAgent.onPause(this);
	}
}
