// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm): only the members
// org.lanritix.xgnotification.CXGNotificationHelper calls. The messaging server is plain: register
// issues a new random registration id, keeps it in the app's SharedPreferences (getRegistrationId
// answers "" before any) and hands it, on the main thread, to onRegistered(context, id) of the
// app's GCMBaseIntentService subclass that the manifest declares for
// com.google.android.c2dm.intent.REGISTRATION (found through the package manager).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		// The library also throws IllegalStateException when the Google Services Framework package
		// is missing; that is not checked here.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API level 8, device has " + Build.VERSION.SDK_INT);
		}
	}

	/** The manifest must declare a service for the REGISTRATION action. */
	public static void checkManifest(Context context) {
		registrationService(context);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String senderId) {
		// The library asks Google's GCM service and stores the id only when its broadcast replies;
		// here a random UUID is stored at once, and the service, made by reflection without
		// onCreate, hears onRegistered on the main thread rather than a worker thread.
		final String regId = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
		Log.i(TAG, "registered sender " + senderId + ": " + regId);
		final Context app = context.getApplicationContext();
		final String serviceName = registrationService(context);
		final Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, regId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GCMBaseIntentService service;
				try {
					service = (GCMBaseIntentService) Class.forName(serviceName, true, app.getClassLoader())
							.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot create " + serviceName, e);
				}
				service.deliver(app, intent);
			}
		});
	}

	private static String registrationService(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			throw new IllegalStateException("No service declared for " + ACTION_REGISTRATION
					+ " in the manifest of " + context.getPackageName());
		}
		return services.get(0).serviceInfo.name;
	}
}
