// Stand-in for the Millennial Media SDK's MMAdView: the conversion-tracker call XSECpiHelper makes by name; it logs what it was asked.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMAdView {
	public static void startConversionTrackerWithGoalId(Context context, String goalId) {
		// Nothing reaches the SDK's server here, unlike the SDK.
		Log.i("MMAdView", "startConversionTrackerWithGoalId goalId=" + goalId);
	}
}
