/*
 * Static entry points for native code: each logs, then delegates to CXGNotificationHelper either
 * to start a token request or to read the current token.
 */
package org.lanritix.xgnotification;

import org.lanritix.xglogger.Log;

public class CXGNotificationCpp2Java {

	private static final String TAG = "CXGNotificationCpp2Java";
	public CXGNotificationCpp2Java() { };

	public static void RequestDeviceToken()
	{
		Log.d(TAG, "RequestDeviceToken Start");
		CXGNotificationHelper.RequestDeviceToken();
	}
	public static String GetDeviceToken()
	{
		Log.d(TAG, "GetDeviceToken Start");
		return CXGNotificationHelper.GetDeviceToken();
	}

}
