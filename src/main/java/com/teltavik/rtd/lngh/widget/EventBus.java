/*
 * Holds one process-wide Otto bus, built lazily through the holder class on the first
 * getInstance() call.
 */
package com.teltavik.rtd.lngh.widget;

import com.squareup.otto.Bus;

/**
 * 基于Otto的EventBus
 * 
 */
public class EventBus extends Bus {

	public static EventBus getInstance() {
		return Holder.instance;
	}

	private static class Holder {
		static EventBus instance = new EventBus();
	}
}
