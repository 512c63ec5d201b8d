/*
 * Receives Amazon purchasing SDK callbacks and forwards item-data and purchase results to native
 * code through XGAmazonIAPJava2Cpp. The user-id, purchase-update and SDK-availability callbacks
 * only log and defer to the base class. Item data is flattened into two parallel arrays, one of
 * skus and one of per-item JSON. A purchase becomes a return code: 0 only for SUCCESSFUL, and -223
 * for every other outcome, including a null response or a missing receipt.
 */
package org.lanritix.xgshop.amazoniap;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Set;

import org.lanritix.xglogger.Log;

public class XGAmazonIAPObserver extends BasePurchasingObserver {
	private Activity baseActivity;

	private final String TAG = "XGAmazonIAPObserver";

	public XGAmazonIAPObserver(Activity activity) {
		super(activity);
		baseActivity = activity;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		super.onGetUserIdResponse(getUserIdResponse);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		Log.i(TAG, "onItemDataResponse, start");
		// The status reaches native code as its ordinal, so the number depends on the enum's
		// declaration order.
		ItemDataResponse.ItemDataRequestStatus itemDataRequestStatus = itemDataResponse
				.getItemDataRequestStatus();

		Map<String, Item> map = itemDataResponse.getItemData();
		// Array order follows the key set's iteration order; nothing is sorted.
		Set<String> keySet = map.keySet();
		int sizeOfMap = keySet.size();

		// The two arrays are parallel: index i holds a sku and that item's full JSON (sku, price,
		// description, title).
		String[] productIdArray = new String[sizeOfMap];
		String[] productInfoArray = new String[sizeOfMap];

		int i = 0;

		for (String key : keySet) {
			Item item = map.get(key);

			// The map key, not item.getSku(), is what goes into the sku array.
			productIdArray[i] = key;

			String singleProductInfo = XGAmazonIAPMapToJsonHelper
					.getProductJson(item);
			productInfoArray[i] = singleProductInfo;
			i++;
		}
		// Called even when there is no item data; with an empty map both arrays have length 0 and
		// only the status carries information.
		XGAmazonIAPJava2Cpp.OnListProductFinished(
				itemDataRequestStatus.ordinal(), productIdArray,
				productInfoArray);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		int result_code;
		Log.d(TAG, "onPurchaseResponse");

		// A null response gives -223 with empty request id, token and user id.
		if (purchaseResponse == null) {
			XGAmazonIAPJava2Cpp.OnPurchaseFinished(-223, "", "",
					"");
			return;
		}
		Receipt receipt = purchaseResponse.getReceipt();
		String requestId = purchaseResponse.getRequestId();
		String userId = purchaseResponse.getUserId();
		PurchaseResponse.PurchaseRequestStatus status = purchaseResponse
				.getPurchaseRequestStatus();
		// With no receipt the result is -223, but requestId and userId are still passed so native
		// code can match the reply to its request.
		if (receipt == null) {
			Log.i(TAG, "onPurchaseResponse" + "; purchaseStatus=" + status
					+ ", requestId=" + requestId + ", userId=" + userId);
			XGAmazonIAPJava2Cpp.OnPurchaseFinished(-223,
					requestId, "", userId);
			return;
		}
		String purchaseToken = receipt.getPurchaseToken();
		receipt.getSku();
		// Logs the ordinals of four statuses, showing how the status numbers map on the device.
		Log.i(TAG, "onPurchaseResponse" + "; "
				+ PurchaseResponse.PurchaseRequestStatus.FAILED.ordinal() + " "
				+ PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED.ordinal() + " "
				+ PurchaseResponse.PurchaseRequestStatus.INVALID_SKU.ordinal() + " "
				+ PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL.ordinal());
		// FAILED, ALREADY_ENTITLED and INVALID_SKU all become -223 here, even though a receipt is
		// present.
		if (PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL == status) {
			result_code = 0;
		} else {
			result_code = -223;
		}
		Log.d(TAG, "onPurchaseResponse" + "; returnCode=" + result_code
				+ ", requestId=" + requestId + ", userId=" + userId);
		// The purchase token is passed whatever the result code, so native code gets it with -223
		// as well.
		XGAmazonIAPJava2Cpp.OnPurchaseFinished(result_code, requestId,
				purchaseToken, userId);
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.d(TAG, "onPurchaseUpdatesResponse");
		super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.d(TAG, "onSdkAvailable isSandboxMode=" + isSandboxMode);
		super.onSdkAvailable(isSandboxMode);
	}
}
