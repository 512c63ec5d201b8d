// Stand-in for Receipt of Amazon's in-app purchasing v1: the sku and purchase token of a paid purchase.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku, purchaseToken;

	Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
