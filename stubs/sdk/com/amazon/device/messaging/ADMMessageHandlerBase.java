// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (com.amazon.device.messaging): the
// base of the app's ADM handler service. Only the four callbacks its subclass overrides and a
// constructor with a name; a registration intent (action REGISTRATION, extra registration_id)
// becomes onRegistered(id). ADMMessageReceiver delivers to it through deliver().
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
	}

	/** ADMMessageReceiver's way in: the service gets the application as its base context, then the intent. */
	void deliver(Context context, Intent intent) {
		if (getBaseContext() == null) {
			attachBaseContext(context.getApplicationContext());
		}
		onHandleIntent(intent);
	}
}
