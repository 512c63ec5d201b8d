// Stand-in for ItemDataResponse of Amazon's in-app purchasing v1: the answer to an item data request.
// The status order matters: its ordinal crosses to native code.
package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * No getUnavailableSkus here, which the real response offers.
 */
public class ItemDataResponse {
	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String requestId;
	private final ItemDataRequestStatus status;
	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.status = status;
		this.itemData = itemData;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
