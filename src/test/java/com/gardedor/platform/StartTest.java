/*
 * Checks the launcher once the application has preloaded mPicList and personString. MainActivity
 * has four tabs tagged main, order_manager, me_resource and me, and the main tab holds a
 * MainFragment. The loop visits each tab to read its indicator label, then the home tab's texts
 * are printed as a screen dump. Only the shape of the need count is asserted, since its number
 * comes from the server.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.application.GardedorApplication;
import com.gardedor.platform.view.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher comes up with its four tabs and the home tab filled from the server. */
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTabsAndHome() {
		// GardedorApplication preloads the home data as it starts
		waitFor(() -> !GardedorApplication.mPicList.isEmpty() && !GardedorApplication.personString.isEmpty());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// The home fragment is added through the tab host's transaction, so wait until it can be
		// found.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main") != null);
		View home = main.getSupportFragmentManager().findFragmentByTag("main").getView();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);

		String[] tags = { "main", "order_manager", "me_resource", "me" };
		android.support.v4.app.FragmentTabHost host = main.findViewById(R.id.main_tab_host);
		assertEquals("main", host.getCurrentTabTag());
		StringBuilder screen = new StringBuilder("tabs:");
		for (int i = 0; i < tags.length; i++) {
			host.setCurrentTab(i);
			// Selecting by index and checking the tag confirms the tab order.
			assertEquals(tags[i], host.getCurrentTabTag());
			// Robolectric keeps each tab's indicator with its spec
			View indicator = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getIndicatorAsView();
			screen.append(' ').append(((TextView) indicator.findViewById(R.id.tab_indicator_tv)).getText());
		}
		// Returns to the home tab after the loop.
		host.setCurrentTab(0);
		assertEquals("tabs: 需求大厅 订单管理 我的加号 个人中心", screen.toString());
		screen.append('\n');
		for (int id : new int[] { R.id.title_bar_middle, R.id.main_get_order_content, R.id.main_test_content,
				R.id.main_nurse_content, R.id.main_me_follow_order_type, R.id.main_me_follow_order_hospital,
				R.id.main_me_follow_order_time, R.id.main_is_login_order_tv }) {
			screen.append(((TextView) home.findViewById(id)).getText()).append('\n');
		}
		// Printed for whoever reads the test output; of these lines only the count is asserted.
		System.out.println(screen);
		String count = ((TextView) home.findViewById(R.id.main_get_order_content)).getText().toString();
		// The count must end with 个需求 and must not start with 个, so something comes before it:
		// "12个需求" passes and "个需求" fails.
		assertTrue(count, count.endsWith("个需求"));
		assertFalse(count.startsWith("个"));
	}
}
