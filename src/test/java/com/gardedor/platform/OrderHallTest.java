/*
 * Tests the order hall list and the bid form it opens. openHall logs in, taps the add button on
 * the main tab and builds GetOrderHallActivity from the intent that tap started. button binds one
 * row through the adapter, so ids can read each row's OrderBean tag, and a null tag marks an order
 * the user has already bid on. bidForm taps a row's button to reach GetOrderDetailActivity, and
 * bid fills in the price and confirms the dialog. Tests cover paging, refresh, the saved list
 * while the server is stopped, bid outcomes, what stays out of the query and the log, and the
 * qualification dialog.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.presenter.GetOrderDetailPresenter;
import com.gardedor.platform.view.activity.GetOrderCheckedActivity;
import com.gardedor.platform.view.activity.GetOrderDetailActivity;
import com.gardedor.platform.view.activity.GetOrderHallActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.WebViewActivity;
import com.gardedor.platform.view.activity.WebViewFromAndroid2JSActivity;
import com.gardedor.platform.view.viewholder.BaseViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The order hall (GetOrderHallActivity) and the bid form (GetOrderDetailActivity). */
public class OrderHallTest extends AppTest {

	/** Runs the main looper for a while, so that late answers (each screen asks twice) land. */
	static RecyclerView rows(GetOrderHallActivity hall) {
		// Looked up on every call, so a rebuilt view is always the one read.
		return hall.findViewById(R.id.get_order_hall_recyclerview);
	}

	/** The hall's row at that position, as its adapter builds and binds it. */
	@SuppressWarnings("unchecked")
	static TextView button(GetOrderHallActivity hall, int i) {
		RecyclerView.Adapter<BaseViewHolder> a = rows(hall).getAdapter();
		// A fresh holder of view type 0, bound to position i, lets the row's text and tag be read
		// without the RecyclerView laying out that row.
		BaseViewHolder h = a.createViewHolder(rows(hall), 0);
		a.bindViewHolder(h, i);
		return h.itemView.findViewById(R.id.item_main_get_order);
	}

