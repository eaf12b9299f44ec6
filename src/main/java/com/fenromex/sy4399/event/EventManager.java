/*
 * Loads reminder events from an Event.xml into a static list of EventInfo and turns them into
 * alarms or notifications. The file comes from the stored assets_dir path, or from the bundled
 * asset when that file is absent. openEvent parses the XML and stores the list in mEventList; when
 * autoAlarm is set, it also passes the list to setAlarmEvents, which registers AlarmManager
 * broadcasts for EventReceiver.ACTION_EVENT_ALARM. checkAlarmTime scans mEventList against a given
 * time and posts a notification for each open event due within a minute, so openEvent must have
 * run first.
 */
package com.fenromex.sy4399.event;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.rlsz.R;
import com.fenromex.sy4399.wlhd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EventManager {
	/**
	 * Half-width of the window in checkAlarmTime: an event whose alarm time lies in [t - 60000, t
	 * + 60000) of the checked time t counts as due.
	 */
	public static final long TIME_GAP = 60000;
	private static final String LOGINTIME_TXT = "loginTime.txt";
	private static final String EVENTPATH_TXT = "eventPath.txt";
	
	private static Context sContext = null;
	private static ArrayList<EventInfo> mEventList;
	private static final String TAG = "cocos2d-x debug info";
	/**
	 * 86,400,000 ms; the weekly period 7 * DayTime = 604,800,000 still fits in an int, but type 4
	 * casts to long because larger day counts would overflow.
	 */
	public static int DayTime = 1000 * 3600 * 24; // one day in milliseconds

	private static long mLoginTime = 0;
	

	public static void setLoginTime(long loginTime)
	{
		Date date = new Date(loginTime);
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        System.out.println("setLoginTime:" + dateString);
		mLoginTime = loginTime;
	}
	
	public static long getLoginTime()
	{
		return mLoginTime;
	}
	
	public long getServerTime()
	{
		return 0;
	}
	
	public void correctionTime()
	{
		return;
	}


	private static void setAlarmEvents(ArrayList<EventInfo> eventlist, Context ct) {
		AlarmManager am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
		// Taken once before the loop, so type 4 events fire getDay() days after scheduling runs,
		// not after mLoginTime; the long cast keeps 30 * 86,400,000 = 2,592,000,000 from
		// overflowing int.
		long loginTime = System.currentTimeMillis();
		
		for (EventInfo eventinfo : eventlist) {
			System.out.println("TestEVENT " + 
					eventinfo.getType() + " " + 
					eventinfo.getDay() + " " + 
					eventinfo.getId()+ " " + 
					eventinfo.getHour()+ " " + 
					eventinfo.getMin() + " " + 
					eventinfo.getTitle() + " " + 
					eventinfo.getContent());
			
			Intent intent = new Intent(
					EventReceiver.ACTION_EVENT_ALARM);

			// Add info to intent (活动内容)
			intent.putExtra("title", eventinfo.getTitle());// 标题
			intent.putExtra("id", eventinfo.getId());// ID
			intent.putExtra("content", eventinfo.getContent());// 文本内容
			intent.putExtra("day", eventinfo.getDay());
			intent.putExtra("month", eventinfo.getMonth());
			intent.putExtra("hour", eventinfo.getHour());
			intent.putExtra("min", eventinfo.getMin());
			intent.putExtra("type", eventinfo.getType());
			
			// Actually sending of Intent
			PendingIntent pi = PendingIntent.getBroadcast(ct, eventinfo.getId(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The PendingIntent uses the event id as request code with FLAG_UPDATE_CURRENT, so
			// rescheduling an id replaces the earlier extras, and a closed event cancels any alarm
			// set for that id by an earlier run.
			if (eventinfo.getClose() == 1) {
				am.cancel(pi);
				continue;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			long alarmTime;
			
			// Each branch builds the next firing time from now, and types outside 1 to 4 schedule
			// nothing. For example, at 10:00 a type 1 event set for 09:30 is already past today,
			// so it first fires tomorrow at 09:30 and then every 24 hours.
			if (eventinfo.type == 1) {
				// every day
				calendar.set(Calendar.HOUR_OF_DAY, eventinfo.getHour());
				calendar.set(Calendar.MINUTE, eventinfo.getMin());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				alarmTime = calendar.getTimeInMillis();
				if (alarmTime < System.currentTimeMillis())
					alarmTime += DayTime;

				am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, DayTime, pi);
			} else if (eventinfo.type == 2) {
				// every week
				calendar.set(Calendar.DAY_OF_WEEK, eventinfo.getDay() + 1);
				calendar.set(Calendar.HOUR_OF_DAY, eventinfo.getHour());
				calendar.set(Calendar.MINUTE, eventinfo.getMin());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// DAY_OF_WEEK was set to day + 1 because Calendar counts Sunday as 1, so day 0
				// means Sunday; a slot already past this week moves to next week.
				alarmTime = calendar.getTimeInMillis();
				if (alarmTime < System.currentTimeMillis())
					alarmTime += DayTime * 7;

				am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, DayTime * 7,
						pi);
			} else if (eventinfo.type == 3) {
				// once, on the given month and day
				calendar.set(Calendar.MONTH, eventinfo.getMonth() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, eventinfo.getDay());
				calendar.set(Calendar.HOUR_OF_DAY, eventinfo.getHour());
				calendar.set(Calendar.MINUTE, eventinfo.getMin());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Month is stored 1-based and was shifted to Calendar's 0-based value within the
				// current year; a date already past gets no alarm rather than being moved forward.
				alarmTime = calendar.getTimeInMillis();
				if (alarmTime > System.currentTimeMillis())
					am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
			} else if (eventinfo.type == 4) {		
				// the given number of days from now
				if (loginTime + (long) eventinfo.getDay() * DayTime >= System.currentTimeMillis())
					am.set(AlarmManager.RTC_WAKEUP, loginTime + (long) eventinfo.getDay() * DayTime, pi);
			}
		}
	}


	public static void checkAlarmTime(long milliSeconds, Context ct)throws Exception {	
		if (mLoginTime == 0)
		{
			SharedPreferences sharedata = ct.getSharedPreferences(
					 ct.getPackageName(), Context.MODE_PRIVATE);
			long loginTime = sharedata.getLong("login_time", 0);
			EventManager.setLoginTime(loginTime);
		}

		// The loop needs the list that openEvent sets; while mEventList is still null this throws,
		// and the exception reaches the caller. Each event is compared through its
		// getAlarmTime(milliSeconds).
		for (EventInfo eventinfo : mEventList) {
			if (eventinfo.close == 1)
				continue;

			long alarmTime = eventinfo.getAlarmTime(milliSeconds);
			long timeDiff = alarmTime - milliSeconds;
			// For a checked time t, an alarm at t + 30,000 gives timeDiff 30,000 and notifies; an
			// alarm at t + 60,000 does not, while one at t - 60,000 still does.
			if (timeDiff >= -TIME_GAP && timeDiff < TIME_GAP) {
				Log.i(TAG, "Alarm : " + eventinfo.content);
				// / do Notification!
				// 创建一个NotificationManager的引用
				NotificationManager manager = (NotificationManager) ct
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// 定义Notification的各种属性
				Notification notification = new Notification(
						R.drawable.notification_icon, eventinfo.content,
						System.currentTimeMillis());

				// 使用默认的声音、震动和灯光
				notification.defaults = Notification.DEFAULT_ALL;

				// 点击后自动取消
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent notif_intent = new Intent(ct, wlhd.class);
				notif_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// All notifications share request code 0 and open the same wlhd intent;
				// FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context.
				PendingIntent pi = PendingIntent.getActivity(
						ct.getApplicationContext(), 0, notif_intent, 0);

				// 设置通知的事件消息
				notification.setLatestEventInfo(ct.getApplicationContext(),
						eventinfo.title, eventinfo.content, pi);

				// 发出状态通知
				manager.notify(eventinfo.id, notification);
				// notify keys on the event id, so a repeat for the same event replaces its earlier
				// notification; the matched time is then recorded on the EventInfo.
				eventinfo.setLastAlarmTime(alarmTime);
			}
		}
	}
	
	/**
	 * 读取事件xml：优先使用assets_dir下的Event.xml，不存在时读取Assets中的Event.xml
	 */
	public static void openEvent(Context ct, boolean autoAlarm) {
		String eventXmlPath;
		XmlPullParserFactory xmlPullParserFactory;
		File eventFile;
		String eventPath;
		// Stays null until the first <event> start tag. A field tag before that tag throws
		// NullPointerException, which the catch swallows, so mEventList keeps its previous value.
		EventInfo event = null;
		ArrayList<EventInfo> eventlist = new ArrayList<EventInfo>();
		InputStream inputStream = null;

		try {

			SharedPreferences sharedata = ct.getSharedPreferences(
					 ct.getPackageName(), Context.MODE_PRIVATE);

			eventPath = sharedata.getString("assets_dir", "null") + "Event.xml";
			System.out.println("eventPath_read " + eventPath);
			eventFile = new File(eventPath);
			eventXmlPath = eventFile.getAbsolutePath();

			xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlPullParserFactory.newPullParser();

			if (!eventFile.exists()) {
				System.out.println("eventPath_read not find");
				// 如果eventXmlPath不存在，就读取默认路径
				inputStream = ct.getAssets().open("Event.xml");
				parser.setInput(inputStream, "UTF-8");// 注意这里读取Assets中的file必须要返回InputStream
			} else {
				System.out.println("eventPath_read find");
				inputStream = new FileInputStream(eventXmlPath);
				parser.setInput(inputStream, "UTF-8");// 注意这里读取绝对路径的file必须要返回FileInputStream
			}

			int eventType = parser.getEventType();

			// Ids are assigned 1, 2, 3 in document order at each </event>, so reordering the XML
			// changes the ids used as alarm request codes and notification ids.
			int id = 1;
			while (XmlPullParser.END_DOCUMENT != eventType) {
				String nodeName = parser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:
					// Numeric fields go through Integer.parseInt, so non-numeric text throws
					// NumberFormatException and abandons the whole load.
					if (nodeName.equals("event"))
						event = new EventInfo();
					if (nodeName.equals("title"))
						event.setTitle(parser.nextText());
					if (nodeName.equals("content"))
						event.setContent(parser.nextText());
					if (nodeName.equals("hour"))
						event.setHour(Integer.parseInt(parser.nextText()));
					if (nodeName.equals("min"))
						event.setMin(Integer.parseInt(parser.nextText()));
					if (nodeName.equals("day"))
						event.setDay(Integer.parseInt(parser.nextText()));
					if (nodeName.equals("type"))
						event.setType(Integer.parseInt(parser.nextText()));
					if (nodeName.equals("month"))
						event.setMonth(Integer.parseInt(parser.nextText()));		
					if (nodeName.equals("close"))
						event.setClose(Integer.parseInt(parser.nextText()));					
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals("event") && event != null) {
						event.setId(id);
						id += 1;
						eventlist.add(event);
					}
					break;
				}
				eventType = parser.next();
			}

			// Replaces the shared list only after the whole document parsed without error.
			mEventList = eventlist;
			if (autoAlarm)
				setAlarmEvents(eventlist, ct);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
