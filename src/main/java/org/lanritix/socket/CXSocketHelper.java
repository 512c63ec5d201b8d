/*
 * Keeps the constructor's activity in a static field so the static factory can build
 * CXSocketCpp2Java instances bound to that activity.
 */
package org.lanritix.socket;

import android.app.Activity;

import org.lanritix.xglogger.Log;

public class CXSocketHelper {
 	private static final String TAG = "CXSocketHelper";
	
 	private static Activity m_mainActivity;
	
	public CXSocketHelper(Activity mainActivity) {
		m_mainActivity = mainActivity;
	}

	public static Object GetSocketFactory() {
		Log.d(TAG, "SocketFactory(); create");
		return new CXSocketCpp2Java(m_mainActivity);
	}
}
