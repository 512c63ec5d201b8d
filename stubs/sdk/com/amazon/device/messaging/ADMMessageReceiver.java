// Stand-in for Amazon Device Messaging's ADMMessageReceiver (com.amazon.device.messaging): the
// app's receiver for ADM broadcasts, made with the handler class that gets them. Each broadcast
// (com.amazon.device.messaging.intent.REGISTRATION from ADM.startRegister) goes to a new instance
// of that handler, whose onRegistered gets the id.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		mHandlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ADMMessageHandlerBase handler;
		try {
			handler = mHandlerClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + mHandlerClass.getName(), e);
		}
		handler.deliver(context, intent);
	}
}
