/*
 * Checks under Robolectric how the game turns events written to an Event.xml under its assets dir
 * into AlarmManager alarms and posts a notification when one fires. It also checks how push
 * messages handed to XGPushManager become notifications that shared preferences can filter, and
 * how device log lines for the game's pid are copied to a log file and later moved with dump files
 * into a report folder. Each test starts the game through the Game helper, then reads the results
 * from Robolectric shadows of the system services or from files on disk.
 */
package com.fenromex.sy4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenromex.sy4399.event.EventManager;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

// Scheduled notifications, push notifications and log capture.
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	/**
	 * Alarm trigger times and repeat intervals below are expected in whole multiples of this day
	 * length.
	 */
	private static final long DAY = EventManager.DayTime;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds one event element; the type also goes into the title and content, so type 1 gives
	 * "title1" and "content1" and a posted notification can be traced back to its event.
	 */
	private static String event(int type, int month, int day, int hour, int min, int close) {
		return "<event><title>title" + type + "</title><content>content" + type + "</content><type>" + type
				+ "</type><month>" + month + "</month><day>" + day + "</day><hour>" + hour + "</hour><min>" + min
				+ "</min><close>" + close + "</close></event>";
	}

	/**
	 * Reads the Intent saved inside the notification's PendingIntent through its shadow and
	 * requires that it targets the wlhd activity.
	 */
	private static void assertOpensTheGame(Notification notification) {
		assertEquals(wlhd.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void scheduledNotifications() throws Exception {
		Calendar now = Calendar.getInstance();
		// In the last five seconds of a minute, waits six seconds so the hour and minute read
		// below still match the clock when initGame runs; otherwise the daily alarm could land a
		// minute off.
		if (now.get(Calendar.SECOND) > 55) {
			Thread.sleep(6000);
			now = Calendar.getInstance();
		}
		int hour = now.get(Calendar.HOUR_OF_DAY), min = now.get(Calendar.MINUTE);
		int weekDay = (now.get(Calendar.DAY_OF_WEEK) + 2) % 7; // 0-6 = Sunday-Saturday, three days on
		Game.launch();
		// Five events: daily at the current minute, weekly on weekDay at 10:30, once on 12/31 at
		// 23:59, type 4 with day 3, and a copy of the daily event with close set to 1.
		Game.write(Game.sd() + Game.PACKAGE + "/assets/Event.xml", "<events>" + event(1, 0, 0, hour, min, 0)
				+ event(2, 0, weekDay, 10, 30, 0) + event(3, 12, 31, 23, 59, 0) + event(4, 0, 3, 0, 0, 0)
				+ event(1, 0, 0, hour, min, 1) + "</events>");
		// Bracketing initGame with before and after bounds any alarm time that the game computes
		// from its own reading of the clock.
		long before = System.currentTimeMillis();
		JCNativeJava.initGame();
		long after = System.currentTimeMillis();

		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Keys each alarm by the "id" extra of the Intent inside its PendingIntent, with 0
			// when the extra is missing; alarms that share an id collapse into one entry.
			alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0), alarm);
		}
		// The keys are the assertion message, so a failure shows which ids were scheduled.
		assertEquals(alarms.keySet().toString(), 4, alarms.size());
		Calendar daily = (Calendar) now.clone();
		daily.set(Calendar.SECOND, 0);
		daily.set(Calendar.MILLISECOND, 0);
		// The expected trigger is the current minute with seconds cleared, one day later, because
		// today's occurrence of that minute has already begun.
		assertEquals(daily.getTimeInMillis() + DAY, alarms.get(1).triggerAtTime);
		assertEquals(DAY, alarms.get(1).interval);
		Calendar weekly = Calendar.getInstance();
		weekly.setTimeInMillis(alarms.get(2).triggerAtTime);
		assertEquals(weekDay + 1, weekly.get(Calendar.DAY_OF_WEEK));
		assertEquals(10, weekly.get(Calendar.HOUR_OF_DAY));
		// The weekly trigger must fall after initGame and no more than seven days after it.
		assertTrue(alarms.get(2).triggerAtTime > after && alarms.get(2).triggerAtTime <= after + 7 * DAY);
		assertEquals(7 * DAY, alarms.get(2).interval);
		Calendar once = Calendar.getInstance();
		once.setTimeInMillis(alarms.get(3).triggerAtTime);
		// Packs a date as year*10000 + month*100 + day, adding 1 because Calendar.MONTH starts at
		// 0; the one-off alarm must fall on 12/31 of the current year.
		assertEquals(now.get(Calendar.YEAR) * 10000 + 1231, once.get(Calendar.YEAR) * 10000
				+ (once.get(Calendar.MONTH) + 1) * 100 + once.get(Calendar.DAY_OF_MONTH));
		long later = alarms.get(4).triggerAtTime;
		// The type 4 alarm with day 3 must fire three days after initGame, within the bounds set
		// by before and after.
		assertTrue(later >= before + 3 * DAY && later <= after + 3 * DAY);

		// the alarm fires: only the daily event is due now
		alarms.get(4).operation.send();
		Game.idle();
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		// The notification id matches the event type, so id 1 is the daily event.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("title1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("content1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertOpensTheGame(notification);
	}

	private static SharedPreferences pushPrefs() {
		return app().getSharedPreferences("Cocos2dxPrefsFile", 0);
	}

	private static boolean pushShown(String customContent, int notifyId) {
		XGPushManager.notifactionArrived(new XGNotifaction("push title", "push text", customContent, notifyId));
		return shadowOf(notifications()).getNotification(notifyId + 7523) != null;
	}

	@Test
	public void pushNotifications() throws Exception {
		Game.launch();
		assertTrue(pushShown("{\"id\":\"5\"}", 1));
		Notification notification = shadowOf(notifications()).getNotification(7524);
		assertEquals("push title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("push text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertOpensTheGame(notification);

		// the push service's own process registers no callback
		ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
				Game.PACKAGE + ":xg_service", android.os.Process.myPid(), null);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(service));
		// With the only listed process for this pid named with the ":xg_service" suffix, the
		// application must not report itself as the main process.
		assertFalse(((JCXGPushListener) app()).isMainProcess());
	}

	@Test
	public void pushFilters() throws Exception {
		Game.launch();
		// With Mobile_Push_All set to "0", a push carrying id 5 is hidden, while pushes with no
		// custom content or no id are still shown.
		pushPrefs().edit().putString("Mobile_Push_All", "0").commit();
		assertFalse(pushShown("{\"id\":\"5\"}", 2));
		assertTrue(pushShown(null, 3));
		assertTrue(pushShown("{\"other\":1}", 4));

		// With all pushes on, Mobile_Push_5 set to "0" still hides id 5.
		pushPrefs().edit().putString("Mobile_Push_All", "1").putString("Mobile_Push_5", "0").commit();
		assertFalse(pushShown("{\"id\":\"5\"}", 5));
		// The weekday is taken in GMT+8; "1" followed by today's day is shown, while the next day,
		// today % 7 + 1 (Saturday 7 wraps to Sunday 1), is not.
		Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		int today = china.get(Calendar.DAY_OF_WEEK);
		pushPrefs().edit().putString("Mobile_Push_5", "1" + today).putString("Mobile_Push_6", "1" + (today % 7 + 1)).commit();
		assertTrue(pushShown("{\"id\":\"5\"}", 6));
		assertFalse(pushShown("{\"id\":\"6\"}", 7));

		// nothing while the game is on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// With the wlhd activity on top of the task, even a push with no id is hidden.
		task.topActivity = new ComponentName(app(), wlhd.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertFalse(pushShown(null, 8));
	}

	@Test
	public void logCapture() throws Exception {
		// Fixes this process's pid at 4321 so only log lines tagged with that pid should be
		// copied.
		ShadowProcess.setPid(4321);
		// Writes device log text to the path named by DEVICE_LOG: two lines for pid 4321, one for
		// pid 999 and a blank line.
		Game.write(System.getenv("DEVICE_LOG"), "I/game( 4321): game line\nI/other( 999): other line\n\nD/game( 4321): second\n");
		wlhd activity = Game.launch().get();
		File log = new File(activity.getExternalCacheDir(), "wlhd_log.txt");
		// Polls until the copy ends with the end marker, which means capture has finished.
		Game.waitFor(() -> log.length() > 0 && new String(readAll(log)).endsWith("###end###\n"));
		String[] lines = new String(readAll(log)).split("\n");
		// split drops trailing empty strings, so four parts are two kept lines, a blank line and
		// the marker; the pid 999 line is gone.
		assertEquals(4, lines.length);
		// Each kept line gets a "yyyy-MM-dd HH:mm:ss" stamp followed by two spaces.
		assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  I/game\\( 4321\\): game line"));
		assertTrue(lines[1].endsWith("  D/game( 4321): second"));
		assertEquals("", lines[2]);
		assertEquals("###end###", lines[3]);

		JCNativeJava.initGame();
		String dump = JCNativeJava.getDumpDir();
		JCLogUtil logUtil = JCLogUtil.getInstance(activity);
		// With no dump files yet, there is nothing to save.
		assertFalse(logUtil.checkAndSaveDumpFile());
		Game.write(dump + "a.dmp", "a");
		Game.write(dump + "b.dmp", "b");
		// Two dump files are found, and they are later moved into the report folder.
		assertTrue(logUtil.checkAndSaveDumpFile());
		Game.write(log.getParent() + "/wlhd_log_last.txt", "last");
		// Moves wlhd_log_last.txt into the report folder as a LOG- entry.
		logUtil.saveLastLog();
		String[] report = new File(dump + "report").list();
		java.util.Arrays.sort(report);
		assertEquals(3, report.length);
		// After sorting, the two DUMP- names come before the LOG- name; dump names end in 15
		// digits and the log name in 14.
		assertTrue(report[0].matches("DUMP-.*-\\d{15}") && report[1].matches("DUMP-.*-\\d{15}"));
		assertTrue(report[2].matches("LOG-.*-\\d{14}"));
		assertFalse(new File(dump + "a.dmp").exists());
		assertFalse(new File(log.getParent(), "wlhd_log_last.txt").exists());
	}

	/**
	 * Returns an empty array on read errors so the waitFor poll above can retry while the log file
	 * does not exist yet.
	 */
	private static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			return new byte[0];
		}
	}
}
