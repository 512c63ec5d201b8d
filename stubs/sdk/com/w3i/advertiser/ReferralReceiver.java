// Stand-in for the W3i advertiser SDK's ReferralReceiver: XSECpiReceiverHelper passes it the install-referrer broadcast by name; it logs the referrer.
package com.w3i.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ReferralReceiver", "onReceive " + intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
	}
}
