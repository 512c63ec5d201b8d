// Stand-in for the Fiksu SDK's FiksuTrackingManager: the initialize call XSECpiHelper makes by name; it logs what it was asked.
package com.fiksu.asotracking;

import android.app.Application;
import android.util.Log;

public class FiksuTrackingManager {
	public static void initialize(Application application) {
		Log.i("FiksuTrackingManager", "initialize " + application.getPackageName());
	}
}
