/*
 * GCM intent service whose only active callback passes a new registration id to native code with
 * the success code, which completes the request that registerGCM starts. Errors, incoming messages
 * and unregistration are ignored.
 */
package org.lanritix.xgnotification;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import org.lanritix.xglogger.Log;

public class CXGNotificationIntentService extends GCMBaseIntentService
{
	private static final String TAG = "CXGNotificationIntentService";

	public CXGNotificationIntentService()
	{
		super("CXGNotificationIntentService");
	}
	@Override
	protected void onError(Context context, String errorId)
	{
	}

	@Override
	protected void onMessage(Context context, Intent msgIntent)
	{
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		Log.d(TAG, "onRegistered; regId:" + regId);
		CXGNotificationJava2Cpp.OnRequestToken(CXGNotificationHelper.NotificationErrorCode.eSuccess.value(), regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
	}
}
