/*
 * Shows a web page whose URL arrives in the "web_url" extra, copies the page title into the title
 * bar, and offers a button that forwards an OrderBean to GetOrderDetailActivity. init shows a
 * progress dialog before loading; it is hidden when the page finishes, or at once when there is no
 * URL. initIntent has to run before initView because initView reads url.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.OrderBean;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewBtonActivity extends BaseActivity {
	WebView webview;
	String url = "";
	Button mButton;
	OrderBean mOrderBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_agree_service);
		setProgressDialogShow(true);
		initTitle();
		initIntent();
		initView();
	}
	@SuppressLint("NewApi")
	private void initIntent() {
		if(getIntent()!=null){
			// The order is read only when a URL is present; without one, mOrderBean stays null and
			// the button forwards null.
			if(!getIntent().getStringExtra("web_url").isEmpty()){
				url = getIntent().getStringExtra("web_url");
				mOrderBean = (OrderBean) getIntent().getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		mButton = (Button) findViewById(R.id.agree_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(WebViewBtonActivity.this,GetOrderDetailActivity.class);
				// The order is passed on under the same ORDER_HALL_TAG key it was received with,
				// and then this screen closes.
				in.putExtra(GetOrderHallActivity.ORDER_HALL_TAG, mOrderBean);
				startActivity(in);
				finish();
			}
		});
		
		webview = (WebView) findViewById(R.id.agree_webview);//获取WebView
		WebChromeClient client = new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each page title the WebView reports replaces the title bar text, so navigating
				// inside the page updates it too.
				TextView mTitle = $(R.id.title_bar_middle);
				mTitle.setText(title);
			}
		};
		
		webview.setWebChromeClient(client);
		
		
		WebSettings websetting = webview.getSettings();
		
		websetting.setSupportZoom(true);
		
		webview.getSettings().setJavaScriptEnabled(true);
		
		websetting.setBuiltInZoomControls(true);
		
		// url keeps its initial empty string when the extra was empty, which leads to the failure
		// toast instead of a load.
		if(!url.isEmpty()){
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hides the dialog opened in init; it runs after every page finishes, not only
					// the first.
					setProgressDialogShow(false);
				}
			});
		}else{
			Toast.makeText(this, "加载失败", Toast.LENGTH_LONG).show();
			setProgressDialogShow(false);
		}
		

	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WebViewBtonActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebViewBtonActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
