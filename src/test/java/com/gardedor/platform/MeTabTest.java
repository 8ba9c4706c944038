/*
 * Checks the me tab of MainActivity against user/userinfo replies. meTab opens the tab, waits for
 * a condition on the decor view, and then drops the activities already started, so click reports
 * only what the tapped view started. Tests cover the fields and badges shown for a known user, the
 * intent each entry starts, the login redirect for every entry but about when no one is logged in,
 * and the unknown-uid and unreachable cases.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.view.activity.BackIdeaActivity;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MainActivity;
import com.gardedor.platform.view.activity.ModifyUserInfoActivity;
import com.gardedor.platform.view.activity.SettingActivity;
import com.gardedor.platform.view.activity.WebViewActivity;
import com.gardedor.platform.view.activity.WebViewFromAndroid2JSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** The me tab (个人中心): the user from user/userinfo, the qualification buttons and where each entry leads. */
public class MeTabTest extends AppTest {
	/**
	 * Common prefix of the pages the entries open; each test entry appends its page name and type
	 * query.
	 */
	static final String PAGES = "https://www.health-portal.example/myAssets/";

	/**
	 * Set by meTab and read by click, so meTab must run before click in each test.
	 */
	MainActivity main;

	/** MainActivity with the me tab in front, once the tab shows what it waits for. */
	View meTab(Predicate<View> ready) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.main_tab_host)).setCurrentTab(3);
		// The view must exist and the predicate must hold, since the reply arrives asynchronously
		// and the predicate names the data the test needs.
		waitFor(() -> main.findViewById(R.id.me_user_name) != null && ready.test(main.getWindow().getDecorView()));
		// Clears intents started during setup, so the next getNextStartedActivity belongs to a
		// click.
		shadowOf(main).clearNextStartedActivities();
		return main.getWindow().getDecorView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/** Clicks the view and returns the activity it started. */
	Intent click(View me, int id) {
		me.findViewById(id).performClick();
		// Null if the click started nothing; callers then fail at getComponent.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Lets answers still on their way reach this test's screens before the next test starts. */
	@Test
	public void showsTheUserAndOpensTheProfileWithIt() {
		loginAs("1", "13800000001", "1");
		View me = meTab(v -> text(v, R.id.me_user_name).equals("李明"));
		assertEquals("个人中心", text(me, R.id.title_bar_middle));
		assertEquals("13800000001", text(me, R.id.me_user_phone_num));
		assertEquals("268.00", text(me, R.id.me_user_money_show_tv));
		ImageView avatar = me.findViewById(R.id.me_user_avatar);
		// The Glide drawable replaces the placeholder only after the image has loaded.
		waitFor(() -> avatar.getDrawable() instanceof GlideDrawable); // /pic/doctor.png from the server
		// 李明 holds all three qualifications
		for (int id : new int[] { R.id.me_user_v_order, R.id.me_user_v_service, R.id.me_user_v_test })
			assertEquals(View.VISIBLE, shown(me, id));

		Intent modify = click(me, R.id.me_user_info_modify);
		assertEquals(ModifyUserInfoActivity.class.getName(), modify.getComponent().getClassName());
		// The profile screen receives the loaded user as a Serializable extra under INTENT_TAG.
		UserBean user = (UserBean) modify.getSerializableExtra(ModifyUserInfoActivity.INTENT_TAG);
		assertEquals("李明", user.user_name);
		assertEquals("13800000001", user.mobile);
	}

	@Test
	public void everyEntryLeadsToItsScreen() {
		loginAs("3", "13800000003", "1");
		View me = meTab(v -> text(v, R.id.me_user_name).equals("赵磊"));
		// 赵磊: can_diagnosis 1, can_registration 1, phy_exam 0
		assertEquals(View.VISIBLE, shown(me, R.id.me_user_v_service));
		assertEquals(View.VISIBLE, shown(me, R.id.me_user_v_order));
		assertEquals(View.GONE, shown(me, R.id.me_user_v_test));
		// Each pair is a view id and the page that view must open in WebViewFromAndroid2JSActivity
		// under web_url.
		Object[][] entries = { { R.id.me_user_money_layout, "assetManagement.html?type=1" },
				{ R.id.me_user_V_layout, "myQualifications.html?type=1" },
				{ R.id.me_user_share_layout, "invitecode.html?type=1" },
				{ R.id.me_user_cash_recode_layout, "withdrawalrecord.html?type=1" } };
		for (Object[] e : entries) {
			Intent page = click(me, (Integer) e[0]);
			assertEquals(WebViewFromAndroid2JSActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(PAGES + e[1], page.getStringExtra("web_url"));
		}
		Intent about = click(me, R.id.me_user_about_layout);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		// About uses a plain WebViewActivity, and its URL travels under INTENT_TAG rather than
		// web_url.
		assertEquals("http://about-site.example/index/about/", about.getStringExtra(WebViewActivity.INTENT_TAG));
		assertEquals(BackIdeaActivity.class.getName(), click(me, R.id.me_user_idea_back_layout).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(me, R.id.me_user_setting_layout).getComponent().getClassName());
		assertEquals(ModifyUserInfoActivity.class.getName(), click(me, R.id.me_user_avatar).getComponent().getClassName());
	}

	@Test
	public void withoutLoginAllButAboutAskToLogIn() {
		// Logged out, the tab counts as ready once the phone field is empty and the order badge is
		// gone.
		View me = meTab(v -> "".equals(text(v, R.id.me_user_phone_num)) && shown(v, R.id.me_user_v_order) == View.GONE);
		for (int id : new int[] { R.id.me_user_v_order, R.id.me_user_v_service, R.id.me_user_v_test })
			assertEquals(View.GONE, shown(me, id));
		for (int id : new int[] { R.id.me_user_avatar, R.id.me_user_info_modify, R.id.me_user_money_layout,
				R.id.me_user_V_layout, R.id.me_user_share_layout, R.id.me_user_cash_recode_layout,
				R.id.me_user_idea_back_layout, R.id.me_user_setting_layout }) {
			// Reset for each entry, so showedToast sees only the toast of this click.
			ShadowToast.reset();
			assertEquals(LoginActivity.class.getName(), click(me, id).getComponent().getClassName());
			assertTrue(ShadowToast.showedToast("请先登录"));
		}
		ShadowToast.reset();
		assertEquals(WebViewActivity.class.getName(), click(me, R.id.me_user_about_layout).getComponent().getClassName());
		assertFalse(ShadowToast.showedToast("请先登录"));
	}

	@Test
	public void unknownUserAndUnreachableServer() throws Exception {
		// a uid the server does not know: its msg, and the tab is emptied
		loginAs("99", "13900000099", "1");
		// The money field reading "0" marks the tab as emptied after the error reply.
		View me = meTab(v -> "0".equals(text(v, R.id.me_user_money_show_tv)));
		assertEquals("", text(me, R.id.me_user_name));
		waitForToast("用户不存在，请先登录");
		withoutServer(() -> {
			ShadowToast.reset();
			// A known user this time, so only the unreachable server can cause the network toast.
			loginAs("1", "13800000001", "1");
			meTab(v -> true);
			waitForToast("请检查网络");
		});
	}
}
