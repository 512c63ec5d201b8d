// Stand-in for Google Analytics v2's GAServiceManager: the singleton that keeps the dispatch period (seconds).
// Tracker logs each hit as it is sent (its "upload"), so the period is only kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();
	private int mDispatchPeriod = 1800;

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public synchronized void setDispatchPeriod(int dispatchPeriodInSeconds) {
		mDispatchPeriod = dispatchPeriodInSeconds;
	}
}
