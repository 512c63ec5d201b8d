// Stand-in for BasePurchasingObserver of Amazon's in-app purchasing v1: the observer that
// PurchasingManager answers on the main thread; each callback does nothing unless overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	/**
	 * The context argument is ignored in this stub.
	 */
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
