// Stand-in for Google Analytics v2's GoogleAnalytics: hands out one Tracker per tracking id and keeps the debug flag
// (hits are logged whatever it is). One instance per application.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Context mContext;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	private boolean mDebug;

	private GoogleAnalytics(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		// Unlike the library's plain singleton, a call with a different application context
		// replaces the instance and drops its trackers.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new GoogleAnalytics(context);
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId, this);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	Context getContext() {
		return mContext;
	}
}
