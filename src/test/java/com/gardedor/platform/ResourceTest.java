/*
 * Exercises the 我的加号 tab of MainActivity and the resource screens it leads to. openTab builds the
 * launcher and switches to that tab, tab and list reach the fragment tagged me_resource and its
 * list, and rows flattens every adapter row into text so a whole list is checked in one
 * comparison. Each test logs in, waits for the list to fill, clicks a row or the title bar button,
 * and passes the started intent to next, so list, detail, form and summary run as one chain.
 * Expected times are built by day from today's date.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardedor.platform.bean.OrderBean;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.MeOrderPostActivity;
import com.gardedor.platform.view.activity.SrcDetailActivity1;
import com.gardedor.platform.view.activity.SrcDetailActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The 我的加号 tab and the resource detail (seed: uid 1 has resources 1 and 2, uid 3 has 3, uid 2 none). */
public class ResourceTest extends AppTest {

	/** The launcher, switched to the 我的加号 tab. */
	static ActivityController<MainActivity> openTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((android.support.v4.app.FragmentTabHost) c.get().findViewById(R.id.main_tab_host)).setCurrentTab(2);
		// Runs the tab switch's fragment transaction at once, so tab() can find the fragment
		// tagged me_resource; without it findFragmentByTag could still return null here.
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	static View tab(ActivityController<MainActivity> c) {
		// Works only after openTab's transactions have run; getView stays null until the
		// fragment's view exists.
		return c.get().getSupportFragmentManager().findFragmentByTag("me_resource").getView();
	}

	static ListView list(ActivityController<MainActivity> c) {
		return tab(c).findViewById(R.id.me_order_listview);
	}

