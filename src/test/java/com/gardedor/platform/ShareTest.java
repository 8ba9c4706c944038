/*
 * Tests ShareActivity's WeChat and moments buttons. open builds the screen with a FocuspicBean in
 * the FOCUS_PIC extra; a click hands a ShareAction to the social library, and assertShared
 * compares the last recorded one with the bean's fields. The home pictures come from
 * GardedorApplication.mPicList, filled as the application starts, so each test waits for it first.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.view.activity.ShareActivity;
import com.gardedor.platform.view.activity.WebViewShareActivity;
import com.gardedor.platform.view.application.GardedorApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: sharing a home picture's page to WeChat and its moments. */
public class ShareTest extends AppTest {

	private static ShareActivity open(FocuspicBean pic) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		// The bean travels as the FOCUS_PIC extra, and setup runs the screen to resumed.
		return Robolectric.buildActivity(ShareActivity.class, in.putExtra(WebViewShareActivity.FOCUS_PIC, pic)).setup().get();
	}

	private static void assertShared(SHARE_MEDIA to, FocuspicBean pic) {
		ShareAction a = ShareAction.last;
		assertEquals(to, a.platform);
		assertEquals(pic.title, a.title);
		assertEquals(pic.desc, a.text);
		// The bean's desc goes out as the share text, pic as the image url, and share_url as the
		// target link.
		assertEquals(pic.pic, a.media.url);
		assertEquals(pic.share_url, a.targetUrl);
	}

	private static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		// Null before any toast, so waitFor can compare against "" without a null check.
		return t == null ? "" : t.toString().trim();
	}

	@Test
	public void wechatShareHandsOnThePictureAndCloses() {
		waitFor(() -> !GardedorApplication.mPicList.isEmpty());
		FocuspicBean pic = GardedorApplication.mPicList.get(0);
		ShareActivity share = open(pic);
		share.findViewById(R.id.share_icon1).performClick();
		assertShared(SHARE_MEDIA.WEIXIN, pic);
		waitFor(() -> toast().equals("分享成功"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void momentsShareFailureKeepsTheScreenAndCancelCloses() {
		// This test needs a second picture, so it waits for at least two.
		waitFor(() -> GardedorApplication.mPicList.size() > 1);
		FocuspicBean pic = GardedorApplication.mPicList.get(1);
		ShareActivity share = open(pic);
		share.findViewById(R.id.share_icon2).performClick();
		assertShared(SHARE_MEDIA.WEIXIN_CIRCLE, pic);
		waitFor(() -> toast().equals("分享成功"));
		assertTrue(share.isFinishing());

		// without a link the share fails: the user stays to try again, then cancels
		FocuspicBean noLink = new FocuspicBean();
		noLink.title = pic.title;
		noLink.pic = pic.pic;
		share = open(noLink);
		share.findViewById(R.id.share_icon1).performClick();
		waitFor(() -> toast().equals("分享失败"));
		// A failed share keeps the screen open for another try; cancel closes it.
		assertFalse(share.isFinishing());
		share.findViewById(R.id.share_cancel).performClick();
		assertTrue(share.isFinishing());
	}
}
