// Stand-in for the Flurry SDK's FlurryAgent: the session start and end that XSECpiHelper calls by name; it logs what it was asked.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static String apiKey;

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		Log.i("FlurryAgent", "onStartSession apiKey=" + key);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession apiKey=" + apiKey);
		apiKey = null;
	}
}
