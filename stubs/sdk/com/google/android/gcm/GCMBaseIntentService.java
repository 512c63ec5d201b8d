// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm): the base of
// the app's service that gets GCM's callbacks. Only the four callbacks its subclass overrides and
// a constructor with a name; a registration intent (action REGISTRATION, extra registration_id)
// becomes onRegistered(context, id). GCMRegistrar delivers to it through deliver().
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String name) {
		super(name);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only registration intents are handled, always as onRegistered; the library also routes
		// messages to onMessage and error or unregistration replies to onError or onUnregistered.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
	}

	/** GCMRegistrar's way in: the service gets the application as its base context, then the intent. */
	void deliver(Context context, Intent intent) {
		if (getBaseContext() == null) {
			attachBaseContext(context.getApplicationContext());
		}
		onHandleIntent(intent);
	}
}
