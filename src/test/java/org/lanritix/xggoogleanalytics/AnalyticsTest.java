/*
 * Checks that each analytics call from the game produces the expected hit. Hits are read back from
 * the GAV2 log tag, and every line starts with the tracking id taken from resources.
 */
package org.lanritix.xggoogleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obveza.blackjack.R;
import com.obveza.blackjack.host.Game;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private String tid;

	@Before
	public void start() {
		tid = Game.start().getString(R.string.ga_tracking_id);
	}

	private static String hit(int fromEnd) {
		// fromEnd counts back from the newest hit: 0 is the last one logged and 1 the one before
		// it.
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAV2");
		return hits.get(hits.size() - 1 - fromEnd).msg;
	}

	@Test
	public void viewIsSent() {
		CXGGoogleAnalyticsCpp2Java.SendView("lobby");
		assertEquals(tid + " appview screen=\"lobby\"", hit(0));
	}

	@Test
	public void eventIsSent() {
		CXGGoogleAnalyticsCpp2Java.SendEvent("game", "level_complete", "level 1", 30);
		assertEquals(tid + " event category=\"game\" action=\"level_complete\" label=\"level 1\" value=30", hit(0));
	}

	@Test
	public void transactionIsSentWithItsItem() {
		CXGGoogleAnalyticsCpp2Java.SendTransaction("T1", "chips_100", "100 chips", "chips", 990000, 2);
		// totalMicros is price times quantity, 990000 × 2 = 1980000. The transaction is logged
		// before its item, so it sits at hit(1).
		assertEquals(tid + " transaction id=\"T1\" totalMicros=1980000", hit(1));
		assertEquals(tid + " item transactionId=\"T1\" sku=\"chips_100\" name=\"100 chips\" category=\"chips\""
				+ " priceMicros=990000 quantity=2", hit(0));
	}

	@Test
	public void uncaughtExceptionIsSentThenHandedOn() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] got = new Throwable[1];
		// The recording handler is installed before Game.start so that analytics finds it as the
		// default. The test then requires the exception to be both reported as fatal and passed on
		// to that handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
		try {
			Game.start();
			IllegalStateException boom = new IllegalStateException("bust");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(tid + " exception description=\"java.lang.IllegalStateException: bust (@Thread "
					+ Thread.currentThread().getName() + ")\" fatal=true", hit(0));
			assertSame(boom, got[0]);
		} finally {
			// Puts back the earlier handler so later tests run with the one they had.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
