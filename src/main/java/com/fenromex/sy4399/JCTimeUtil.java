/*
 * Reads the current time: getCurSysCalendar moves one shared Calendar to now and returns the
 * requested field, and getSysDateAndTime formats now as a fourteen-digit local timestamp.
 */
package com.fenromex.sy4399;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JCTimeUtil {
	private static JCTimeUtil INSTANCE = null;
	private Calendar mCalendar;

	public JCTimeUtil() {
		// The constructor makes itself the shared instance, so calling new directly replaces
		// whatever getInstance returned before.
		INSTANCE = this;
		init();
	}

	public static JCTimeUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JCTimeUtil();
		}
		return INSTANCE;
	}

	public void init() {
		mCalendar = Calendar.getInstance();
	}

	public int getCurSysCalendar(int calendarField) {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		return mCalendar.get(calendarField);
	}

	// safe in file names: it ends the dump file names
	public String getSysDateAndTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
