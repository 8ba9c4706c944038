/*
 * Handles two push broadcasts. A received custom message is rebroadcast as
 * MainActivity.MESSAGE_RECEIVED_ACTION with its text and any non-empty extras, but only while
 * MainActivity.isForeground is true. An opened notification whose extras JSON holds a non-empty
 * grab_id starts GetOrderSuccessActivity with that id.
 */
package com.gardedor.platform.view.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.gardedor.platform.utils.ExampleUtil;
import com.gardedor.platform.view.activity.GetOrderSuccessActivity;
import com.gardedor.platform.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：自定义消息在 MainActivity 前台时转发给它；点开带 grab_id 的通知打开抢单成功页。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (!MainActivity.isForeground) return;
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
			}
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if (ExampleUtil.isEmpty(extras)) return;
			try {
				// optString returns an empty string for a missing key, and the next check stops on
				// that; malformed JSON ends in the catch and opens nothing.
				String id = new JSONObject(extras).optString("grab_id");
				if (id.isEmpty()) return;
				Intent i = new Intent(context, GetOrderSuccessActivity.class);
				i.putExtra("grab_id", id);
				// Required when starting an activity from a receiver's Context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
