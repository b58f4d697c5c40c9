/*
 * Provides one Handler bound to the main looper for posting work to the main thread.
 */
package com.teltavik.rtd.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
	public final static Handler handler;

	static {
		if (null == Looper.getMainLooper()) {
			Looper.prepareMainLooper();
		}
		handler = new Handler(Looper.getMainLooper());
	}
}
