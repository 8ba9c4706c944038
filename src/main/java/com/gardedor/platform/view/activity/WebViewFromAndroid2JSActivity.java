/*
 * Shows a web page, whose address comes from the "web_url" extra, in a WebView whose script can
 * call back into the app through a jsCourier object. The stored uid is read before the view is
 * built, so the bridge can give it to the page. The page can also close the screen or step back by
 * sending number codes. Links to the start page's origin stay in this WebView, and other links go
 * to an outside app. Web caches are cleared when the page opens and again on destroy.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFromAndroid2JSActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	WebView mWebView;
	/** 传递参数 */
	String url = "";
	/** 你当前的uid **/
	String uid = "";
	TextView mCloseTV, mBackTV, mTitle, mNoTitleClose;
	ImageView mBackImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.me_money);
		SPUtils sp = new SPUtils(mActivity);
		// The uid must be loaded before initView registers the bridge, because generateQueryCommon
		// returns this field.
		uid = sp.getUID();
		initIntent();
		initView();
	}

	@SuppressLint("NewApi")
	private void initIntent() {
		if (!getIntent().getStringExtra("web_url").isEmpty()) {
			url = getIntent().getStringExtra("web_url");
		}
	}

	public void initView() {
		// The progress dialog opened here is closed by onPageFinished below once a page finishes
		// loading.
		setProgressDialogShow(true);
		mBackTV = (TextView) findViewById(R.id.me_money_back);
		mBackTV.setOnClickListener(this);
		mBackImg = (ImageView) findViewById(R.id.me_money_back_img);
		mBackImg.setOnClickListener(this);
		mCloseTV = (TextView) findViewById(R.id.me_money_close);
		mCloseTV.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.me_money_title);
		mWebView = (WebView) findViewById(R.id.me_money_webview);
		mNoTitleClose = (TextView) findViewById(R.id.no_title_close);
		// Together with LOAD_NO_CACHE below, clearing the cache means each page is fetched from
		// the network instead of a stored copy.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mNoTitleClose.setOnClickListener(this);

		WebChromeClient client = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each new page title replaces the text of the header view.
				mTitle.setText(title);
			}
		};
		mWebView.setWebChromeClient(client);

		WebSettings websetting = mWebView.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		// 设置是否支持zoom功能
		websetting.setSupportZoom(false);
		websetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
		// Page script reaches this object as window.jsCourier, and only its methods marked
		// @JavascriptInterface can be called from there.
		mWebView.addJavascriptInterface(new JsCourier(mActivity), "jsCourier");
		websetting.setBuiltInZoomControls(false); // 是否可以缩放
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setProgressDialogShow(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the start page's site get the jsCourier bridge; any other link
				// opens in the browser.
				if (origin(url).equals(origin(WebViewFromAndroid2JSActivity.this.url))) {
					mWebView.loadUrl(url);
				} else {
					// Hands the outside link to whichever app handles ACTION_VIEW for it, and this
					// screen keeps its current page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// True tells the WebView not to load the link itself, since both branches above
				// have already handled it.
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				view.goBack();
				Log.d("TAG", "view:" + view + " dontResend:" + dontResend
						+ " resend:" + resend);
				// On a POST reload the view steps back and the dontResend message is sent, so the
				// form data is not posted again.
				dontResend.sendToTarget();

			}
		});
	}

	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	private class JsCourier {
		private Context mContext; // 上下文

		public JsCourier(Context mContext) {
			this.mContext = mContext;
		}

		@JavascriptInterface
		public long generateQueryCommon() {
			return Long.valueOf(uid);
		}

		@JavascriptInterface
		public void sendHTML(String content) {
			// Code 120 closes the screen and 999 steps back one page, and any other number does
			// nothing.
			if(120==Integer.valueOf(content)){
				finish();
			}else if(999==Integer.valueOf(content)){
				// Bridge calls arrive off the UI thread, and WebView methods must run on the UI
				// thread, so goBack is posted there.
				runOnUiThread(new Runnable() {
	                public void run() {
	                	mWebView.goBack();
	                }
				});
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The back image, the back text and no_title_close all step back through page history;
		// only me_money_close leaves the screen.
		case R.id.me_money_back_img:
			mWebView.goBack();
			break;
		case R.id.me_money_back:
			mWebView.goBack();
			break;
		case R.id.me_money_close:
			finish();
			break;
		case R.id.no_title_close:
			mWebView.goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the files directly inside the app cache directory, then the directory itself,
		// and then drops the WebView databases by name.
		File file = getCacheDir();
		if (file != null && file.exists() && file.isDirectory()) {
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause for the analytics to pair
		// the two calls.
		MobclickAgent.onPageStart("WebViewFromAndroid2JSActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebViewFromAndroid2JSActivity");
		MobclickAgent.onPause(this);
	}
}