	/** The rows as shown: type|hospital|doctor|time|price, one line each. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// The adapter null check in the loop condition turns an unset adapter into an empty string
		// rather than a NullPointerException. Each row view is built fresh from the adapter with
		// no convert view, so rows off screen are included too.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Rows are joined by newlines and fields by "|", so two rows read
			// "a|b|c|d|e\nf|g|h|i|j".
			sb.append(i > 0 ? "\n" : "").append(texts(lv.getAdapter().getView(i, null, lv), R.id.my_order_type, R.id.order_hospital,
					R.id.order_doctor, R.id.order_time, R.id.order_fee));
		}
		return sb.toString();
	}

	static String texts(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Each id must name a TextView in v. The separator depends on the text built so far,
			// so an empty first field is dropped: texts "" and "x" give "x", not "|x".
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	static String day(int days) {
		// LocalDate.toString gives year-month-day, the form the rows show before 上午 or 下午.
		return LocalDate.now().plusDays(days).toString();
	}

	/** Builds the activity that from started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next recorded intent off from's queue, so each started activity is consumed
		// once; if nothing was started, in is null and the next line throws.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		// Builds with the same intent so its extras reach the new screen, and setup runs it to
		// resumed.
		return Robolectric.buildActivity(type, in).setup().get();
	}

	/** A pull down from the list's top. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void tabListsResourcesRowOpensDetailButtonOpensForm() {
		loginAs("1", "13800000001", "1");
		ActivityController<MainActivity> c = openTab();
		ListView lv = list(c);
		// uid 1 owns two resources, so the rows are read only once both are laid out.
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("类型：普通号|北城人民医院|医生：未指定|时间：" + day(5) + " 下午|80 元\n"
				+ "类型：专家号|安和医院|医生：张伟|时间：" + day(3) + " 上午|300 元", rows(lv));
		// order_down on the second row opens the detail of that row's resource, 安和医院.
		lv.getChildAt(1).findViewById(R.id.order_down).performClick();
		assertEquals("医院：安和医院", texts(next(c.get(), SrcDetailActivity2.class).getWindow().getDecorView(), R.id.src_hospital));
		// When logged in, the tab's title bar button opens the post form.
		tab(c).findViewById(R.id.title_bar_right).performClick();
		next(c.get(), MeOrderPostActivity.class);
	}

	@Test
	public void tabWithoutLoginOpensLoginWithoutResourcesShowsEmpty() {
		ActivityController<MainActivity> c = openTab();
		// With no login, opening the tab starts LoginActivity at once; consuming that intent here
		// lets next at 107 see the one from the button click.
		assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		tab(c).findViewById(R.id.title_bar_right).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(c.get(), LoginActivity.class);

		// back from a good login: the tab shows the user's (no) resources and 发布加号 opens the form
		settle();
		loginAs("2", "13800000002", "0");
		// Pausing and resuming makes the tab reload for the uid now saved; uid 2 has no resources,
		// so the empty view shows and the list is hidden.
		c.pause().resume();
		waitForToast("您还没有发布资源");
		assertEquals(View.VISIBLE, tab(c).findViewById(R.id.me_order_empty).getVisibility());
		assertEquals(View.GONE, list(c).getVisibility());
		tab(c).findViewById(R.id.title_bar_right).performClick();
		next(c.get(), MeOrderPostActivity.class);
	}

	@Test
	public void detailEditsThenDeletesTheResource() {
		loginAs("3", "13800000003", "1");
		ActivityController<MainActivity> c = openTab();
		ListView lv = list(c);
		waitFor(() -> lv.getChildCount() == 1);
		// uid 3 has one resource; order_up on its row opens the detail screen.
		lv.getChildAt(0).findViewById(R.id.order_up).performClick();
		SrcDetailActivity2 d = next(c.get(), SrcDetailActivity2.class);
		assertEquals("指定知名专家号|数量：1个|医院：长宁中心医院|科室：神经外科|医生：孙丽|时间：" + day(4) + " 上午|报价：500 元",
				texts(d.getWindow().getDecorView(), R.id.src_type_name, R.id.src_num, R.id.src_hospital, R.id.src_department,
						R.id.src_doctor, R.id.src_time, R.id.src_price));

		// edit: the form comes filled from it; a new price and count go out as an edit of it
		d.findViewById(R.id.src_edit).performClick();
		// The detail finishes as soon as edit is clicked, before the form is built.
		assertTrue(d.isFinishing());
		MeOrderPostActivity post = next(d, MeOrderPostActivity.class);
		assertEquals("长宁中心医院|神经外科|孙丽|" + day(4) + " 上午|1|500", texts(post.getWindow().getDecorView(),
				R.id.post_me_order_hospital_name, R.id.post_me_order_department_name, R.id.post_me_order_doctor_name,
				R.id.post_me_order_time_end, R.id.post_me_order_num_num, R.id.post_me_order_bid));
		((EditText) post.findViewById(R.id.post_me_order_bid)).setText("650");
		// plus raises the count from 1 to 2, checked later as ob.num. The checkbox and submit then
		// open the summary screen.
		post.findViewById(R.id.post_me_order_num_plus).performClick();
		post.findViewById(R.id.post_me_order_checkbox).performClick();
		post.findViewById(R.id.post_me_order_submit).performClick();
		SrcDetailActivity1 sum = next(post, SrcDetailActivity1.class);
		// On the summary, src_delete is the button that sends the post: the toast is 发布成功 and both
		// the form and the summary finish.
		sum.findViewById(R.id.src_delete).performClick();
		waitForToast("发布成功");
		assertTrue(post.isFinishing() && sum.isFinishing());
		c.pause().resume();
		// The reload runs after the resume, so wait until the new price shows.
		waitFor(() -> rows(lv).endsWith("650 元"));
		assertEquals("类型：指定专家号|长宁中心医院|医生：孙丽|时间：" + day(4) + " 上午|650 元", rows(lv));
		OrderBean ob = (OrderBean) lv.getAdapter().getItem(0);
		// The id is still 3, so the post changed resource 3 rather than adding one; num is 2 from
		// the plus click.
		assertEquals("3 2", ob.id + " " + ob.num);

		// delete: 删除成功, and the tab has nothing left
		waitFor(() -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.order_up).performClick();
		SrcDetailActivity2 d2 = next(c.get(), SrcDetailActivity2.class);
		d2.findViewById(R.id.src_delete).performClick();
		waitForToast("删除成功");
		assertTrue(d2.isFinishing());
		// After the delete, the reload finds nothing: the toast appears and the list is hidden.
		c.pause().resume();
		waitForToast("您还没有发布资源");
		assertEquals(View.GONE, lv.getVisibility());
	}
}
