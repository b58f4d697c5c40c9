/*
 * Small helpers: a random UUID without hyphens, which is 32 hex characters, and an exception's
 * stack trace as text.
 */
package com.teltavik.rtd.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class CommonUtils {
	public static String randomUuid() {
		UUID uuid = UUID.randomUUID();
		String s = uuid.toString();
		s = s.replace("-", "");
		return s;
	}

	/** 获得堆栈信息 */
	public static String stackTraceToString(Throwable e) {
		StringWriter wr = new StringWriter();
		PrintWriter pw = new PrintWriter(wr);
		try {
			e.printStackTrace(pw);
			return wr.toString();
		} finally {
			// Closing in finally runs even if printing the trace throws.
			pw.close();
		}
	}
}
