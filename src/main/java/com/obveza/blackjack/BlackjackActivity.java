/*
 * Starts the game's platform helpers when the activity is created and passes later lifecycle
 * events on to them. Every helper is initialised once in onCreate, and the two shop helpers share
 * one handler bound to the main looper. onActivityResult hands each result to both the Google Play
 * shop helper and the Facebook helper.
 */
package com.obveza.blackjack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.lanritix.socket.CXSocketHelper;
import org.lanritix.xgemail.XGEmailHelper;
import org.lanritix.xgfacebook.XGFBHelper;
import org.lanritix.xggoogleanalytics.XGGoogleAnalyticsHelper;
import org.lanritix.xglogger.Log;
import org.lanritix.xgnotification.CXGNotificationHelper;
import org.lanritix.xgshop.amazoniap.XGAmazonHelper;
import org.lanritix.xgshop.amazoniap.XGAmazonIAPObserver;
import org.lanritix.xgshop.googleplay.XGShopGooglePlayIabHelper;
import org.lanritix.xgsms.XGSmsHelper;
import org.quademex.xgdeviceutil.XGDeviceUtilsHelper;

/**
 * The start: sets going every helper that needs the activity, with its settings from res/values.
 */
public class BlackjackActivity extends Activity {
	private static final String TAG = "BlackjackActivity";

	/**
	 * The helper keeps itself only weakly, so the activity holds it while it lives.
	 */
	private XGShopGooglePlayIabHelper mIabHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Made once here and given to both shop helpers, so anything they post to it runs on the
		// UI thread.
		Handler handler = new Handler(Looper.getMainLooper());

		XGDeviceUtilsHelper.Init(this);
		XGEmailHelper.Init(this);
		XGSmsHelper.Init(this);
		// The new object is not kept, so only what its constructor does with the activity has any
		// effect.
		new CXSocketHelper(this);
		XGFBHelper.init(this, getString(R.string.facebook_app_id));
		XGGoogleAnalyticsHelper.init(this, getString(R.string.ga_tracking_id),
				getResources().getInteger(R.integer.ga_dispatch_period), true, false);
		CXGNotificationHelper.init(this, getString(R.string.gcm_sender_id));

		XGShopGooglePlayIabHelper.init(this, handler);
		// onActivityResult uses this field without a null check, so this line must run before any
		// activity result can arrive.
		mIabHelper = XGShopGooglePlayIabHelper.getTargaIabHelper();
		XGAmazonHelper.init(this, handler, getResources().getBoolean(R.bool.shop_release));
		// Registered only after the Amazon helper's init, with the activity as the observer's
		// context.
		PurchasingManager.registerObserver(new XGAmazonIAPObserver(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A tapped notification reopens the running game; onResume reads it from getIntent().
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CXGNotificationHelper.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both helpers in turn, the shop first; nothing here filters on
		// requestCode, so each helper is left to pick out the codes it started.
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
		XGFBHelper.onActivityResult(this, requestCode, resultCode, data);
	}
}
