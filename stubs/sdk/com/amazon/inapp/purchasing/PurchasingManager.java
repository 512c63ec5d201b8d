// Stand-in for PurchasingManager of Amazon's in-app purchasing v1, in front of the in-memory store
// (stubstore.Store). Each request returns a new request id; its response reaches the registered
// observer on the main thread with that id. A purchase answers FAILED (unpaid) unless a test has
// made purchases paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubstore.Store;

public final class PurchasingManager {
	private static final String TAG = "PurchasingManager";
	private static volatile BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	/**
	 * Always reports sandbox mode true, while the real manager reports whether the SDK tester is
	 * in use.
	 */
	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		String requestId = UUID.randomUUID().toString();
		Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			Store.Product p = Store.product(sku);
			if (p != null) {
				items.put(sku, new Item(p.sku, p.price, p.description, p.title));
			}
		}
		ItemDataResponse.ItemDataRequestStatus status = items.size() < skus.size()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL;
		Log.d(TAG, "item data request " + requestId + ": " + status + " " + items.keySet());
		final ItemDataResponse response = new ItemDataResponse(requestId, status, items);
		final BasePurchasingObserver o = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				o.onItemDataResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * Answers at once from the in-memory store with no purchase dialog, unlike the real manager,
	 * which shows Amazon's purchase screen before responding.
	 */
	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		if (Store.product(sku) == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (!Store.isPaid()) {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		} else {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, Store.newToken());
		}
		Log.d(TAG, "purchase request " + requestId + ": " + sku + " " + status);
		final PurchaseResponse response = new PurchaseResponse(requestId, Store.userId(), status, receipt);
		final BasePurchasingObserver o = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				o.onPurchaseResponse(response);
			}
		});
		return requestId;
	}
}
