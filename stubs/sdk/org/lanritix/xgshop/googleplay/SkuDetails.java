// Stand-in for SkuDetails of Google's in-app billing helper: a product's details read from the store's
// details JSON (productId, type, price, title, description).
package org.lanritix.xgshop.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mJson;
	final String mSku;
	final String mTitle;
	final String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mJson = jsonSkuDetails;
		// Throws when productId is missing; Google's version reads every field with optString.
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
	}

	public String getOriginalJson() {
		return mJson;
	}
}