	/** The order of each row ("-" for a row without 我要抢单). */
	static List<String> ids(GetOrderHallActivity hall) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(hall).getAdapter().getItemCount(); i++) {
			Object o = button(hall, i).getTag();
			// A row with no tag has no bid action and becomes "-", as order 2 does for user 1 on
			// the first page.
			l.add(o == null ? "-" : ((OrderBean) o).id);
		}
		return l;
	}

	static GetOrderHallActivity openHall(String uid, String phone, String flag) {
		loginAs(uid, phone, flag);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.main_tab_host)).setCurrentTab(0);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main") != null);
		main.getSupportFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.main_register_add).performClick();
		// The intent from the add button is reused, so the hall is built with the same extras.
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(GetOrderHallActivity.class.getName(), in.getComponent().getClassName());
		GetOrderHallActivity hall = Robolectric.buildActivity(GetOrderHallActivity.class, in).setup().get();
		waitFor(() -> rows(hall).getAdapter() != null);
		// Lets the hall's second load land, so the rows are stable before any assertion.
		settle();
		return hall;
	}

	/** Scrolls the hall to its last row and waits for the page that loads. */
	static void scrollToEnd(GetOrderHallActivity hall) {
		// Showing the last position is what triggers the request for the next page.
		rows(hall).scrollToPosition(rows(hall).getAdapter().getItemCount() - 1);
		settle();
	}

	@Test
	public void hallPagesRefreshesAndFallsBackToItsSavedList() {
		GetOrderHallActivity hall = openHall("1", "13800000001", "1");
		// the first page: the ten open orders ending first; 李明 has bid on order 2 already
		List<String> first = List.of("1", "-", "3", "4", "5", "6", "7", "13", "14", "15");
		assertEquals(first, ids(hall));
		assertEquals("我要抢单", button(hall, 0).getText().toString());
		assertEquals("已抢单", button(hall, 1).getText().toString());
		// A row the user has already bid on shows 已抢单 and cannot be tapped.
		assertFalse(button(hall, 1).isClickable());
		// the last row loads page 2 (page_size 10) and appends it; an empty page 3 ends the list
		scrollToEnd(hall);
		// Page 2 holds one order, so after the first ten the row at index 10 is "16" and the count
		// is 11.
		assertEquals("16", ids(hall).get(10));
		scrollToEnd(hall);
		// The empty page 3 brings the no-more toast and closes the loading dialog, and the list
		// keeps its 11 rows.
		assertEquals("没有更多订单了", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(11, rows(hall).getAdapter().getItemCount());
		// pull to refresh reloads page 1, and paging starts over from page 2
		hall.onRefresh();
		settle();
		assertEquals(first, ids(hall));
		scrollToEnd(hall);
		assertEquals(11, rows(hall).getAdapter().getItemCount());

		hall.findViewById(R.id.title_bar_right).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());

		// unreachable: the list saved from the last page-1 load, and the network notice
		GetOrderHallActivity off;
		// The finally block restarts the server even if an assertion fails, because the scroll
		// below and later tests need it.
		stopServer();
		try {
			off = Robolectric.buildActivity(GetOrderHallActivity.class).setup().get();
			// The hall uses its own wording for the network notice, which differs from the other
			// screens.
			waitForToast("请检查您的网络");
			waitFor(() -> rows(off).getAdapter() != null);
			assertEquals(first, ids(off));
		} finally {
			startServerAgain();
		}
		// back online, the next page is appended to the saved list
		rows(off).scrollToPosition(9);
		waitFor(() -> rows(off).getAdapter().getItemCount() == 11);
		assertEquals("16", ids(off).get(10));
	}

	/** Pulls the hall down and waits until the spinner and the dialog are gone. */
	static void pull(GetOrderHallActivity hall) {
		SwipeRefreshLayout swipe = hall.findViewById(R.id.get_order_hall_swip);
		// setRefreshing(true) stands in for the pull gesture, and the wait proves that each
		// failing load turns off both the spinner and the dialog.
		swipe.setRefreshing(true);
		hall.onRefresh();
		waitFor(() -> !swipe.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void hallWithoutOrdersOrServerStopsSpinning() throws Exception {
		withoutServer(() -> {
			GetOrderHallActivity hall = Robolectric.buildActivity(GetOrderHallActivity.class).setup().get();
			waitForToast("请检查您的网络");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			pull(hall);
		});
		// An empty data array brings the no-orders toast. The request list is collected but not
		// checked here.
		withReply("{\"ret\":\"0\",\"data\":[]}", new ArrayList<>(), () -> {
			GetOrderHallActivity hall = Robolectric.buildActivity(GetOrderHallActivity.class).setup().get();
			waitForToast("没有人下单");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			pull(hall);
		});
	}

	static void startServerAgain() {
		try {
			// Port 8090 is the one OrderManagerTest.get calls. The new instance replaces the
			// shared server field.
			server = BackendServer.start(8090);
		} catch (Exception e) {
			// Wrapped in AssertionError, so callers need not declare a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Opens the bid form from the hall's row of that order. */
	static GetOrderDetailActivity bidForm(GetOrderHallActivity hall, String orderId) {
		for (int i = 0; i < rows(hall).getAdapter().getItemCount(); i++) {
			TextView b = button(hall, i);
			// Rows without a tag are skipped, since their orders cannot be bid on.
			if (b.getTag() != null && orderId.equals(((OrderBean) b.getTag()).id)) {
				b.performClick();
				Intent in = shadowOf(hall).getNextStartedActivity();
				return Robolectric.buildActivity(GetOrderDetailActivity.class, in).setup().get();
			}
		}
		// Reached when the order is missing from the loaded rows or already carries the user's
		// bid.
		throw new AssertionError("no open row for order " + orderId);
	}

	/** Enters a price, taps 出价 and confirms. */
	static void bid(GetOrderDetailActivity form, String price) {
		((EditText) form.findViewById(R.id.get_order_input_bid_txt)).setText(price);
		form.findViewById(R.id.get_order_is_bid).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The message must echo the price exactly: "88" gives "您确定 88 元提供号源抢单？".
		assertEquals("您确定 " + price + " 元提供号源抢单？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bidOpensTheCheckedOrderWithThatPrice() {
		GetOrderDetailActivity form = bidForm(openHall("3", "13800000003", "1"), "3");
		assertEquals("陈静", text(form, R.id.get_order_doctor_name));
		assertEquals("北城人民医院  产科", text(form, R.id.get_order_hospital_name));
		// The visit date must have the yyyy-MM-dd form followed by the morning slot.
		assertTrue(text(form, R.id.get_order_time), text(form, R.id.get_order_time).matches("就诊时间：\\d{4}-\\d\\d-\\d\\d 上午"));
		assertEquals("姓名：郑丽", text(form, R.id.get_order_person_detail_name));
		// the countdown to the end of bidding, about three hours away
		settle();
		// The countdown shows minutes:seconds. About 180 minutes, less the time already gone,
		// leaves 17x or 18x minutes, hence 1[78]\d.
		assertTrue(text(form, R.id.order_count_down_time), text(form, R.id.order_count_down_time).matches("1[78]\\d:\\d\\d"));

		// Kept so that assertSame can prove an empty price opened no new confirm dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.get_order_is_bid).performClick();
		assertEquals("请填写出价", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		bid(form, "88");
		waitFor(form::isFinishing);
		Intent in = shadowOf(form).getNextStartedActivity();
		assertEquals(GetOrderCheckedActivity.class.getName(), in.getComponent().getClassName());
		GetOrderCheckedActivity checked = Robolectric.buildActivity(GetOrderCheckedActivity.class, in).setup().get();
		// The checked screen shows the price with a space on each side.
		assertEquals(" 88 ", text(checked, R.id.get_order_input_bid_txt));
		assertEquals("已经抢单", text(checked, R.id.bid_order_time));
		assertEquals("陈静", text(checked, R.id.get_order_doctor_name));

		// a second bid on that order: the server's refusal (errcode above 6000) is shown, no dialog
		GetOrderDetailActivity again = Robolectric.buildActivity(GetOrderDetailActivity.class, form.getIntent()).setup().get();
		bid(again, "90");
		waitForToast("您已抢过该订单");
		// Only the qualification dialog is ruled out; the latest dialog may still be the earlier
		// confirm.
		assertFalse("资质验证".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void bidReplyWithoutErrcodeAndThePatientStayOutOfQueryAndLog() throws Exception {
		GetOrderDetailActivity form = bidForm(openHall("3", "13800000003", "1"), "3");
		// A Vector, because requests are recorded from a thread other than the test's.
		List<String> asked = new java.util.Vector<>();
		// A reply with ret 1 and no errcode; the form must stay open after it.
		withReply("{\"ret\":\"1\",\"msg\":\"x\"}", asked, () -> {
			bid(form, "88");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Calls the presenter directly with an identity number among its parameters; asked
			// then holds two requests, the bid and this one.
			new GetOrderDetailPresenter(form, form).getData(List.of("order_id", "identity_card", "mobile"),
					List.of("3", "110101199001011234", "13800000009"));
			waitFor(() -> asked.size() == 2);
		});
		// Neither the recorded requests nor any log message may contain the identity number.
		assertFalse(asked.toString(), asked.toString().contains("110101199001011234"));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110101199001011234")));
		assertFalse(form.isFinishing());
	}

	@Test
	public void userWithoutQualificationIsOfferedTheApplication() throws Exception {
		// User 2 logs in with flag "0", so the bid gets the no-qualification reply.
		GetOrderDetailActivity form = bidForm(openHall("2", "13800000002", "0"), "4");
		bid(form, "50");
		waitForToast("您还没有抢单资质，请先申请");
		AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("资质验证", shadowOf(apply).getTitle().toString());
		// The positive button opens the application page, which must be https.
		apply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent page = shadowOf(form).getNextStartedActivity();
		assertEquals(WebViewFromAndroid2JSActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("web_url").startsWith("https://"));
		assertFalse(form.isFinishing());

		// unreachable: the network notice, and the form stays
		withoutServer(() -> {
			// The form must stay open when the bid request fails.
			bid(form, "60");
			waitForToast("请检查网络");
			assertFalse(form.isFinishing());
		});
	}
}
