/*
 * Passes a notification message and two app-state flags to native code.
 */
package com.obveza.blackjack.gcm;

public class GCMNotificationJava2Cpp
{
	public static native void ProcessNotification(
				String sMessage, 
				boolean bAppIsActive, 
				boolean bIsLaunchingApp);
}
