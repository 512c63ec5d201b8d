// Stand-in for the MdotM ad network's install-referrer receiver, which the game ships under its own
// package and XSECpiReceiverHelper loads by name: it only logs the referrer it was handed.
package org.lanritix.xsecpihelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.lanritix.xglogger.Log;

public class MdotmReceiver extends BroadcastReceiver {

	private final static String TAG = "MdotmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive referrer: " + intent.getStringExtra("referrer"));
	}
}
