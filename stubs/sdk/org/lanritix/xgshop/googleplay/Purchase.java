// Stand-in for Purchase of Google's in-app billing helper: a purchase read from the store's purchase
// JSON, with its signature.
package org.lanritix.xgshop.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Google's version also reads package name, purchase time, state and developer payload.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken", null);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
