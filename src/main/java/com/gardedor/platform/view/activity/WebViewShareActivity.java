/*
 * Shows the page named by the "web_url" extra in a zoomable WebView under a title bar that mirrors
 * the page title. The back icon closes the screen. The share icon opens ShareActivity with the
 * FocuspicBean received under the FOCUS_PIC key, passed on unchanged. A progress dialog covers the
 * load and is dismissed when the page finishes, or, if no address was given, right after a failure
 * toast.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.FocuspicBean;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *<p>类说明：链接跳转</p> 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewShareActivity extends BaseActivity {
	
	/**网页视图*/
	WebView webview;
	
	/**当前页面链接*/
	String url = "";
	
	/** 
	* 跳转标签 
	*/
	public static String INTENT_TAG = "web_url";
	
	/** 
	* 跳转标签 
	*/
	public static String FOCUS_PIC = "WebViewShareActivity";
	
	/** 
	* 分享消息
	*/
	FocuspicBean mFocuspicBean;
	
	
	
	/***********************************************Activity生命周期***********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	/**
     * 初始化数据
     */

	@Override
	public void init() {
		setContentView(R.layout.activity_webview_share);
		setProgressDialogShow(true);
		initTitle();
		// Order matters: initIntent fills url before initView reads it, and the dialog is shown
		// before either step can hide it.
		initIntent();
		initView();	
	}
	
	
	
	/***********************************************私有方法***********************************************/
	/** 
	* 获得Intent传递链接 
	*/
	@SuppressLint("NewApi")
	private void initIntent(){
		if(!getIntent().getStringExtra(INTENT_TAG).isEmpty()){
			url = getIntent().getStringExtra(INTENT_TAG);
		}
		// This is null when the caller sent no bean, and the share button then forwards null.
		mFocuspicBean = (FocuspicBean)getIntent().getSerializableExtra(FOCUS_PIC);
	}
	
	/** 
	* 初始化网页显示环境
	*/
	@SuppressLint("NewApi")
	@Override
	public void initView() {
		webview = (WebView) findViewById(R.id.webview);
		/* 用网页标题更新标题栏 */
		WebChromeClient client = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				((TextView) WebViewShareActivity.this.findViewById(R.id.title_bar_middle)).setText(title);
			}
		};
		webview.setWebChromeClient(client);
		/* 设置支持Javascript */
		// 第一步：获取WebSettings对象
		WebSettings websetting = webview.getSettings();
		// 第二步：设置是否支持zoom功能
		websetting.setSupportZoom(true);
		// 第三步：启用JavaScript
		webview.getSettings().setJavaScriptEnabled(true);
		// 第四步：启用内置缩放控件
		websetting.setBuiltInZoomControls(true);
		// An empty url skips both the load and the WebViewClient, shows a toast and hides the
		// dialog at once.
		if (!url.isEmpty()) {
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Closes the dialog that init opened.
					setProgressDialogShow(false);
				}
			});
		} else {
			Toast.makeText(this, "加载失败", Toast.LENGTH_LONG).show();
			setProgressDialogShow(false);
		}
	}
	
	/** 
	* 初始化Title
	*/
	private void initTitle(){
		// The left icon finishes this activity rather than stepping back through WebView history.
		ImageView back = (ImageView)findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewShareActivity.this.finish();
			}
		});
		
		ImageView mShare = (ImageView)findViewById(R.id.title_bar_right1);
		mShare.setImageResource(R.drawable.share);
		mShare.setBackgroundResource(R.drawable.web_title_bg);
		mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewShareActivity.this, ShareActivity.class);
				// The bean goes out under the same FOCUS_PIC key it arrived with.
				intent.putExtra(FOCUS_PIC, mFocuspicBean);
				startActivity(intent);
				// Replaces the default transition with the push-up animations when the share
				// screen opens.
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}
	
	
	
	/***********************************************Activity生命周期***********************************************/
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the analytics can pair
		// the two calls.
		MobclickAgent.onPageStart("WebViewShareActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebViewShareActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
