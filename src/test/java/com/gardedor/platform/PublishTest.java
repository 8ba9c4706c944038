/*
 * Drives resource publishing under Robolectric. MeOrderPostActivity is filled through its picker
 * screens, the summary screen SrcDetailActivity1 sends it, and the 我的加号 list is checked
 * afterwards. pick runs a real picker activity and feeds its recorded result back to the form,
 * while give skips the picker and builds the result intent itself. tapDay turns a day number into
 * a touch on the drawn calendar grid, and tapList waits for a list's adapter before clicking a
 * row. The tests reuse ResourceTest's helpers to open the tab and read its rows, and they depend
 * on the form checking its fields in a fixed order.
 */
package com.gardedor.platform;

import static com.gardedor.platform.ResourceTest.day;
import static com.gardedor.platform.ResourceTest.next;
import static com.gardedor.platform.ResourceTest.rows;
import static com.gardedor.platform.ResourceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.gardedor.platform.customview.CalendarView;
import com.gardedor.platform.view.activity.CalendarActivity;
import com.gardedor.platform.view.activity.DepartmentListActivity;
import com.gardedor.platform.view.activity.DoctorListActivity;
import com.gardedor.platform.view.activity.HospitalListActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.MeOrderPostActivity;
import com.gardedor.platform.view.activity.SrcDetailActivity1;
import com.gardedor.platform.view.activity.SrcDetailActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.function.Consumer;

/** Publishing a resource from the 我的加号 tab through the form, its pickers and the summary screen. */
public class PublishTest extends AppTest {

