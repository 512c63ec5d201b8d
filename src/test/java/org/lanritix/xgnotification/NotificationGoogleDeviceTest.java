/*
 * Runs the notification bridge as on a device without ADM, where the token comes through the GCM
 * intent service. The token and tap helpers are shared with NotificationTest.
 */
package org.lanritix.xgnotification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google device (no ADM classes). */
@RunWith(RobolectricTestRunner.class)
public class NotificationGoogleDeviceTest {
	@Before
	public void start() {
		Game.start();
	}

	@Test
	public void deviceTokenComesThroughGcmServiceThenAtOnce() {
		String line = NotificationTest.requestTokenTwice("CXGNotificationIntentService", "onRegistered; regId:");
		// The id is the text between the first pair of quotes in the callback line.
		assertEquals(line.split("\"")[1], CXGNotificationCpp2Java.GetDeviceToken());
	}

	@Test
	public void tapWithClassNameReachesTheGameOnce() {
		// A tap intent without class_name sends nothing to the game.
		NotificationTest.tap(new Intent().putExtra("timeStamp", "1700000000").putExtra("message", "Chips"));
		assertEquals(0, NativeGame.calls().size());
		NotificationTest.tap(new Intent().putExtra("class_name", "Notification.class").putExtra("message", "Chips")
				.putExtra("msg_id", 5));
		assertEquals(Arrays.asList("CXGNotificationJava2Cpp.OnReceiveNotification(0, 5, \"Chips\")"), NativeGame.calls());
		// Another pause and resume must not deliver the same notification a second time.
		Game.controller().pause().resume();
		assertEquals(1, NativeGame.calls().size());
	}
}
