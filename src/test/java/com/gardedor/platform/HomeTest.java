/*
 * Tests the home fragment of MainActivity, tagged main, as filled from GardedorApplication's
 * static preload (mPicList, mOrderList, mFollowOrder, personString) and from its own reload. Tests
 * reset those statics to pick the source: the server's data, the cache kept through SPUtils when
 * the server is stopped, or a fixed reply through withReply. Other tests cover the logged-out
 * tiles, the order and banner taps, the counts after coming back, the failure toast and the
 * two-press exit.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.activity.GetOrderDetailActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.WebViewShareActivity;
import com.gardedor.platform.view.application.GardedorApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubs.backend.BackendServer;

/** The home tab, filled by the application's preload and by its own reload. */
public class HomeTest extends AppTest {

	private static View home(MainActivity main) {
		// The fragment can appear after setup returns, so this waits for its tag before reading
		// its view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main") != null);
		return main.getSupportFragmentManager().findFragmentByTag("main").getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInHomeShowsServerDataAndOpensOrders() {
		loginAs("1", "13800000001", "1");
		// Waits for the application's banner preload, so the home starts with its pictures.
		waitFor(() -> !GardedorApplication.mPicList.isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		ListView list = home.findViewById(R.id.main_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		int pics = GardedorApplication.mPicList.size();
		ViewPager pager = home.findViewById(R.id.main_viewpager);
		assertEquals(pics, ((LinearLayout) home.findViewById(R.id.main_dot_group)).getChildCount());
		// There is one dot per picture; the modulo lets the pager start on any page that maps to
		// the first picture.
		assertEquals(0, pager.getCurrentItem() % pics);
		assertTrue(text(home, R.id.main_get_order_content).matches("\\d+个需求"));
		assertTrue(text(home, R.id.main_me_follow_order_hospital).startsWith("医院："));
		assertEquals(View.VISIBLE, list.getVisibility());
		// the push registration id kept for login is the push service's id for this install
		String pushId = new SPUtils(main).getJPushRegister();
		assertFalse(pushId.isEmpty());
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), pushId);

		// 我要抢单 on an open order opens the bid form with that order
		View row = list.getAdapter().getView(0, null, list);
		View grab = row.findViewById(R.id.item_main_get_order);
		assertEquals("我要抢单", ((TextView) grab).getText().toString());
		grab.performClick();
		Intent bid = shadowOf(main).getNextStartedActivity();
		assertEquals(GetOrderDetailActivity.class.getName(), bid.getComponent().getClassName());
		// assertSame: the intent carries the very OrderBean kept as the button's tag.
		assertSame(grab.getTag(), bid.getSerializableExtra(GetOrderHallActivity.ORDER_HALL_TAG));

		// a banner picture opens its page with the picture's bean
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewShareActivity.class.getName(), web.getComponent().getClassName());
		FocuspicBean pic = (FocuspicBean) web.getSerializableExtra(WebViewShareActivity.FOCUS_PIC);
		// The page address sent equals the bean's web_url.
		assertEquals(pic.web_url, web.getStringExtra("web_url"));
	}

	@Test
	public void comingBackShowsTheNewCounts() throws Exception {
		loginAs("1", "13800000001", "1");
		// the application's own preload, not an earlier test's
		GardedorApplication.personString = "";
		waitFor(() -> !GardedorApplication.personString.isEmpty());
		// The server's counts from this preload, kept to compare with once the home reloads.
		org.json.JSONObject counts = new org.json.JSONObject(GardedorApplication.personString);
		// the counts the home starts with are older than the server's
		GardedorApplication.personString = "{\"person_num\":\"90\",\"need_num\":\"91\",\"diagnosis_num\":\"92\"}";
		View home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The home first shows 90, 91 and 92 from personString, then its reload puts in the
		// server's counts.
		waitFor(() -> text(home, R.id.main_get_order_content).equals(counts.optString("person_num") + "个需求"));
		assertEquals(counts.getString("need_num") + "个需求", text(home, R.id.main_test_content));
		assertEquals(counts.getString("diagnosis_num") + "个需求", text(home, R.id.main_nurse_content));
	}

