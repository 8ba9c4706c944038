package com.gardedor.platform;

import static com.gardedor.platform.ResourceTest.list;
import static com.gardedor.platform.ResourceTest.openTab;
import static com.gardedor.platform.ResourceTest.pull;
import static com.gardedor.platform.ResourceTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gardedor.platform.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/** The 我的加号 list of uid 1: refresh, load more, and the saved list while the server is unreachable. */
public class ResourceListTest extends AppTest {

	/** Another resource of uid 1 at that price, published straight to the server. */
	static void publish(int price) throws IOException {
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:8090/newapp/index/publish/?uid=1").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(("hospital_id=1&department_id=102&day_time=1&price=" + price + "&appointment_time="
				+ (System.currentTimeMillis() / 1000 + 86400)).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, h.getResponseCode());
		h.disconnect();
	}

	/** Scrolls the list down to its last row. */
	static void toEnd(ListView lv) {
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
	}

	@Test
	public void refreshShowsNewResourcesLoadMoreAddsPageTwo() throws IOException {
		loginAs("1", "13800000001", "1");
		ActivityController<MainActivity> c = openTab();
		ListView lv = list(c);
		waitFor(() -> lv.getChildCount() > 0);
		// the tab asks twice as it opens (initView and onResume): let both answers arrive first
		settle();
		int before = lv.getAdapter().getCount();
		for (int i = 0; i < 10; i++) {
			publish(10 + i);
		}
		pull(lv);
		waitFor(() -> rows(lv).startsWith("类型：普通号|安和医院|医生：未指定|时间："));
		assertEquals(10, lv.getAdapter().getCount());
		assertTrue(rows(lv), rows(lv).split("\n")[0].endsWith("19 元"));

		// scrolled to the last row: page 2 of 10 joins the list
		toEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 10 + before);
		assertTrue(rows(lv), rows(lv).endsWith("300 元"));
		toEnd(lv);
		waitForToast("没有更多数据了");
		assertEquals(10 + before, lv.getAdapter().getCount());
		// a pull from the top still refreshes after a load more
		publish(77);
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		pull(lv);
		waitFor(() -> rows(lv).split("\n")[0].endsWith("77 元"));
	}

	@Test
	public void loadMoreAfterComingBackAddsPageTwoAgain() throws IOException {
		loginAs("1", "13800000001", "1");
		for (int i = 0; i < 25; i++) {
			publish(100 + i);
		}
		ActivityController<MainActivity> c = openTab();
		ListView lv = list(c);
		waitFor(() -> lv.getChildCount() > 0);
		settle();
		toEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		String twoPages = rows(lv);
		// back from a resource's detail: page 1 again, and load more brings page 2 once more
		c.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 10);
		toEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		assertEquals(twoPages, rows(lv));
	}

	@Test
	public void unreachableShowsTheSavedListAndRefreshWorksAgainAfter() throws IOException {
		loginAs("1", "13800000001", "1");
		ActivityController<MainActivity> c = openTab();
		waitFor(() -> list(c).getChildCount() > 0);
		String saved = rows(list(c));
		stopServer();
		ListView lv;
		try {
			ActivityController<MainActivity> off = openTab();
			lv = list(off);
			// the home tab behind it says so too, in its own words
			waitFor(() -> ShadowToast.showedToast("请检查您的网络"));
			assertEquals(saved, rows(lv));
			// a refresh while unreachable fails the same way
			ShadowToast.reset();
			pull(lv);
			waitForToast("请检查您的网络");
		} finally {
			server = BackendServer.start(8090);
		}
		publish(77);
		pull(lv);
		waitFor(() -> rows(lv).split("\n")[0].endsWith("77 元"));
	}
}
