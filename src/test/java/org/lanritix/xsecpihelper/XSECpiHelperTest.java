/*
 * Robolectric tests drive XSECpiHelper against a loopback AdServer that each test starts, checking
 * the rate request Init sends, the track lines recorded per network init, the log lines the
 * network SDK classes write, and the install-referrer handling. Before each test the static mCpiId
 * is reset by reflection and the game is started, and after it the test's server is stopped, so no
 * test sees another's server or id. The assertions read the server's recorded request lines as
 * text.
 */
package org.lanritix.xsecpihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obveza.blackjack.host.AdServer;
import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XSECpiHelperTest {
	private Activity game;
	/**
	 * Set by init; it stays null in tests that never call init, and one test clears it after
	 * stopping the server itself, so stop() skips it.
	 */
	private AdServer server;

	@Before
	public void start() throws Exception {
		field("mCpiId").setInt(null, 0); // static state left by an earlier test's Init
		game = Game.start();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/**
	 * Reads private static fields of XSECpiHelper by reflection, which is why callers pass null as
	 * the instance.
	 */
	private static Field field(String name) throws Exception {
		Field f = XSECpiHelper.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * A fresh server per call, then Init with app id 1 and unique id "udid1", the values that
	 * tracked() and the getSendRate assertions expect.
	 */
	private void init(String rates) {
		server = AdServer.start(rates);
		XSECpiHelper.Init(game, "udid1", server.address(), 1);
	}

	/**
	 * Matches the whole line, so the cids and dcids text must be exactly as the server prints a
	 * JSON array, for example "[14,19]" with no spaces; on failure the message lists every
	 * request.
	 */
	private void tracked(String cids, String dcids) {
		assertTrue(server.requests().toString(), server.requests().contains("track app_id=1 cids=" + cids + " dcids=" + dcids + " unique_id=udid1"));
	}

	/**
	 * Passes on the first message under tag that contains msg; otherwise it throws with the tag's
	 * whole captured log.
	 */
	private static void logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(msg))
				return;
		throw new AssertionError(tag + " never logged " + msg + ": " + ShadowLog.getLogsForTag(tag));
	}

	/**
	 * The idle of 100 ms gives the receivers time to run before the test reads what they stored.
	 */
	private void referrer(String referrer) {
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		NativeGame.idle(100);
	}

	@Test
	public void initAsksRatesForAllNetworksAndTracksFinalizeStopsLaterInits() {
		init("");
		// An empty rate list still makes Init ask rates for every id from 1 to 19, in order.
		assertEquals("getSendRate app_id=1 cids=[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19]", server.requests().get(0));
		tracked("[14,19]", "[]");
		// After InitFinalize a network init is refused, and the initOnce flag is stored in the
		// default preferences.
		XSECpiHelper.InitFinalize();
		assertFalse(XSECpiHelper.initTapjoy("tj", "secret"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("initOnce", false));
	}

	@Test
	public void networkInitsReachTheirSdksAndTrackRateZeroIsDroppedAndEndsInits() {
		// Id 1 gets 100 percent, id 5 gets 0, and every other id asked gets the server's default
		// of 100.
		init("1=100&5=0");
		assertTrue(XSECpiHelper.initTapjoy("tj", "tjsecret"));
		logged("TapjoyConnect", "appId=tj secretKey=tjsecret");
		tracked("[1]", "[]");
		assertTrue(XSECpiHelper.initPlayHaven("phtoken", "phsecret"));
		logged("PHPublisherOpenRequest", "token=phtoken secret=phsecret");
		assertTrue(XSECpiHelper.initW3I(77));
		logged("W3iConnect", "appWasRun appId=77");
		assertTrue(XSECpiHelper.initSponsorPay("spapp"));
		logged("SponsorPay", "start appId=spapp");
		assertTrue(XSECpiHelper.initAarki("aarkiapp", "aarkisecret"));
		logged("AarkiContact", "registerApp appId=aarkiapp secretKey=aarkisecret");
		assertTrue(XSECpiHelper.initfreeMyApps());
		logged("FiksuTrackingManager", "initialize com.obveza.blackjack");
		assertTrue(XSECpiHelper.initmMedia("goal1"));
		logged("MMAdView", "goalId=goal1");
		assertTrue(XSECpiHelper.initLeadbolt("lbtrack", "lbsecret"));
		logged("LBTracker", "trackId=lbtrack secretKey=lbsecret");
		// The ids for PlayHaven through Leadbolt, in call order; tracked() only checks
		// containment, so this order is not checked.
		for (String id : new String[] {"10", "7", "2", "17", "11", "18", "6"})
			tracked("[" + id + "]", "[]");
		assertTrue(XSECpiHelper.initChartboost("cbapp", "cbsig"));
		// Chartboost is id 5, whose rate is 0, so its id is expected in dcids rather than cids,
		// and every init after it is refused.
		tracked("[]", "[5]");
		assertFalse(XSECpiHelper.initTapjoy("tj", "tjsecret"));
	}

	@Test
	public void appRedeemRegistersEngagementWithHashedSecret() throws Exception {
		// A device without a device id (IMEI) or serial: the ANDROID_ID is the uuid.
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId(null);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		init("");
		AppRedeemSDK.setServer(server.address());
		assertTrue(XSECpiHelper.initAppRedeem("app9", 1, 2, 3, 4));
		tracked("[3]", "[]");
		Uri q = Uri.parse("http://x/?" + server.await("redeem ", 5000).substring(7));
		String uuid = q.getQueryParameter("uuid");
		assertEquals("a1b2c3", uuid);
		assertEquals("app9", q.getQueryParameter("appid"));
		assertEquals("0", q.getQueryParameter("actionid"));
		// With uuid a1b2c3, k is the upper-case MD5 of "a1b2c313" and actionidk that of
		// "a1b2c3013", since a String plus int concatenates digits.
		assertEquals(AppRedeemSDK.md5(uuid + 13).toUpperCase(), q.getQueryParameter("k"));
		assertEquals(AppRedeemSDK.md5(uuid + 0 + 13).toUpperCase(), q.getQueryParameter("actionidk"));
		// Reading the device id refused (no phone-state permission): the engagement still goes out.
		shadowOf(game.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertTrue(XSECpiHelper.initAppRedeem("app10", 1, 2, 3, 4));
		// The exact prefix fixes the field order: uuid and sid both carry the ANDROID_ID, while
		// imei and sernum are empty.
		server.await("redeem uuid=a1b2c3&sid=a1b2c3&imei=&sernum=&v=3&appid=app10&", 5000);
	}

	@Test
	public void onStartStartsFlurryAndChartboostAndOnStopEndsThem() {
		init("");
		XSECpiHelper.initFlurry("flurrykey");
		XSECpiHelper.onStart();
		logged("FlurryAgent", "onStartSession apiKey=flurrykey");
		logged("Chartboost", "onStart");
		// onStart is expected to track Flurry as id 4 and Chartboost as id 5 in separate requests.
		tracked("[4]", "[]");
		tracked("[5]", "[]");
		XSECpiHelper.onStop();
		logged("FlurryAgent", "onEndSession apiKey=flurrykey");
		logged("Chartboost", "onStop");
	}

	@Test
	public void installReferrerIsStoredAndChoosesTheOnlyNetwork() {
		// Sent before any Init; the receivers split utm_source and utm_campaign into the default
		// preferences, and every listed receiver logs the full string.
		referrer("utm_source=8&utm_campaign=spring");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		assertEquals("8", prefs.getString("utm_source", null));
		assertEquals("spring", prefs.getString("utm_campaign", null));
		for (String tag : new String[] {"ReferralReceiver", "InstallReferrerReceiver", "AarkiInstallReceiver", "MdotmReceiver"})
			logged(tag, "utm_source=8&utm_campaign=spring");
		assertEquals("utm_source=8&utm_campaign=spring", game.getSharedPreferences("gav2_campaign", Context.MODE_PRIVATE).getString("referrer", null));

		init("");
		// With a referrer stored, Init does not open with a rate request for all networks.
		assertFalse(server.requests().toString(), server.requests().get(0).startsWith("getSendRate"));
		tracked("[14,19]", "[]");
		AppRedeemSDK.setServer(server.address());
		// Tapjoy is refused, while AppRedeem is accepted, asks a rate for id 3 alone and is
		// tracked; a second AppRedeem init is then refused.
		assertFalse(XSECpiHelper.initTapjoy("tj", "tjsecret"));
		assertTrue(XSECpiHelper.initAppRedeem("app9", 1, 2, 3, 4));
		assertTrue(server.requests().contains("getSendRate app_id=1 cids=[3]"));
		tracked("[3]", "[]");
		assertFalse(XSECpiHelper.initAppRedeem("app9", 1, 2, 3, 4));

		referrer("utm_source=google&utm_campaign=x");
		// A later referrer with utm_source=google leaves "0" stored, not the text.
		assertEquals("0", prefs.getString("utm_source", null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ratesFallBackTo90WhenTheServerIsDown() throws Exception {
		init("");
		server.stop();
		// Init runs again against the stopped server's address, so the rate request fails and
		// every id from 1 to 19 is expected at 90 in mCpiProptList.
		XSECpiHelper.Init(game, "udid1", server.address(), 1);
		Map<Integer, Integer> rates = (Map<Integer, Integer>) field("mCpiProptList").get(null);
		assertEquals(19, rates.size());
		for (int id = 1; id <= 19; id++)
			assertEquals(Integer.valueOf(90), rates.get(id));
		// Already stopped here, so it is cleared to keep stop() from stopping it a second time.
		server = null;
	}
}
