/*
 * Native receivers for socket events, each keyed by the handle registered in CXSocketCpp2Java.
 */
package org.lanritix.socket;

public class CXSocketJava2Cpp
{
	public static native void onOpen(int callback);
	public static native void onFailWithError(int callback, int errCode);
	public static native void onTextMessage(int callback, String payload);
	public static native void onClose(int callback, int errCode);
}
