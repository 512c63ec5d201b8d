/*
 * Robolectric tests call the static helpers of XGDeviceUtilsHelper, Log, CXGEmailCpp2Java and
 * CXGSmsCpp2Java after Game.start, and check the effects through Robolectric shadows: started
 * intents, the latest alert dialog, package and connectivity manager shadows, sticky battery
 * broadcasts and registered StatFs stats. The helpers take no activity, yet their intents and
 * services are read from the started activity's shadow. Calls back into the game are read from
 * NativeGame.calls after an idle.
 */
package org.quademex.xgdeviceutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanritix.xgemail.CXGEmailCpp2Java;
import org.lanritix.xglogger.Log;
import org.lanritix.xgsms.CXGSmsCpp2Java;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	/**
	 * The activity from Game.start; every started intent and system service the tests check is
	 * read through it.
	 */
	private Activity a;

	@Before
	public void start() {
		a = Game.start();
	}

	/**
	 * Shared by the email, SMS and alert-view tests to read the latest dialog's text.
	 */
	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void logKeepsLevelAndSwitch() {
		try {
			Log.setLogLevel(Log.WARN);
			// At WARN level the debug call writes nothing and returns 0, the warning is kept, and
			// disabling logging then drops even the error.
			assertEquals(0, Log.d("T", "quiet"));
			Log.w("T", "loud");
			Log.setEnable(false);
			Log.e("T", "off");
		} finally {
			// The finally restores full logging even when an assertion fails, so later tests still
			// see their log lines.
			Log.setLogLevel(Log.VERBOSE);
			Log.setEnable(true);
		}
		// Only "loud" may reach ShadowLog under tag T.
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertEquals("loud", ShadowLog.getLogsForTag("T").get(0).msg);
	}

	@Test
	public void emailOpensChooserElseSaysNoApp() {
		CXGEmailCpp2Java.SendEmail("Blackjack", "I won");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertEquals("Blackjack", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won", send.getStringExtra(Intent.EXTRA_TEXT));
		// From here Robolectric refuses to start an intent that nothing resolves, and no mail app
		// is registered, so the second send must fall back to the no-app dialog.
		shadowOf(a.getApplication()).checkActivities(true);
		CXGEmailCpp2Java.SendEmail("Blackjack", "I won");
		assertEquals("You don't have any installed apps to send email", dialogMessage());
	}

	@Test
	public void smsOpensMessagingElseSaysNoApp() {
		CXGSmsCpp2Java.SendSms("I won");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("I won", sms.getStringExtra("sms_body"));
		// As with email: the SMS intent now resolves to nothing, so the helper is expected to show
		// its no-app dialog.
		shadowOf(a.getApplication()).checkActivities(true);
		CXGSmsCpp2Java.SendSms("I won");
		assertEquals("You don't have any installed apps to send sms", dialogMessage());
	}

	@Test
	public void openUrlAndVibrate() {
		XGDeviceUtilsHelper.OpenUrl("http://127.0.0.1/table");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/table", view.getDataString());
		XGDeviceUtilsHelper.Vibrate();
		// One call to Vibrate is expected to run the vibrator for 500 ms.
		assertEquals(500, shadowOf(a.getSystemService(android.os.Vibrator.class)).getMilliseconds());
	}

	@Test
	public void idsAnswerAndOpenUdidLastsAcrossStarts() {
		String udid = XGDeviceUtilsHelper.GetOpenUDID();
		// The OpenUDID is expected as 64 lower-case hex digits; after a second Game.start the
		// helper reports it inited and returns the same value.
		assertTrue(udid.matches("[0-9a-f]{64}"));
		Game.start();
		assertTrue(XGDeviceUtilsHelper.IsOpenUDIDInited());
		assertEquals(udid, XGDeviceUtilsHelper.GetOpenUDID());
		// These three are only run, to show they don't throw; their results are not checked.
		XGDeviceUtilsHelper.GetAndroidID();
		XGDeviceUtilsHelper.GetDeviceID();
		XGDeviceUtilsHelper.GetMACAddress();
	}

	@Test
	public void deviceAndAppInfo() {
		assertEquals(Build.MODEL, XGDeviceUtilsHelper.GetDeviceModel());
		assertEquals(Build.VERSION.RELEASE, XGDeviceUtilsHelper.GetOSVersion());
		assertEquals("1.0", XGDeviceUtilsHelper.GetAppVersion());
		assertEquals("com.obveza.blackjack", XGDeviceUtilsHelper.GetPackageName());
		// Six two-digit fields: three joined by dots, a space, then three joined by colons.
		assertTrue(XGDeviceUtilsHelper.GetCurrentDateAndTime().matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Orientation 1 and a null device name are what the helper returns under Robolectric's
		// default configuration.
		assertEquals(1, XGDeviceUtilsHelper.GetDeviceOrientation());
		assertNull(XGDeviceUtilsHelper.GetDevicename());
	}

	@Test
	public void capabilitiesFollowFeaturesAndApps() {
		// Running both ways shows each answer follows its feature flag, not a fixed value; the
		// camera is set opposite to telephony to show it is read on its own.
		for (boolean on : new boolean[] { true, false }) {
			shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, on);
			shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, !on);
			assertEquals(on, XGDeviceUtilsHelper.IsSMSAvailable());
			assertEquals(on, XGDeviceUtilsHelper.IsPhoneAvailable());
			assertEquals(!on, XGDeviceUtilsHelper.IsCameraAvailable());
		}
		// No activity handles ACTION_SEND of type text/html at first, so email is unavailable; one
		// resolve entry for exactly that intent makes it available.
		assertFalse(XGDeviceUtilsHelper.IsEmailAvailable());
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail.app";
		mail.activityInfo.name = "mail.app.Compose";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mail);
		assertTrue(XGDeviceUtilsHelper.IsEmailAvailable());
	}

	@Test
	public void jailbreakFollowsBuildTags() {
		// Build.TAGS is a final static, so it is set by reflection.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
		assertFalse(XGDeviceUtilsHelper.IsJailBroken());
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "dev,test-keys");
		assertTrue(XGDeviceUtilsHelper.IsJailBroken());
	}

	/**
	 * Installs network info for one type: CONNECTED maps to detailed CONNECTED, any other state to
	 * DISCONNECTED, and both are marked available.
	 */
	private void net(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean up = state == NetworkInfo.State.CONNECTED;
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
	}

	@Test
	public void networkStatusIsWifiMobileOrNone() {
		net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// Expected codes are 2 for Wi-Fi alone, 1 once mobile is connected too, so mobile is
		// preferred over Wi-Fi, and 0 when neither is connected.
		assertEquals(2, XGDeviceUtilsHelper.GetNetworkStatus());
		net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		assertEquals(1, XGDeviceUtilsHelper.GetNetworkStatus());
		net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		assertEquals(0, XGDeviceUtilsHelper.GetNetworkStatus());
		// A Wi-Fi-only tablet has no mobile network at all.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With the mobile entry null, a connected Wi-Fi must still give 2, so a missing mobile
		// network must not break the check.
		net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertEquals(2, XGDeviceUtilsHelper.GetNetworkStatus());
	}

	@Test
	public void batteryIsPercentOrMinus100() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		a.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		// Level 45 on scale 50 is expected as 90 percent; a sticky intent with no level extra
		// gives -100.
		assertEquals(90f, XGDeviceUtilsHelper.GetCurrentBettery(), 0.001f);
		a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals(-100f, XGDeviceUtilsHelper.GetCurrentBettery(), 0.001f);
	}

	@Test
	public void diskSpaceAndDirectories() {
		// The 262144 blocks, at Robolectric's 4096-byte StatFs block, make 2^30 bytes, so the
		// expected 1 follows the total size counted in units of 2^30 bytes, not the 10 available
		// blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 10, 10);
		assertEquals(1f, XGDeviceUtilsHelper.GetDiskSpace(), 0.001f);
		assertEquals(a.getFilesDir().getAbsolutePath(), XGDeviceUtilsHelper.GetDocumentDirectory());
		assertEquals(a.getCacheDir().getAbsolutePath(), XGDeviceUtilsHelper.GetCacheDirectory());
		// Code 1 gives the public Music folder, 9 DCIM, 10 the app's own external files folder,
		// and the unknown code 11 an empty string.
		assertTrue(XGDeviceUtilsHelper.GetExternalDirectory(1).endsWith("/" + Environment.DIRECTORY_MUSIC));
		assertTrue(XGDeviceUtilsHelper.GetExternalDirectory(9).endsWith("/" + Environment.DIRECTORY_DCIM));
		assertEquals(a.getExternalFilesDir(null).getAbsolutePath(), XGDeviceUtilsHelper.GetExternalDirectory(10));
		assertEquals("", XGDeviceUtilsHelper.GetExternalDirectory(11));
	}

	@Test
	public void assetCheck() {
		// Passes only while shop.db ships in the test's assets; the second argument is empty in
		// both calls.
		assertTrue(XGDeviceUtilsHelper.IsResourceExisted("shop.db", ""));
		assertFalse(XGDeviceUtilsHelper.IsResourceExisted("nope.db", ""));
	}

	@Test
	public void alertViewButtonsCallTheGame() {
		// The buttons are read and clicked in positive, neutral, negative order, and each click is
		// expected to call OnAlertViewEvent with id 1234 and index 1, 2 or 3.
		XGDeviceUtilsHelper.CreateAlertView("Bet", "Double down?", "Yes", "Maybe", "No", 1234);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bet", shadowOf(d).getTitle().toString());
		assertEquals("Double down?", dialogMessage());
		String texts = "";
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			texts += d.getButton(b).getText() + " ";
			d.getButton(b).performClick();
		}
		// The callbacks reach NativeGame only after this idle, so calls() is read after it.
		NativeGame.idle(50);
		assertEquals("Yes Maybe No ", texts);
		assertEquals(Arrays.asList("CXGDeviceUtilsJava2Cpp.OnAlertViewEvent(1234, 1)", "CXGDeviceUtilsJava2Cpp.OnAlertViewEvent(1234, 2)",
				"CXGDeviceUtilsJava2Cpp.OnAlertViewEvent(1234, 3)"), NativeGame.calls());
		// The next dialog without a neutral button shows none of the last one's.
		XGDeviceUtilsHelper.CreateAlertView(null, "Split?", "Split", null, "Stand", 1235);
		// getButton still returns the neutral view, so the check is on its visibility, not on
		// null.
		assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}
}
