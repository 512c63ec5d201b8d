// Stand-in for IabHelper of Google's in-app billing helper, the app's side of the Play Store's billing
// service. It talks to the in-memory store (stubstore.Store): setup succeeds, inventory queries and
// consumption run off the main thread and answer on it, and a purchase answers unpaid (user cancelled)
// unless a test has made purchases paid.
package org.lanritix.xgshop.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import stubstore.Store;

public class IabHelper {
	private static final String TAG = "IabHelper";

	// Google Play billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** The store's key that signs purchase data. */
	private static KeyPair sStoreKey;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored; Google's helper keeps the key to check each purchase's
	 * signature, a check nothing here makes.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("setup: billing service connected");
		// Answers at once, on the caller's thread, and always OK; Google's helper binds to the
		// Play billing service first and can report it unavailable.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// Google's helper also checks each signature and, when details are wanted,
					// looks up owned skus too; only moreSkus are looked up here.
					for (Store.Owned o : Store.owned()) {
						inv.addPurchase(new Purchase(o.data, o.signature));
					}
					if (querySkuDetails && moreSkus != null) {
						for (String sku : moreSkus) {
							Store.Product p = Store.product(sku);
							if (p != null) {
								inv.addSkuDetails(new SkuDetails(new JSONObject().put("productId", p.sku)
										.put("type", "inapp").put("price", p.price).put("title", p.title)
										.put("description", p.description).toString()));
							}
						}
					}
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				} catch (JSONException e) {
					result = new IabResult(-1002, "Bad response received: " + e.getMessage());
				}
				logDebug("queryInventory: " + result);
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow: sku=" + sku + ", requestCode=" + requestCode);
		// Answers before returning; Google's helper opens Play's purchase screen and answers later
		// through handleActivityResult.
		if (Store.product(sku) == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
					"Item unavailable: " + sku), null);
		} else if (Store.owns(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
					"Item already owned: " + sku), null);
		} else if (!Store.isPaid()) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"User canceled (not paid)."), null);
		} else {
			try {
				String token = Store.newToken();
				String json = new JSONObject().put("orderId", "order." + Store.newToken())
						.put("packageName", act.getPackageName()).put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", extraData).put("purchaseToken", token).toString();
				String signature = sign(json);
				Store.own(sku, token, json, signature);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(json, signature));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data: " + e), null);
			}
		}
	}

	/** No purchase flow here waits on an activity result, so none is handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("handleActivityResult: requestCode=" + requestCode + ", no purchase flow pending");
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// A purchase without a token gets 8 (not owned) here; Google's helper reports a
				// missing token with its own code, -1007.
				final IabResult result = Store.consume(purchase.mToken) != null
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
				logDebug("consume: " + result);
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private static synchronized String sign(String data) throws Exception {
		if (sStoreKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			sStoreKey = generator.generateKeyPair();
		}
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(sStoreKey.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}
}
