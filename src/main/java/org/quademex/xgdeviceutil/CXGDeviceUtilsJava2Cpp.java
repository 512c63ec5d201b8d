/*
 * Declares the native entry point that reports which alert button the user pressed.
 */
package org.quademex.xgdeviceutil;

/**
 * Implemented natively; handler is the value given to CreateAlertView, event 1, 2 or 3 for the
 * positive, neutral or negative button.
 */
public class CXGDeviceUtilsJava2Cpp {
	public static native void OnAlertViewEvent(int handler, int event);
}
