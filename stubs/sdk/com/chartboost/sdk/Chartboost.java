// Stand-in for the Chartboost SDK's Chartboost: the shared instance and the calls XSECpiHelper makes by name; it logs what it was asked.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Only logs and keeps appId and a started flag; no session is opened and no ad is shown, unlike
 * the real SDK.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Chartboost shared = new Chartboost();
	private String appId;
	private boolean started;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.appId = appId;
		Log.i(TAG, "onCreate appId=" + appId + " appSignature=" + appSignature + " delegate=" + delegate);
	}

	public void startSession() {
		Log.i(TAG, "startSession appId=" + appId);
	}

	public void onStart(Activity activity) {
		started = true;
		Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop " + activity.getClass().getSimpleName() + " started=" + started);
		started = false;
	}
}
