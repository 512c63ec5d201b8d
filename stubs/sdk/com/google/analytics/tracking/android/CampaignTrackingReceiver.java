// Stand-in for Google Analytics v2's CampaignTrackingReceiver: keeps the install referrer of an
// INSTALL_REFERRER broadcast so the next hit a Tracker sends carries it as its campaign.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	static final String KEY_REFERRER = "referrer";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gav2_campaign", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(KEY_REFERRER);
		if (referrer != null) {
			prefs(context).edit().putString(KEY_REFERRER, referrer).commit();
		}
	}
}
