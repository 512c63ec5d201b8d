/*
 * Checks the Google Play shop bridge against the stubstore test store: listing, purchasing,
 * listing owned purchases and consuming. Each answer comes back as a NativeGame callback. After
 * every test the store is set unpaid and every owned item is consumed, so no purchase carries into
 * the next test.
 */
package org.lanritix.xgshop.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayShopGoogleDeviceTest {
	private XGShopGooglePlayCpp2Java shop;

	@Before
	public void start() {
		Game.start();
		shop = (XGShopGooglePlayCpp2Java) XGShopGooglePlayCpp2Java.getCpp2JavaObject();
	}

	@After
	public void unpaidAndNothingOwned() {
		Store.setPaid(false);
		for (Store.Owned o : Store.owned()) {
			Store.consume(o.token);
		}
	}

	/** The arguments of the game's next callback of that name. */
	private static Object[] answer(String method) {
		// Waits up to 10 s for the first callback of that name, returns its arguments and clears
		// the record.
		NativeGame.await("XGShopGooglePlayJava2Cpp." + method + "(", 10000);
		Object[] args = NativeGame.args("XGShopGooglePlayJava2Cpp." + method).get(0);
		NativeGame.clear();
		return args;
	}

	private Object[] buyPaid(String payload) {
		// Argument 1 of the answer is the purchase JSON and argument 2 is a second non-empty
		// string.
		Store.setPaid(true);
		shop.purchase("coins_100", payload);
		return answer("OnPurchaseFinished");
	}

	@Test
	public void listProductGivesDetailsOfTheSkusOnSale() throws Exception {
		// The unknown sku nope is dropped, and details come back in the order the skus were
		// requested.
		shop.listProduct(new String[] {"coins_100", "coins_500", "nope"});
		Object[] a = answer("OnListProductFinished");
		assertEquals(1, a[0]);
		assertArrayEquals(new String[] {"coins_100", "coins_500"}, (String[]) a[1]);
		String[] details = (String[]) a[2];
		assertEquals(2, details.length);
		JSONObject d = new JSONObject(details[0]);
		assertEquals("coins_100 inapp $0.99 100 Coins", d.getString("productId") + " " + d.getString("type")
				+ " " + d.getString("price") + " " + d.getString("title"));
		assertFalse(d.getString("description").isEmpty());
		assertEquals("coins_500", new JSONObject(details[1]).getString("productId"));
	}

	@Test
	public void purchaseIsAnsweredUnpaidUnlessPaid() throws Exception {
		// Unpaid, the purchase answers -1 and two empty strings.
		shop.purchase("coins_100", "p1");
		assertArrayEquals(new Object[] {-1, "", ""}, answer("OnPurchaseFinished"));

		Object[] a = buyPaid("p1");
		assertEquals(1, a[0]);
		JSONObject json = new JSONObject((String) a[1]);
		// The JSON keeps the payload and product id, with purchase state 0.
		assertEquals("p1 coins_100 0", json.getString("developerPayload") + " " + json.getString("productId")
				+ " " + json.getInt("purchaseState"));
		assertFalse(json.getString("purchaseToken").isEmpty() || json.getString("orderId").isEmpty());
		assertFalse(((String) a[2]).isEmpty());
	}

	@Test
	public void listPurchasedGivesTheOwnedPurchase() {
		Object[] bought = buyPaid("p1");
		// listPurchased returns the same two strings the purchase gave, one array entry per owned
		// item.
		shop.listPurchased();
		Object[] a = answer("OnListPurchasedFinished");
		assertEquals(1, a[0]);
		assertArrayEquals(new String[] {(String) bought[1]}, (String[]) a[1]);
		assertArrayEquals(new String[] {(String) bought[2]}, (String[]) a[2]);
	}

	@Test
	public void consumeFinishesAnOwnedPurchaseOnce() {
		String json = (String) buyPaid("p1")[1];
		shop.consume(json);
		assertArrayEquals(new Object[] {1, json}, answer("OnConsumeFinished"));
		// A second consume of the same JSON fails with -1, and text that is not JSON fails the
		// same way.
		shop.consume(json);
		assertArrayEquals(new Object[] {-1, ""}, answer("OnConsumeFinished"));
		shop.consume("not json");
		assertArrayEquals(new Object[] {-1, ""}, answer("OnConsumeFinished"));
	}
}
