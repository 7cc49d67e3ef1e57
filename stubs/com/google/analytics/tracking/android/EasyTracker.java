/*
 * Stand-in for Google Analytics v2's EasyTracker (an analytics service, not rebuilt here): it
 * counts the activities between activityStart and activityStop and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private int activitiesActive;

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		activitiesActive++;
	}

	public void activityStop(Activity activity) {
		activitiesActive--;
	}

	public int getActivitiesActive() {
		return activitiesActive;
	}
}
