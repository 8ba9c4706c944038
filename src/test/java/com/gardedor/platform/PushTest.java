/*
 * Checks that a custom push message is relayed to MainActivity only while that screen is resumed.
 * push sends the push service's message-received broadcast to the app's package category and idles
 * the main looper so receivers run. It then returns the broadcasts re-sent with
 * MainActivity.MESSAGE_RECEIVED_ACTION. vibrator reads the shadow vibrator, to see whether the
 * relay also vibrated.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.gardedor.platform.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Job 7: a custom push message reaches the main screen while it is in front. */
public class PushTest extends AppTest {

	/** Sends a custom message as the push service does; returns what the app re-sent to MainActivity. */
	private static List<Intent> push(String message, String extras) {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first, so only broadcasts caused by this push are returned.
		shadowOf(app).clearBroadcastIntents();
		// The package name is added as the category, the way the push service addresses the app.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
		// Delivery is queued on the main looper; idling runs the receivers, and anything they
		// re-broadcast, before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(i.getAction())) sent.add(i);
		}
		return sent;
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void messageReachesMainActivityWhichVibrates() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(vibrator().isVibrating());
		List<Intent> sent = push("您有新的订单", "{\"grab_id\":\"5\"}");
		assertEquals(1, sent.size());
		assertEquals("您有新的订单", sent.get(0).getStringExtra(MainActivity.KEY_MESSAGE));
		assertEquals("{\"grab_id\":\"5\"}", sent.get(0).getStringExtra(MainActivity.KEY_EXTRAS));
		assertTrue(vibrator().isVibrating());
		// In a vibration pattern the first value is the delay before starting, so this is a 100 ms
		// wait and then a 400 ms buzz.
		assertArrayEquals(new long[] { 100, 400 }, vibrator().getPattern());
	}

	@Test
	public void nothingIsResentWhileMainActivityIsNotInFront() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause();
		assertTrue(push("您有新的订单", "{}").isEmpty());
		// back in front, a message with blank extras goes on without them
		c.resume();
		List<Intent> sent = push("订单已成交", " ");
		assertEquals(1, sent.size());
		// Blank extras are left off altogether rather than sent as a blank string.
		assertFalse(sent.get(0).hasExtra(MainActivity.KEY_EXTRAS));
		assertEquals("订单已成交", sent.get(0).getStringExtra(MainActivity.KEY_MESSAGE));
		// After destroy, nothing is relayed either.
		c.pause().stop().destroy();
		assertTrue(push("您有新的订单", "{}").isEmpty());
	}
}