	/** Taps the form's field, lets act work the picker it opens, and hands the picker's result back. */
	static <T extends Activity> void pick(Activity form, int field, Class<T> type, Consumer<T> act) {
		form.findViewById(field).performClick();
		// Consumes the intent the click started, so later calls see only newer ones.
		Intent in = shadowOf(form).getNextStartedActivity();
		// Checks that the field opened the expected picker, then builds that picker from the same
		// intent so it gets the form's extras.
		assertEquals(type.getName(), in.getComponent().getClassName());
		T p = Robolectric.buildActivity(type, in).setup().get();
		act.accept(p);
		// act must end by finishing the picker, because only then are its recorded result code and
		// intent final.
		assertTrue(p.isFinishing());
		// Handing back the original intent lets receiveResult match it to the form's pending
		// request.
		shadowOf(form).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** Taps the form's field and answers for the picker it opens with that result. */
	static void give(Activity form, int field, int code, String k1, String v1, String k2, String v2) {
		form.findViewById(field).performClick();
		// code becomes the result code. The test below uses 256, 257, 258 and 260 for hospital,
		// department, doctor and time, and the calendar itself returns 260.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, new Intent().putExtra(k1, v1).putExtra(k2, v2));
	}

	/** Taps that day of the month the calendar shows. */
	static void tapDay(CalendarView cv, int day) {
		// getYearAndmonth yields yyyy-MM, so appending -01 gives the month's first day. getValue()
		// runs 1 (Monday) to 7 (Sunday), and % 7 puts Sunday in column 0. Example: a month
		// starting on Wednesday (3) with day 15 gives cell 3 + 14 = 17, which is row 2, column 3.
		int cell = LocalDate.parse(cv.getYearAndmonth() + "-01").getDayOfWeek().getValue() % 7 + day - 1;
		// Aims at the cell's centre. The view is split into 7 equal rows, and the extra row offset
		// skips one row above the dates. For cell 17: x = 3.5·width/7 and y = 3.5·height/7.
		float x = (cell % 7 + 0.5f) * cv.getWidth() / 7, y = (cell / 7 + 1.5f) * cv.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the same time and point, so the view reads them as one tap.
		cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void tapList(Activity a, int list, int row) {
		ListView lv = a.findViewById(list);
		// Lists are filled from the server asynchronously, so clicking before an adapter is set
		// would find no row.
		waitFor(() -> lv.getAdapter() != null);
		// The row index is passed as both position and id, with no view.
		lv.performItemClick(null, row, row);
	}

	/**
	 * The summary fields in the order texts joins them, matching the |-separated strings expected
	 * below.
	 */
	static final int[] SUMMARY = { R.id.src_type_name, R.id.src_num, R.id.src_hospital, R.id.src_department, R.id.src_doctor,
			R.id.src_time, R.id.src_price };

	@Test
	public void publishFromTheTab() {
		loginAs("1", "13800000001", "1");
		ActivityController<MainActivity> c = ResourceTest.openTab();
		ListView lv = ResourceTest.list(c);
		waitFor(() -> lv.getChildCount() > 0);
		ResourceTest.tab(c).findViewById(R.id.title_bar_right).performClick();
		MeOrderPostActivity post = next(c.get(), MeOrderPostActivity.class);

		// This type is the one that allows a doctor; without it the doctor field only gives a
		// toast, as the next test shows.
		post.findViewById(R.id.post_me_order_src_appoint).performClick();
		pick(post, R.id.post_me_order_hospital_layout, HospitalListActivity.class, h -> tapList(h, R.id.hospital_listview, 0));
		pick(post, R.id.post_me_order_department_layout, DepartmentListActivity.class, d -> {
			tapList(d, R.id.parent_department_listview, 2);
			tapList(d, R.id.child_department_listview, 0);
		});
		pick(post, R.id.post_me_order_doctor_layout, DoctorListActivity.class, d -> tapList(d, R.id.doctor_listview, 0));
		// The 15th of next month is always after today, and calendarRight moves the calendar from
		// the current month to that one.
		String date = LocalDate.now().plusMonths(1).withDayOfMonth(15).toString();
		pick(post, R.id.post_me_order_time_layout, CalendarActivity.class, k -> {
			k.findViewById(R.id.calendarRight).performClick();
			tapDay(k.findViewById(R.id.calendar), 15);
			k.findViewById(R.id.afternoon).performClick();
			k.findViewById(R.id.title_bar_right).performClick();
		});
		// One plus from the starting count of 1 gives the 2 shown in the summary.
		post.findViewById(R.id.post_me_order_num_plus).performClick();
		((EditText) post.findViewById(R.id.post_me_order_bid)).setText("120");
		post.findViewById(R.id.post_me_order_checkbox).performClick();
		post.findViewById(R.id.post_me_order_submit).performClick();

		SrcDetailActivity1 sum = next(post, SrcDetailActivity1.class);
		assertEquals("指定知名专家号|数量：2个|医院：安和医院|科室：骨科|医生：王强|时间：" + date + " 下午|报价：120 元",
				texts(sum.getWindow().getDecorView(), SUMMARY));
		// This button on the summary sends the publish request, and success finishes both the
		// summary and the form.
		sum.findViewById(R.id.src_delete).performClick();
		waitForToast("发布成功");
		assertTrue(sum.isFinishing() && post.isFinishing());
		// Pause then resume brings the tab back to the front, and the new resource must then head
		// the list.
		c.pause().resume();
		waitFor(() -> rows(lv).startsWith("类型：指定专家号|安和医院|医生：王强|时间：" + date + " 下午|120 元\n"));
	}

	@Test
	public void formAsksForEachMissingFieldInItsOrder() {
		loginAs("1", "13800000001", "1");
		MeOrderPostActivity post = Robolectric.buildActivity(MeOrderPostActivity.class).setup().get();
		// a doctor needs type 4, then a hospital and a department; a department needs a hospital
		post.findViewById(R.id.post_me_order_doctor_layout).performClick();
		assertEquals("请先选择号源类型为指定知名专家号", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.post_me_order_src_appoint).performClick();
		post.findViewById(R.id.post_me_order_doctor_layout).performClick();
		assertEquals("请先选择医院或者科室", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.post_me_order_department_layout).performClick();
		assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());
		// None of the three refused clicks may open a picker.
		assertNull(shadowOf(post).getNextStartedActivity());
		// the count never drops below 1
		TextView num = post.findViewById(R.id.post_me_order_num_num);
		View plus = post.findViewById(R.id.post_me_order_num_plus), sub = post.findViewById(R.id.post_me_order_num_sub);
		StringBuilder counts = new StringBuilder();
		// sub at 1 stays at 1, then 2, 3, 2, 1, and 1 again, which builds the string 123211.
		for (View v : new View[] { sub, plus, plus, sub, sub, sub }) {
			v.performClick();
			counts.append(num.getText());
		}
		assertEquals("123211", counts.toString());

		// each missing field answers with its own toast, in the code's order
		String[] toasts = { "请选择医院", "请选择科室", "请选择时间", "请填写价格", "请确认协议", "请选择医生" };
		// fills[i] supplies exactly what toasts[i] asks for, so each pass clears one complaint and
		// shows the next; the doctor is asked for last, after the agreement.
		Runnable[] fills = {
				() -> give(post, R.id.post_me_order_hospital_layout, 256, HospitalListActivity.HOSPITAL_NAME, "安和医院",
						HospitalListActivity.HOSPITAL_ID, "1"),
				() -> give(post, R.id.post_me_order_department_layout, 257, DepartmentListActivity.DEPARTMENT_NAME, "心内科",
						DepartmentListActivity.DEPARTMENT_ID, "102"),
				() -> give(post, R.id.post_me_order_time_layout, 260, CalendarActivity.DATE_DATE, day(3), CalendarActivity.DATE_NOON, "上午"),
				() -> ((EditText) post.findViewById(R.id.post_me_order_bid)).setText("0"),
				() -> post.findViewById(R.id.post_me_order_checkbox).performClick(),
				() -> give(post, R.id.post_me_order_doctor_layout, 258, DoctorListActivity.DOCTOR_NAME, "张伟", DoctorListActivity.DOCTOR_ID, "1") };
		for (int i = 0; i < toasts.length; i++) {
			post.findViewById(R.id.post_me_order_submit).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(post).getNextStartedActivity());
			fills[i].run();
		}
		// With all six filled in, the form opens the summary.
		post.findViewById(R.id.post_me_order_submit).performClick();
		assertEquals("医生：张伟", texts(next(post, SrcDetailActivity1.class).getWindow().getDecorView(), R.id.src_doctor));

		// another type drops the doctor; the server refuses a price of 0 and both screens stay
		post.findViewById(R.id.post_me_order_src_expert).performClick();
		post.findViewById(R.id.post_me_order_submit).performClick();
		SrcDetailActivity1 sum = next(post, SrcDetailActivity1.class);
		// The count is 1 because of the earlier sub clicks, and 上午 comes from the time fill.
		assertEquals("专家号|数量：1个|医院：安和医院|科室：心内科|医生：未指定|时间：" + day(3) + " 上午|报价：0 元",
				texts(sum.getWindow().getDecorView(), SUMMARY));
		sum.findViewById(R.id.src_delete).performClick();
		waitForToast("请输入报价");
		// A refused publish leaves both screens open and dismisses the progress dialog.
		assertFalse(sum.isFinishing() || post.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

		// a new hospital clears the department
		fills[0].run();
		post.findViewById(R.id.post_me_order_submit).performClick();
		assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editFailingOfflineDropsTheSpinnerAndItsRetryStillEdits() throws IOException {
		loginAs("3", "13800000003", "1");
		ActivityController<MainActivity> c = ResourceTest.openTab();
		ListView lv = ResourceTest.list(c);
		// uid 3 has exactly one resource, so the edit is checked against that single row.
		waitFor(() -> lv.getChildCount() == 1);
		OrderBean ob = (OrderBean) lv.getAdapter().getItem(0);
		// The OrderBean under SRC_DETAIL prefills the form, which is why setting only the price
		// and the agreement is enough to reach the summary.
		Intent in = new Intent(c.get(), MeOrderPostActivity.class).putExtra(SrcDetailActivity2.SRC_DETAIL, ob);
		MeOrderPostActivity post = Robolectric.buildActivity(MeOrderPostActivity.class, in).setup().get();
		((EditText) post.findViewById(R.id.post_me_order_bid)).setText("650");
		post.findViewById(R.id.post_me_order_checkbox).performClick();
		post.findViewById(R.id.post_me_order_submit).performClick();
		SrcDetailActivity1 sum = next(post, SrcDetailActivity1.class);
		withoutServer(() -> {
			sum.findViewById(R.id.src_delete).performClick();
			waitForToast("请检查网络");
			// Offline, the failed request must still dismiss the progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		// Retrying from the same summary still edits rather than adds, so the list keeps one row.
		sum.findViewById(R.id.src_delete).performClick();
		waitForToast("发布成功");
		c.pause().resume();
		waitFor(() -> rows(lv).contains("650 元"));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void calendarTakesOnlyDaysAfterToday() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra(CalendarActivity.DATE_TAG, "1");
		CalendarActivity k = Robolectric.buildActivity(CalendarActivity.class, in).setup().get();
		TextView month = k.findViewById(R.id.calendarCenter);
		CalendarView cv = k.findViewById(R.id.calendar);
		View ok = k.findViewById(R.id.title_bar_right);
		LocalDate today = LocalDate.now();
		// The header shows the year and a zero-padded month.
		assertEquals(String.format("%d年%02d月", today.getYear(), today.getMonthValue()), month.getText().toString());
		ok.performClick();
		// OK with no day selected is refused.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

		// Today itself is refused, so only days strictly after today pass.
		tapDay(cv, today.getDayOfMonth());
		ok.performClick();
		assertEquals("请选择今天以后的日期", ShadowToast.getTextOfLatestToast());
		k.findViewById(R.id.calendarLeft).performClick();
		LocalDate before = today.minusMonths(1);
		assertEquals(String.format("%d年%02d月", before.getYear(), before.getMonthValue()), month.getText().toString());
		// Reset so the same toast text is shown to be raised again.
		ShadowToast.reset();
		// Day 28 exists in every month, so the tap always lands on a real date of the earlier
		// month.
		tapDay(cv, 28);
		ok.performClick();
		assertEquals("请选择今天以后的日期", ShadowToast.getTextOfLatestToast());
		assertFalse(k.isFinishing());

		// Two steps right from the earlier month reach next month, whose 1st is after today.
		k.findViewById(R.id.calendarRight).performClick();
		k.findViewById(R.id.calendarRight).performClick();
		tapDay(cv, 1);
		ok.performClick();
		assertTrue(k.isFinishing());
		assertEquals(260, shadowOf(k).getResultCode());
		Intent r = shadowOf(k).getResultIntent();
		// Without a tap on afternoon, the half-day comes back as the morning value.
		assertEquals(today.plusMonths(1).withDayOfMonth(1) + " 上午",
				r.getStringExtra(CalendarActivity.DATE_DATE) + " " + r.getStringExtra(CalendarActivity.DATE_NOON));
	}
}
