/*
 * For its alarm action only, opens the due event through EventManager.openEvent and then passes
 * the current time to EventManager.checkAlarmTime; an exception from that second call is printed
 * and dropped.
 */
package com.fenromex.sy4399.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receives the alarms that EventManager sets, and posts the due event's notification
public class EventReceiver extends BroadcastReceiver {
	public static final String ACTION_EVENT_ALARM = "com.fenromex.sy4399.event.EventReceiver.ACTION_EVENT_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_EVENT_ALARM.equals(intent.getAction())) {
			EventManager.openEvent(context, false);
			try {
				EventManager.checkAlarmTime(System.currentTimeMillis(), context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
