/*
 * Tests the web screens against the page at PAGE. open sets each intent's class, so bare intents
 * with extras open any screen, and js finds a method by name on the object registered as
 * jsCourier, checks that it carries @JavascriptInterface and calls it as page script would. The
 * first test covers the title, the bridge's uid and close code, the agree button's order and the
 * share button's picture; the second covers code 999 and a missing url; the third covers link
 * handling.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.view.activity.GetOrderDetailActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.ShareActivity;
import com.gardedor.platform.view.activity.WebViewActivity;
import com.gardedor.platform.view.activity.WebViewBtonActivity;
import com.gardedor.platform.view.activity.WebViewFromAndroid2JSActivity;
import com.gardedor.platform.view.activity.WebViewShareActivity;
import com.gardedor.platform.view.application.GardedorApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Job 5: the web pages, their title, the js bridge, the agree and share buttons. */
public class WebPagesTest extends AppTest {

	private static final String PAGE = "http://127.0.0.1:8090/web/focus/1";

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// setClass fills the component, so callers pass intents holding only extras.
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** Calls a method of the page's jsCourier object as the page's script would. */
	private static Object js(WebView w, String name, Object... args) throws Exception {
		Object courier = shadowOf(w).getJavascriptInterface("jsCourier");
		// getMethods lists public methods, inherited ones included; the first with a matching name
		// is called, and args must fit its parameters or invoke throws.
		for (Method m : courier.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				return m.invoke(courier, args);
			}
		}
		// Reached only when jsCourier has no method of that name.
		throw new AssertionError("no " + name);
	}

	@Test
	public void webPagesLoadAnswerAndLeadOn() throws Exception {
		waitFor(() -> !GardedorApplication.mPicList.isEmpty() && !GardedorApplication.mOrderList.isEmpty());
		// 关于 / 协议: loads its web_url, takes the page's title
		WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra(WebViewActivity.INTENT_TAG, PAGE));
		ShadowWebView sw = shadowOf((WebView) web.findViewById(R.id.webview));
		assertEquals(PAGE, sw.getLastLoadedUrl());
		// Calls the title callback directly; the screen copies the title into its title bar.
		sw.getWebChromeClient().onReceivedTitle((WebView) web.findViewById(R.id.webview), "抢单大厅上线");
		assertEquals("抢单大厅上线", ((TextView) web.findViewById(R.id.title_bar_middle)).getText().toString());

		// the js bridge answers the saved uid and closes on 120
		loginAs("3", "13800000003", "1");
		WebViewFromAndroid2JSActivity money = open(WebViewFromAndroid2JSActivity.class, new Intent().putExtra("web_url", PAGE));
		WebView mw = money.findViewById(R.id.me_money_webview);
		assertEquals(PAGE, shadowOf(mw).getLastLoadedUrl());
		// The uid "3" saved by loginAs comes back as a Long, hence 3L.
		assertEquals(3L, js(mw, "generateQueryCommon"));
		// Code 120 finishes the screen.
		js(mw, "sendHTML", "120");
		assertTrue(money.isFinishing());

		// the agree button leads to the order it was given
		OrderBean order = GardedorApplication.mOrderList.get(0);
		WebViewBtonActivity agree = open(WebViewBtonActivity.class,
				new Intent().putExtra("web_url", PAGE).putExtra(GetOrderHallActivity.ORDER_HALL_TAG, order));
		agree.findViewById(R.id.agree_button).performClick();
		Intent next = shadowOf(agree).getNextStartedActivity();
		assertEquals(GetOrderDetailActivity.class.getName(), next.getComponent().getClassName());
		// The order reaches GetOrderDetailActivity under the same extra key with the same id.
		assertEquals(order.id, ((OrderBean) next.getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG)).id);
		assertTrue(agree.isFinishing());

		// the share button hands the picture's bean on, as the home pictures open the page
		FocuspicBean pic = GardedorApplication.mPicList.get(0);
		WebViewShareActivity page = open(WebViewShareActivity.class,
				new Intent().putExtra("web_url", pic.web_url).putExtra(WebViewShareActivity.FOCUS_PIC, pic));
		assertEquals(pic.web_url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.title_bar_right1).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		FocuspicBean shared = (FocuspicBean) next.getSerializableExtra(WebViewShareActivity.FOCUS_PIC);
		assertEquals(pic.share_url, shared.share_url);
		assertEquals(pic.pic, shared.pic);
	}

	@Test
	public void bridgeGoesBackOn999AndPagesWithoutUrlSayLoadFailed() throws Exception {
		WebViewFromAndroid2JSActivity money = open(WebViewFromAndroid2JSActivity.class, new Intent().putExtra("web_url", PAGE));
		WebView mw = money.findViewById(R.id.me_money_webview);
		// canGoBack is set so code 999 takes the back path; idle runs the posted work, giving one
		// goBack and no finish.
		shadowOf(mw).setCanGoBack(true);
		js(mw, "sendHTML", "999");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(mw).getGoBackInvocations());
		assertFalse(money.isFinishing());

		// With no url in the intent, the screen shows 加载失败; its left title button closes it.
		WebViewActivity web = open(WebViewActivity.class, new Intent());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		web.findViewById(R.id.title_bar_left1).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void onlyLinksOfTheSameSiteGetTheBridge() {
		WebViewFromAndroid2JSActivity money = open(WebViewFromAndroid2JSActivity.class, new Intent().putExtra("web_url", PAGE));
		WebView mw = money.findViewById(R.id.me_money_webview);
		String next = "http://127.0.0.1:8090/web/focus/2", outside = "http://outside.example/";
		// Both links return true: a same-site link loads in the WebView itself, while an outside
		// link goes to an ACTION_VIEW intent.
		assertTrue(shadowOf(mw).getWebViewClient().shouldOverrideUrlLoading(mw, next));
		assertTrue(shadowOf(mw).getWebViewClient().shouldOverrideUrlLoading(mw, outside));
		assertEquals(next, shadowOf(mw).getLastLoadedUrl());
		Intent browser = shadowOf(money).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());
	}
}