	@Test
	public void afterLoginComingBackShowsTheUsersFollowCard() {
		// Logged out, the preloaded follow card is checked first; then the login switches it.
		waitFor(() -> GardedorApplication.mFollowOrder != null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View home = home(c.get());
		assertEquals("医院：安和医院", text(home, R.id.main_me_follow_order_hospital));
		loginAs("1", "13800000001", "1");
		// Pause and resume make the home reload with the new uid.
		c.pause().resume();
		// uid 1's card is its latest grab, on order 11 of 东华医院
		waitFor(() -> text(home, R.id.main_me_follow_order_hospital).equals("医院：东华医院"));
	}

	@Test
	public void loggedOutHomeAsksForLoginAndTilesAreClosed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		assertEquals("立即登录", text(home, R.id.main_is_login_order_tv));
		// Logged out, both the login tile and the register tile start LoginActivity, while the
		// test and nurse tiles only show a not-open toast.
		home.findViewById(R.id.main_is_login_order_layout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.main_register_add).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.main_test).performClick();
		assertEquals("暂未开通，谢谢您的关注", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		home.findViewById(R.id.main_nurse).performClick();
		assertEquals("暂未开通，谢谢您的关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineHomeFallsBackToTheCache() throws Exception {
		// an earlier start cached the home data
		GardedorApplication.mPicList.clear();
		GardedorApplication.personString = "";
		// Runs MainPresenter.getData directly, so this run fetches the home data and, as the test
		// expects, caches it while the server is up.
		new com.gardedor.platform.presenter.MainPresenter(RuntimeEnvironment.getApplication(),
				(GardedorApplication) RuntimeEnvironment.getApplication()).getData();
		waitFor(() -> !GardedorApplication.personString.isEmpty());
		String counts = GardedorApplication.personString;
		// Emptied statics leave the cache as the only source for the home.
		GardedorApplication.mPicList = new java.util.ArrayList<>();
		GardedorApplication.mOrderList = new java.util.ArrayList<>();
		GardedorApplication.mFollowOrder = null;
		GardedorApplication.personString = "";
		// Stopped here rather than through withoutServer, because the body throws the checked
		// JSONException, which a Runnable cannot throw; finally restarts the server.
		stopServer();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View home = home(main);
			org.json.JSONObject obj = new org.json.JSONObject(counts);
			assertEquals(obj.getString("person_num") + "个需求", text(home, R.id.main_get_order_content));
			assertEquals(obj.getString("diagnosis_num") + "个需求", text(home, R.id.main_nurse_content));
			assertTrue(((LinearLayout) home.findViewById(R.id.main_dot_group)).getChildCount() > 0);
			assertTrue(text(home, R.id.main_me_follow_order_hospital).startsWith("医院："));
		} finally {
			server = BackendServer.start(8090);
		}
	}

	@Test
	public void noPicturesNorFollowCardStillShowsCachedOrdersAndCounts() throws Exception {
		GardedorApplication.personString = "";
		waitFor(() -> !GardedorApplication.personString.isEmpty());
		String counts = GardedorApplication.personString;
		SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication());
		// Clears the cached pictures and follow card; the home must still show the counts and
		// orders and close its loading dialog.
		sp.setData("MainFragment_FOCUS_PIC", "");
		sp.setData("MainFragment_tuijian", "");
		GardedorApplication.mPicList = new java.util.ArrayList<>();
		GardedorApplication.mOrderList = new java.util.ArrayList<>();
		GardedorApplication.mFollowOrder = null;
		GardedorApplication.personString = "";
		View home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(new org.json.JSONObject(counts).getString("person_num") + "个需求",
				text(home, R.id.main_get_order_content));
		assertTrue(((ListView) home.findViewById(R.id.main_listview)).getAdapter().getCount() > 0);
	}

	@Test
	public void failedHomeLoadIsTold() throws Exception {
		loginAs("1", "13800000001", "1");
		// Opening is tried with nothing on the port and with a non-JSON page, and each shows the
		// network-error toast. The reset keeps the second wait from passing on the first toast.
		Runnable open = () -> {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitForToast("请检查网络");
			ShadowToast.reset();
		};
		withoutServer(open);
		withErrorPage(open);
	}

	@Test
	public void replyWithoutPicturesOrOrdersShowsTheRest() throws Exception {
		loginAs("1", "13800000001", "1");
		// The reply has counts but no pictures or orders: the count still shows 7, and a logged-in
		// user's tile offers publishing instead of login.
		withReply("{\"ret\":\"0\",\"data\":{\"appointment\":{\"person_num\":\"7\"},\"order\":null}}", () -> {
			View home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
			waitFor(() -> text(home, R.id.main_get_order_content).equals("7个需求"));
			assertEquals("立即发布资源", text(home, R.id.main_is_login_order_tv));
		});
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first press only shows the toast and keeps the activity.
		main.onBackPressed();
		assertEquals("再按一次退出易康就医", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status, so the second press is
		// caught without ending the test JVM; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onBackPressed();
			throw new AssertionError("the second press did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored so later tests run without the exit guard.
			System.setSecurityManager(before);
		}
		// The activity is also finishing after the second press.
		assertTrue(main.isFinishing());
	}
}
