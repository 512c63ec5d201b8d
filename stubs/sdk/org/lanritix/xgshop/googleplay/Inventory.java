// Stand-in for Inventory of Google's in-app billing helper: the details an inventory query found and
// the purchases owned.
package org.lanritix.xgshop.googleplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	/**
	 * A list, so a sku bought twice appears twice; Google's version keys purchases by sku.
	 */
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.mSku, details);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public Map<String, SkuDetails> getSkuDetailsMap() {
		return mSkuMap;
	}

	/** The skus whose details this inventory holds, in the order of getAllSkuDetails. */
	public List<String> getAllSkus() {
		return new ArrayList<String>(mSkuMap.keySet());
	}

	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(mSkuMap.values());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
