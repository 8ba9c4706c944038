/*
 * Tests the order management tab and the screens its rows open. managerTab logs in, shows tab 1 of
 * MainActivity and keeps its controller in shown for lifecycle calls. tab finds a child fragment
 * of the "order_manager" fragment by type, and list, row and bean read its ListView and each row's
 * OrderBean tag. loaded waits for an adapter and then settles. bidTen first adds grabs over plain
 * HTTP, so the unfinished list spans two pages. Tests cover paging, pull to refresh, tab
 * switching, each tab's saved list when offline, the countdown after its screen is destroyed, the
 * screen each grab state opens, and the presenter callbacks.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.presenter.GetOrderSuccessPresenter;
import com.gardedor.platform.presenter.OrderManagerCustomPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.activity.GetOrderFailureActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.GetOrderPostActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.ManagerOrderCheckedStateActivity;
import com.gardedor.platform.view.activity.ManagerOrderGrabingActivity;
import com.gardedor.platform.view.fragment.OrderManagerFinishFragment;
import com.gardedor.platform.view.fragment.OrderManagerUnFinishFragment;
import com.gardedor.platform.view.imp.OrderManagerImp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The order management tab (OrderManagerFragment), the grab screens its rows open, and the OkHttp list call. */
public class OrderManagerTest extends AppTest {

	/** The last main screen that managerTab set up. */
	static ActivityController<MainActivity> shown;

