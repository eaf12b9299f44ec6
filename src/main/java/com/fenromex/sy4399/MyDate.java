/*
 * Formats the current local time as yyyy-MM-dd HH:mm:ss, with 24-hour hours.
 */
package com.fenromex.sy4399;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDate {
	public static String getDateEN() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
}
