/*
 * Keeps one app-wide list of open activities in the order they were added, so the newest can be
 * finished, all can be finished, or the process can be ended after finishing them.
 */
package com.teltavik.rtd.activity;

import android.app.Activity;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	private List<Activity> activities = new LinkedList<Activity>();

	private static ActivityStack instance;

	private Handler handler = null;

	private ActivityStack() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static ActivityStack getInstance() {
		if (null == instance) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void addActivity(Activity a) {
		activities.add(a);
	}

	/**
	 * Exceptions while finishing are ignored so that System.exit still runs.
	 */
	public void exitApp() {
		try {
			finishAll();
		} catch (Exception e) {
		}
		System.exit(0);
	}

	public void removeActivity(Activity a) {
		activities.remove(a);
	}

	/** Finishes the screen opened last. */
	public void finishTop() {
		if (!activities.isEmpty()) {
			activities.get(activities.size() - 1).finish();
		}
	}

	public void finishAll() {
		Activity a = null;
		for (int i = 0; i < activities.size(); i++) {
			a = activities.get(i);
			a.finish();
		}
		activities.clear();
	}

}
