/*
 * Formats the current local time as a 14-digit string from year down to second; both methods give
 * the same format.
 */
package com.teltavik.rtd.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String formatNow() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(d);
	}

	public static String formatMillis() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(System.currentTimeMillis());
	}
}
