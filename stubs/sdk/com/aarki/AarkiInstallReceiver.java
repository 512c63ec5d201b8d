// Stand-in for the Aarki SDK's AarkiInstallReceiver: XSECpiReceiverHelper passes it the install-referrer broadcast by name; it logs the referrer.
package com.aarki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AarkiInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AarkiInstallReceiver", "onReceive " + intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
	}
}
