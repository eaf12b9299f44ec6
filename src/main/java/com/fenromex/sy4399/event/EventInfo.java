package com.fenromex.sy4399.event;

import java.util.Calendar;

/**
 * One event of Event.xml. Types: 1 daily at hour:min, 2 weekly on day (0-6 = Sunday-Saturday),
 * 3 once on month/day, 4 day days after the login time.
 */
public class EventInfo {
	public int id;
	public int type;
	public String title;
	public String content;
	public int close;
	private int month;
	private int day;
	private int hour;
	private int min;
	private long lastAlarmTime = 0;

	/**
	 * When the event is due, relative to t: on t's day, in t's week or in t's year by its type.
	 */
	public long getAlarmTime(long t) {
		if (type == 4) {
			return EventManager.getLoginTime() + (long) day * EventManager.DayTime;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		if (type == 2) {
			calendar.set(Calendar.DAY_OF_WEEK, day + 1);
		} else if (type == 3) {
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getClose() {
		return close;
	}

	public void setClose(int close) {
		this.close = close;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setLastAlarmTime(long time) {
		lastAlarmTime = time;
	}
}
