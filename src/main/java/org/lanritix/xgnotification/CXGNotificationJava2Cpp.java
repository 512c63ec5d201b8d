/*
 * Native callbacks through which the Java layer reports token results and received notifications.
 */
package org.lanritix.xgnotification;

public class CXGNotificationJava2Cpp {
	public CXGNotificationJava2Cpp() { };
	public native static void OnRequestToken(int nErrorCode, String deviceToken);
	public native static void OnReceiveNotification(int nNotificationStatus, int msgId, String message);
}
