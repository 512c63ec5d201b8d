/*
 * Checks the notification bridge as on a device with ADM: token requests, posting a notification
 * and the intent it opens, taps reaching the game, and ADM checksum verification. A tap is
 * simulated by pausing the activity, delivering a new intent and resuming it. The game's side is
 * read from NativeGame, and requestTokenTwice, tap and logged are shared with
 * NotificationGoogleDeviceTest.
 */
package org.lanritix.xgnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obveza.blackjack.BlackjackActivity;
import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Amazon device (ADM present). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Prefix of the callback line that delivers the device token.
	 */
	static final String TOKEN = "CXGNotificationJava2Cpp.OnRequestToken";
	private BlackjackActivity activity;

	@Before
	public void start() throws Exception {
		// A new process: no ADM object is left from an earlier test.
		java.lang.reflect.Field adm = CXGNotificationHelper.class.getDeclaredField("s_adm");
		// The field is private, so reflection opens it before setting it to null.
		adm.setAccessible(true);
		adm.set(null, null);
		activity = Game.start();
	}

	@Test
	public void deviceTokenComesThroughAdmHandlerThenAtOnce() {
		// No token is known before the first request.
		assertNull(CXGNotificationCpp2Java.GetDeviceToken());
		String line = requestTokenTwice("ADMMessageHandler", "onRegistered");
		assertEquals(line.split("\"")[1], CXGNotificationCpp2Java.GetDeviceToken());
	}

	@Test
	public void postedNotificationOpensTheGameWithTheMessage() {
		CXGNotificationHelper.postNotification(activity, 7, "Blackjack", android.R.drawable.sym_def_app_icon,
				BlackjackActivity.class, "Your chips are waiting", 42, "1700000000");
		Notification n = notifications().getNotification(7);
		assertEquals("Blackjack", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your chips are waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BlackjackActivity.class.getName(), opens.getComponent().getClassName());
		// The action is a fixed prefix followed directly by the timestamp that was passed in.
		assertEquals("org.lanritix.xgnotification.ON_MESSAGE1700000000", opens.getAction());
		assertEquals("Your chips are waiting", opens.getStringExtra("message"));
		assertEquals(42, opens.getIntExtra("msg_id", 0));
		assertEquals("1700000000", opens.getStringExtra("timeStamp"));
		// The pending intent that opens the game must be immutable.
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		// A second notification with the same time opens the game with its own message.
		CXGNotificationHelper.postNotification(activity, 8, "Blackjack", android.R.drawable.sym_def_app_icon,
				BlackjackActivity.class, "Double chips now", 43, "1700000000");
		opens = shadowOf(notifications().getNotification(8).contentIntent).getSavedIntent();
		assertEquals("Double chips now", opens.getStringExtra("message"));
		assertEquals(43, opens.getIntExtra("msg_id", 0));
	}

	@Test
	public void tapWithTimeStampCancelsNotificationZeroAndReachesTheGameOnce() {
		// A tap with class_name but no timeStamp sends nothing to the game.
		tap(new Intent().putExtra("class_name", "Notification.class").putExtra("message", "Chips"));
		assertEquals(0, NativeGame.calls().size());
		CXGNotificationHelper.postNotification(activity, 0, "Blackjack", android.R.drawable.sym_def_app_icon,
				BlackjackActivity.class, "Chips", 5, "1700000000");
		tap(shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent());
		// Tapping the posted notification removes notification 0 and delivers its message once; a
		// later pause and resume does not deliver it again.
		assertNull(notifications().getNotification(0));
		assertEquals(Arrays.asList("CXGNotificationJava2Cpp.OnReceiveNotification(0, 5, \"Chips\")"), NativeGame.calls());
		Game.controller().pause().resume();
		assertEquals(1, NativeGame.calls().size());
	}

	@Test
	public void checksumIsOverSortedPairsWithoutCollapseKey() {
		Bundle extras = new Bundle();
		extras.putString("b", "2");
		extras.putString("a", "1");
		// collapse_key is left out of the sum, and the pairs are sorted to a:1,b:2 whatever order
		// they were added in.
		extras.putString("collapse_key", "chips");
		extras.putString("adm_message_md5", "Xvb142mSeo7pSjdDDASyeA=="); // Base64(MD5("a:1,b:2"))
		new ADMMessageHandler().verifyMD5Checksum(extras);
		assertFalse(logged("ADMMessageHandler", "verification failure"));
		// Changing one value after the checksum was set must be logged as a verification failure.
		extras.putString("a", "x");
		new ADMMessageHandler().verifyMD5Checksum(extras);
		assertTrue(logged("ADMMessageHandler", "verification failure"));
	}

	/** First request: the id comes later through the callback logged as tag/text; second: the same at once. */
	static String requestTokenTwice(String tag, String text) {
		// The first request is answered later through the callback, so the test waits for it and
		// reads the id from argument 1.
		CXGNotificationCpp2Java.RequestDeviceToken();
		String line = NativeGame.await(TOKEN, 5000);
		String id = (String) NativeGame.args(TOKEN).get(0)[1];
		assertEquals(TOKEN + "(1, \"" + id + "\")", line);
		assertFalse(id.isEmpty());
		// The handler named by tag must have logged the given text followed directly by the id.
		assertTrue(logged(tag, text + id));
		NativeGame.clear();
		// The second request is answered synchronously: the record already holds the same line
		// when the call returns.
		CXGNotificationCpp2Java.RequestDeviceToken();
		assertEquals(Arrays.asList(line), NativeGame.calls());
		return line;
	}

	static void tap(Intent intent) {
		// Pause, then new intent, then resume: the order an activity sees when a notification
		// brings it back, so onResume finds the tap through getIntent.
		Game.controller().pause().newIntent(intent).resume();
	}

	static boolean logged(String tag, String text) {
		// Searches only the given tag's lines and matches any substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