	/** The main screen on its order management tab. */
	static MainActivity managerTab(String uid, String phone) {
		// Every test here logs in with flag "1".
		loginAs(uid, phone, "1");
		// The controller is kept so a test can pause and resume this same activity.
		shown = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = shown.get();
		((FragmentTabHost) main.findViewById(R.id.main_tab_host)).setCurrentTab(1);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("order_manager") != null);
		return main;
	}

	static Fragment tab(MainActivity main, Class<?> type) {
		// Searches the child fragments of the tab's pager; fails when no fragment of that type is
		// attached.
		for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("order_manager").getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		throw new AssertionError("no " + type.getSimpleName());
	}

	static ListView list(MainActivity main, Class<?> type) {
		return tab(main, type).getView().findViewById(R.id.order_manager_listview);
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static OrderBean bean(ListView l, int i) {
		// The detail view's tag carries the OrderBean bound to that row.
		return (OrderBean) row(l, i).findViewById(R.id.item_main_order_detail1).getTag();
	}

	static List<String> ids(ListView l) {
		List<String> ids = new ArrayList<>();
		// A null adapter gives an empty list instead of throwing, which covers lists whose rows
		// have not yet arrived.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			ids.add(bean(l, i).id);
		return ids;
	}

	/** Waits for the list to show rows, and for the screen's second load to land. */
	static ListView loaded(MainActivity main, Class<?> type) {
		waitFor(() -> tab(main, type).getView() != null && list(main, type).getAdapter() != null);
		// The second load may replace the adapter, so the list is looked up again after settling.
		settle();
		return list(main, type);
	}

	static String get(String path) throws Exception {
		// Calls the backend directly on loopback port 8090, the port startServerAgain uses, and
		// reads the body as UTF-8.
		try (InputStream in = new URL("http://127.0.0.1:8090/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static void pull(ListView l) {
		// A down, a 390-pixel drag and an up, sent straight to the list, make its pull-to-refresh
		// fire.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** 李明 bids on the ten other open orders: 14 unfinished grabs, over two pages. */
	static void bidTen() throws Exception {
		for (String o : new String[] { "1", "3", "4", "5", "6", "7", "13", "14", "15", "16" })
			assertTrue(get("index.php/newapp/index/add_grab_order/?uid=1&order_id=" + o + "&total_amount=99").contains("\"ret\":\"0\""));
	}

	/** Scrolls from the top to row last, which asks for the next page. */
	static void loadMore(ListView l, int last) {
		// Going to row 0 first means that selecting the last row counts as a new scroll to the
		// end.
		l.setSelection(0);
		settle();
		l.setSelection(last);
		settle();
	}

	@Test
	public void tabsListGrabsSwitchRefreshAndLoadMore() throws Exception {
		bidTen();
		MainActivity main = managerTab("1", "13800000001");
		ListView un = loaded(main, OrderManagerUnFinishFragment.class);
		// Page 1 shows ten rows; selecting row 9 loads page 2 with four more, 14 in all.
		assertEquals(10, un.getAdapter().getCount());
		assertEquals("竞价中", ((TextView) row(un, 0).findViewById(R.id.item_count_time1)).getText().toString());
		un.setSelection(9);
		settle();
		assertEquals(List.of("7", "4", "2", "1"), ids(un).subList(10, 14));
		// Row 11 is order 2, which the list shows as lost.
		assertEquals("抢单失败", ((TextView) row(un, 11).findViewById(R.id.item_count_time1)).getText().toString());
		un.setSelection(13);
		// Selecting row 13 asks for page 3, which is empty.
		waitForToast("没有更多订单了");
		assertEquals(14, un.getAdapter().getCount());
		un.setSelection(0);
		settle();
		pull(un);
		settle();
		// The refresh replaces the list with page 1, leaving ten rows.
		assertEquals(10, un.getAdapter().getCount());

		View om = main.getSupportFragmentManager().findFragmentByTag("order_manager").getView();
		ViewPager pager = om.findViewById(R.id.order_manager_pager);
		TextView left = om.findViewById(R.id.order_manager_bton_left), right = om.findViewById(R.id.order_manager_bton_right);
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected button text is #222222 and the other is #999999.
		assertEquals(Color.parseColor("#222222"), right.getCurrentTextColor());
		ListView done = loaded(main, OrderManagerFinishFragment.class);
		// User 1 has one finished grab, order 6, not yet settled.
		assertEquals(List.of("6"), ids(done));
		assertEquals("未结算", ((TextView) row(done, 0).findViewById(R.id.item_order_status)).getText().toString());
		pager.setCurrentItem(0);
		assertEquals(Color.parseColor("#222222"), left.getCurrentTextColor());
		assertEquals(Color.parseColor("#999999"), right.getCurrentTextColor());

		// left and entered again, the tab still has its two pages
		FragmentTabHost host = main.findViewById(R.id.main_tab_host);
		// Leaving the tab and returning rebuilds its view; the pager must still have two pages.
		host.setCurrentTab(0);
		host.setCurrentTab(1);
		settle();
		View again = main.getSupportFragmentManager().findFragmentByTag("order_manager").getView();
		assertEquals(2, ((ViewPager) again.findViewById(R.id.order_manager_pager)).getAdapter().getCount());
	}

	@Test
	public void offlineEachTabShowsItsOwnSavedList() throws Exception {
		MainActivity main = managerTab("1", "13800000001");
		List<String> unfinished = ids(loaded(main, OrderManagerUnFinishFragment.class));
		main.findViewById(R.id.order_manager_bton_right).performClick();
		assertEquals(List.of("6"), ids(loaded(main, OrderManagerFinishFragment.class)));
		withoutServer(() -> {
			MainActivity off = managerTab("1", "13800000001");
			// Each tab falls back to its own SPUtils entry, and the two tabs word their network
			// toasts differently.
			waitForToast("请检查您的网络");
			assertEquals(unfinished, ids(loaded(off, OrderManagerUnFinishFragment.class)));
			off.findViewById(R.id.order_manager_bton_right).performClick();
			waitForToast("请检查网络");
			assertEquals(List.of("6"), ids(loaded(off, OrderManagerFinishFragment.class)));
		});
	}

	@Test
	public void failedLoadsLetGoOfTheirSpinnersAndSkipNoPage() throws Exception {
		stopServer();
		// The server is restarted before bidding starts.
		OrderHallTest.startServerAgain();
		bidTen();
		MainActivity main = managerTab("1", "13800000001");
		ListView un = loaded(main, OrderManagerUnFinishFragment.class);
		// nothing saved, and offline a refresh and then a load-more fail
		new SPUtils(main).setData("OrderManagerUnFinishFragment", "");
		withoutServer(() -> {
			pull(un);
			waitForToast("请检查您的网络");
			// Failing offline, the load-more must not advance the page, so the next one below
			// still brings page 2 and 14 rows.
			loadMore(un, 9);
		});
		bidTen();
		loadMore(un, 9);
		waitFor(() -> un.getAdapter().getCount() == 14);
		un.setSelection(0);
		settle();
		pull(un);
		waitFor(() -> un.getAdapter().getCount() == 10);
		// back from another screen page 1 shows again, and the next page is page 2
		loadMore(un, 9);
		waitFor(() -> un.getAdapter().getCount() == 14);
		// Pause and resume reload page 1, giving ten rows, and the next load-more brings page 2
		// again.
		shown.pause().resume();
		waitFor(() -> un.getAdapter().getCount() == 10);
		loadMore(un, 9);
		waitFor(() -> un.getAdapter().getCount() == 14);

		main.findViewById(R.id.order_manager_bton_right).performClick();
		ListView done = loaded(main, OrderManagerFinishFragment.class);
		withoutServer(() -> {
			pull(done);
			waitForToast("请检查网络");
		});
		// A successful refresh replaces the adapter, so a new identity shows that refresh still
		// works after a failed one.
		Object before = done.getAdapter();
		pull(done);
		waitFor(() -> before != done.getAdapter());
	}

	@Test
	public void grabbingCountdownStopsWithItsScreen() {
		MainActivity main = managerTab("3", "13800000003");
		ListView un = loaded(main, OrderManagerUnFinishFragment.class);
		row(un, 0).findViewById(R.id.item_main_order_detail1).performClick();
		ActivityController<ManagerOrderGrabingActivity> c = Robolectric.buildActivity(ManagerOrderGrabingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		TextView t = c.get().findViewById(R.id.order_count_down_time);
		waitFor(() -> t.getText().toString().matches("\\d+:\\d\\d"));
		// the detail arrives a second time
		new GetOrderSuccessPresenter(c.get(), c.get()).getData(bean(un, 0).id);
		settle();
		c.pause().stop().destroy();
		// The text is cleared and the looper runs three seconds; any countdown still ticking would
		// write into it.
		t.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", t.getText().toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps row i and opens the screen it starts, which must be of that type. */
	static <T extends Activity> T open(MainActivity main, ListView l, int i, Class<T> type) {
		row(l, i).findViewById(R.id.item_main_order_detail1).performClick();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	@Test
	public void rowsOpenTheScreenOfTheirGrabState() {
		MainActivity main = managerTab("3", "13800000003");
		ListView un = loaded(main, OrderManagerUnFinishFragment.class);
		// 赵磊's grabs, newest first: 9 bidding, 8 and 5 won, 3 lost
		assertEquals(List.of("9", "8", "5", "3"), ids(un));
		ManagerOrderGrabingActivity grabbing = open(main, un, 0, ManagerOrderGrabingActivity.class);
		waitFor(() -> text(grabbing, R.id.order_count_down_time).matches("\\d+:\\d\\d"));
		assertEquals("张伟", text(grabbing, R.id.get_order_doctor_name));

		ManagerOrderCheckedStateActivity won = open(main, un, 2, ManagerOrderCheckedStateActivity.class);
		// The checked-state detail loads asynchronously, so the test waits for it.
		waitFor(() -> "挂号未审核".equals(text(won, R.id.get_order_bid_order)));
		assertEquals("提交挂号审核", text(won, R.id.get_order_is_bid));
		assertEquals("抢单成功", text(won, R.id.bid_order_time));
		assertEquals("180", text(won, R.id.get_order_input_bid_txt));
		won.findViewById(R.id.get_order_is_bid).performClick();
		Intent post = shadowOf(won).getNextStartedActivity();
		assertEquals(GetOrderPostActivity.class.getName(), post.getComponent().getClassName());
		// The post screen receives the grab id of that row, "5".
		assertEquals("5", post.getStringExtra("grab_id"));

		GetOrderFailureActivity lost = open(main, un, 3, GetOrderFailureActivity.class);
		assertEquals("抢单失败", text(lost, R.id.bid_order_time));
		assertEquals("200", text(lost, R.id.get_order_input_bid_txt));

		// 李明's finished grab, its proof sent: 继续去抢单 leads to the hall
		MainActivity main1 = managerTab("1", "13800000001");
		main1.findViewById(R.id.order_manager_bton_right).performClick();
		ManagerOrderCheckedStateActivity done = open(main1, loaded(main1, OrderManagerFinishFragment.class), 0,
				ManagerOrderCheckedStateActivity.class);
		waitFor(() -> "未结算".equals(text(done, R.id.bid_order_time)));
		assertEquals("订单已完成", text(done, R.id.get_order_bid_order));
		assertEquals("继续去抢单", text(done, R.id.get_order_is_bid));
		done.findViewById(R.id.get_order_is_bid).performClick();
		assertEquals(GetOrderHallActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void okHttpListCallDeliversTheParsedGrabs() throws Exception {
		loginAs("1", "13800000001", "1");
		// Copy-on-write lists, because the callbacks may run on other threads.
		List<List<OrderBean>> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		List<String> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
		OrderManagerCustomPresenter p = new OrderManagerCustomPresenter(RuntimeEnvironment.getApplication(), new OrderManagerImp() {
			public void error(String msg) {
				errors.add(msg);
			}

			public void getList(List<OrderBean> list) {
				got.add(list);
			}

			public void updateList(List<OrderBean> list) {
			}
		});
		// With status 2 the call delivers exactly one grab, order 6.
		p.getData(2, List.of("status"), List.of("2"));
		waitFor(() -> !got.isEmpty());
		OrderBean ob = got.get(0).get(0);
		assertEquals(1, got.get(0).size());
		assertEquals("6", ob.id);
		assertEquals("林涛", ob.family_name);
		assertEquals("2", ob.status);
		withoutServer(() -> {
			// The same call made with the server down must end in error.
			p.getData(2, List.of("status"), List.of("2"));
			waitFor(() -> !errors.isEmpty());
		});
	}
}
