/*
 * Checks that starting the game through the test host leaves the device helper reporting the app's
 * package name and the Amazon shop database path ending in that package's assets folder.
 */
package com.obveza.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obveza.blackjack.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanritix.xgshop.amazoniap.XGAmazonIAPCpp2Java;
import org.quademex.xgdeviceutil.XGDeviceUtilsHelper;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackjackActivityTest {
	@Test
	public void startSetsTheHelpersGoing() {
		Game.start();
		assertEquals("com.obveza.blackjack", XGDeviceUtilsHelper.GetPackageName());
		assertTrue(XGAmazonIAPCpp2Java.getShopDBPath().endsWith("/com.obveza.blackjack/assets/shop.db"));
	}
}
