/*
 * Checks the Amazon shop bridge against the stubstore test store: the shop database copied from
 * assets, product listing and purchases. The store's paid switch decides whether a purchase
 * succeeds and is reset after each test. Answers are read from the calls NativeGame records.
 */
package org.lanritix.xgshop.amazoniap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class AmazonShopTest {
	private static final String PURCHASED = "XGAmazonIAPJava2Cpp.OnPurchaseFinished";
	private static final String LISTED = "XGAmazonIAPJava2Cpp.OnListProductFinished";
	private Activity activity;
	private XGAmazonIAPCpp2Java shop;

	@Before
	public void start() {
		activity = Game.start();
		shop = (XGAmazonIAPCpp2Java) XGAmazonIAPCpp2Java.getCpp2JavaObject();
	}

	@After
	public void unpaid() {
		Store.setPaid(false);
	}

	private static Object[] answer(String name) {
		// Waits up to 10 s, takes the first recorded call of that name and clears the record so
		// the next answer starts fresh.
		NativeGame.await(name + "(", 10000);
		Object[] args = NativeGame.args(name).get(0);
		NativeGame.clear();
		return args;
	}

	/** The request id that the last purchase call logged. */
	private static String lastRequestId() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XGAmazonIAPCpp2Java");
		// The log line is "purchase request" followed directly by the id, so cutting off that many
		// characters leaves the id. It must be read after purchase and before that tag logs
		// anything else.
		return logs.get(logs.size() - 1).msg.substring("purchase request".length());
	}

	@Test
	public void shopDatabaseIsTheAssetCopiedOnce() throws Exception {
		Path db = new File(Environment.getExternalStorageDirectory(), "com.obveza.blackjack/assets/shop.db").toPath();
		assertEquals(db.toString(), XGAmazonIAPCpp2Java.getShopDBPath());
		// The file at that path holds exactly the bytes of the asset.
		assertArrayEquals(activity.getAssets().open("shop.db").readAllBytes(), Files.readAllBytes(db));
		// After the copy is overwritten, running initDB again keeps the single byte, so an
		// existing file is not copied over.
		Files.write(db, new byte[] {7});
		XGAmazonHelper.initDB(activity);
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(db));
	}

	@Test
	public void listProductGivesTheKnownItemsAndFailsAnEmptyList() throws Exception {
		// Unknown skus are left out; the answer is status 1 with the known sku and its JSON
		// details.
		shop.listProduct(new String[] {"coins_100", "nope"});
		Object[] a = answer(LISTED);
		assertEquals(1, a[0]);
		assertArrayEquals(new String[] {"coins_100"}, (String[]) a[1]);
		JSONObject item = new JSONObject(((String[]) a[2])[0]);
		assertEquals("coins_100 $0.99 100 Coins", item.getString("sku") + " " + item.getString("price")
				+ " " + item.getString("title"));
		assertFalse(item.getString("description").isEmpty());

		// An empty sku list fails with -220 and two empty arrays.
		shop.listProduct(new String[0]);
		assertArrayEquals(new Object[] {-220, new String[0], new String[0]}, answer(LISTED));
	}

	@Test
	public void purchaseIsAnsweredUnpaidUnlessPaid() {
		shop.purchase("coins_100");
		// Unpaid, the purchase answers -223 with its request id, an empty third argument and the
		// store's user id.
		assertArrayEquals(new Object[] {-223, lastRequestId(), "", Store.userId()}, answer(PURCHASED));

		Store.setPaid(true);
		shop.purchase("coins_100");
		String requestId = lastRequestId();
		Object[] a = answer(PURCHASED);
		// Paid, the answer is status 0 with a non-empty third argument.
		assertEquals(0, a[0]);
		assertEquals(requestId, a[1]);
		assertFalse(((String) a[2]).isEmpty());
		assertEquals(Store.userId(), a[3]);
	}
}
