// Stand-in for Amazon Device Messaging's ADM (com.amazon.device.messaging): only the members
// org.lanritix.xgnotification.CXGNotificationHelper calls. Present only on an Amazon device, where
// the service is there. The messaging server is plain: startRegister issues a new random
// registration id, keeps it in the app's SharedPreferences (getRegistrationId answers null before
// any) and broadcasts com.amazon.device.messaging.intent.REGISTRATION with it to the app, where
// ADMMessageReceiver hands it to its handler.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class ADM {
	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.amazon.device.messaging";
	private static final String KEY_REG_ID = "regId";
	private static final String TAG = "ADM";

	private final Context mContext;

	public ADM(Context context) {
		mContext = context;
	}

	/**
	 * Always true here, while the real ADM answers whether the device offers the ADM service.
	 */
	public boolean isSupported() {
		return true;
	}

	public String getRegistrationId() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
	}

	/**
	 * The id is a random UUID made at once and broadcast synchronously here; the real ADM obtains
	 * it from Amazon's servers asynchronously.
	 */
	public void startRegister() {
		String regId = UUID.randomUUID().toString();
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
		Log.i(TAG, "registered: " + regId);
		mContext.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(mContext.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}
}
