// Stand-in for the SponsorPay SDK's InstallReferrerReceiver: XSECpiReceiverHelper passes it the install-referrer broadcast by name; it logs the referrer.
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("InstallReferrerReceiver", "onReceive " + intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
	}
}
