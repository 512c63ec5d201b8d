// Stand-in for the Facebook SDK 3.x Settings: publishing the app's install to the Graph
// (an install event at <appId>/activities of the in-memory GraphStore), logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Settings {
	private static final String TAG = "FacebookSettings";

	/**
	 * Each call adds another install event, whereas the SDK records a published install and skips
	 * later calls.
	 */
	public static void publishInstallAsync(final Context context, final String applicationId) {
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject event = new JSONObject().put("event", "MOBILE_APP_INSTALL").put("package", packageName);
					String id = GraphStore.add(applicationId + "/activities", event);
					Log.i(TAG, "published install of " + packageName + " for app " + applicationId + ": " + id);
				} catch (Exception e) {
					Log.e(TAG, "publishing the install for app " + applicationId + " failed", e);
				}
			}
		}, "publishInstall").start();
	}
}
