/*
 * Reports a tap on a dialog's neutral button to native code as event 2. It passes along the
 * handler value captured when the listener was built.
 */
package org.quademex.xgdeviceutil;

import android.content.DialogInterface;

import org.lanritix.xglogger.Log;

class NeutralButtonListener implements DialogInterface.OnClickListener {
	private final int pIXGDeviceUtilsHandler;
	NeutralButtonListener(int handler) {
		pIXGDeviceUtilsHandler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("XGDeviceUtilsHelper", "Neutral button clicked");
		//Call back to onAlertViewEvent of pIXGDeviceUtilsHandler
		CXGDeviceUtilsJava2Cpp.OnAlertViewEvent(pIXGDeviceUtilsHandler, 2);
	}
	
}
