package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardedor.platform.bean.HospitalBean;
import com.gardedor.platform.utils.SideBar;
import com.gardedor.platform.view.activity.DepartmentListActivity;
import com.gardedor.platform.view.activity.HospitalListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The pickers of the publish screen: hospitals A–Z with the side bar, departments by parent. */
public class HospitalListTest extends AppTest {

	/** The rows as shown: each row's visible texts joined by ':', rows split by ' '. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			TextView letter = r.findViewById(R.id.item_sort_letter), name = r.findViewById(R.id.item_sort_name);
			if (name == null) {
				name = r.findViewById(R.id.department_name);
			}
			sb.append(i > 0 ? " " : "").append(letter != null && letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
					.append(name.getText());
		}
		return sb.toString();
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0));
	}

	@Test
	public void hospitalsSortedSideBarJumpsAndOfflineCache() throws Exception {
		loginAs("1", "13800000001", "1");
		HospitalListActivity a = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.hospital_listview);
		waitFor(() -> lv.getAdapter() != null);
		String shown = rows(lv);
		assertTrue(shown, shown.startsWith("A:安和医院 B:北城人民医院 博爱医院 ") && shown.endsWith(" 中和医院"));
		assertEquals(6, lv.getAdapter().getCount());
		// one letter above the first row of each letter, the letters in A–Z order
		String letters = shown.replaceAll("[^A-Z#]", ""), az = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		for (int i = 1; i < letters.length(); i++) {
			assertTrue(shown, az.indexOf(letters.charAt(i - 1)) < az.indexOf(letters.charAt(i)));
		}

		// the side bar: A–Z and # over its height; touching D shows D and selects 东华医院
		SideBar bar = a.findViewById(R.id.hospital_sidrbar);
		TextView dialog = a.findViewById(R.id.hospital_dialog);
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3.5f / 27);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals("东华医院", ((HospitalBean) lv.getAdapter().getItem(lv.getSelectedItemPosition())).getName());
		// E has no hospital: the list stays on 东华医院
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 4.5f / 27);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("E", dialog.getText().toString());
		assertEquals("东华医院", ((HospitalBean) lv.getAdapter().getItem(lv.getSelectedItemPosition())).getName());
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 4.5f / 27);
		assertEquals(View.INVISIBLE, dialog.getVisibility());

		// offline: the list cached by the last answer
		withoutServer(() -> {
			HospitalListActivity off = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
			waitForToast("请检查网络");
			assertEquals(shown, rows(off.findViewById(R.id.hospital_listview)));
		});
	}

	/** Hospital 1: 内科 (心内科, 消化内科), 急诊科 (none), 外科 (骨科, 普外科). */
	@Test
	public void departmentChildrenFollowTheirParent() {
		loginAs("1", "13800000001", "1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DepartmentListActivity.class).putExtra("hospital_id", "1");
		DepartmentListActivity a = Robolectric.buildActivity(DepartmentListActivity.class, in).setup().get();
		ListView parents = a.findViewById(R.id.parent_department_listview);
		ListView children = a.findViewById(R.id.child_department_listview);
		waitFor(() -> parents.getAdapter() != null);
		assertEquals("内科 急诊科 外科", rows(parents));
		assertEquals("心内科 消化内科", rows(children));
		parents.performItemClick(null, 1, 1);
		assertEquals("", rows(children));
		parents.performItemClick(null, 2, 2);
		assertEquals("骨科 普外科", rows(children));
	}
}
