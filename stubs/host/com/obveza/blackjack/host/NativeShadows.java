// Stand-in for the native (C++) game: a Robolectric shadow for every native method of every
// *Java2Cpp class, recording each call in NativeGame.
package com.obveza.blackjack.host;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric an unshadowed native method has no library to bind to and fails; each shadow
 * here instead records a "Class.Method" line and its arguments in declared order, which
 * NativeGame.await and NativeGame.args match by prefix.
 */
public class NativeShadows {
	@Implements(org.lanritix.socket.CXSocketJava2Cpp.class)
	public static class ShadowCXSocketJava2Cpp {
		@Implementation
		protected static void onOpen(int callback) {
			NativeGame.record("CXSocketJava2Cpp.onOpen", callback);
		}

		@Implementation
		protected static void onFailWithError(int callback, int errCode) {
			NativeGame.record("CXSocketJava2Cpp.onFailWithError", callback, errCode);
		}

		@Implementation
		protected static void onTextMessage(int callback, String payload) {
			NativeGame.record("CXSocketJava2Cpp.onTextMessage", callback, payload);
		}

		@Implementation
		protected static void onClose(int callback, int errCode) {
			NativeGame.record("CXSocketJava2Cpp.onClose", callback, errCode);
		}
	}

	@Implements(org.lanritix.xgfacebook.XGFBJava2Cpp.class)
	public static class ShadowXGFBJava2Cpp {
		@Implementation
		protected static void OnSessionStateChanged(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, int iState) {
			NativeGame.record("XGFBJava2Cpp.OnSessionStateChanged", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, iState);
		}

		@Implementation
		protected static void OnUserInfoReceived(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, Map<String, String> mapUserInfo) {
			NativeGame.record("XGFBJava2Cpp.OnUserInfoReceived", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, mapUserInfo);
		}

		@Implementation
		protected static void OnFriendListReceived(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, String strFriendList) {
			NativeGame.record("XGFBJava2Cpp.OnFriendListReceived", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, strFriendList);
		}

		@Implementation
		protected static void OnWallPosted(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, String strPostId, String strTargetId) {
			NativeGame.record("XGFBJava2Cpp.OnWallPosted", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, strPostId, strTargetId);
		}

		@Implementation
		protected static void OnRequestSent(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, String strRequestId, String strRetRecipients) {
			NativeGame.record("XGFBJava2Cpp.OnRequestSent", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, strRequestId, strRetRecipients);
		}

		@Implementation
		protected static void OnOutstandingRequestsReceived(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, List<Map<String, String>> listRequests) {
			NativeGame.record("XGFBJava2Cpp.OnOutstandingRequestsReceived", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, listRequests);
		}

		@Implementation
		protected static void OnRequestReceived(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, Map<String, String> mapRequest) {
			NativeGame.record("XGFBJava2Cpp.OnRequestReceived", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, mapRequest);
		}

		@Implementation
		protected static void OnRequestDeleted(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg) {
			NativeGame.record("XGFBJava2Cpp.OnRequestDeleted", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg);
		}

		@Implementation
		protected static void OnGraphDataReceived(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, String strGraphData) {
			NativeGame.record("XGFBJava2Cpp.OnGraphDataReceived", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, strGraphData);
		}

		@Implementation
		protected static void OnGraphDataPosted(int iCallbackAddr, boolean bSuccess, int iErrorCode, String strErrorMsg, String strActionId) {
			NativeGame.record("XGFBJava2Cpp.OnGraphDataPosted", iCallbackAddr, bSuccess, iErrorCode, strErrorMsg, strActionId);
		}
	}

	@Implements(org.lanritix.xgshop.googleplay.XGShopGooglePlayJava2Cpp.class)
	public static class ShadowXGShopGooglePlayJava2Cpp {
		@Implementation
		protected static void OnListProductFinished(int status, String[] productIds, String[] productDetails) {
			NativeGame.record("XGShopGooglePlayJava2Cpp.OnListProductFinished", status, productIds, productDetails);
		}

		@Implementation
		protected static void OnListPurchasedFinished(int status, String[] obfuscateDatas, String[] signatures) {
			NativeGame.record("XGShopGooglePlayJava2Cpp.OnListPurchasedFinished", status, obfuscateDatas, signatures);
		}

		@Implementation
		protected static void OnPurchaseFinished(int result, String purchaseData, String signature) {
			NativeGame.record("XGShopGooglePlayJava2Cpp.OnPurchaseFinished", result, purchaseData, signature);
		}

		@Implementation
		protected static void OnConsumeFinished(int result, String purchaseData) {
			NativeGame.record("XGShopGooglePlayJava2Cpp.OnConsumeFinished", result, purchaseData);
		}
	}

	@Implements(org.lanritix.xgshop.amazoniap.XGAmazonIAPJava2Cpp.class)
	public static class ShadowXGAmazonIAPJava2Cpp {
		@Implementation
		protected static void OnPurchaseFinished(int returnCode, String requestId, String purchaseToken, String userId) {
			NativeGame.record("XGAmazonIAPJava2Cpp.OnPurchaseFinished", returnCode, requestId, purchaseToken, userId);
		}

		@Implementation
		protected static void OnGetStoreReceiptFinished(String[] purchaseTokens, String[] skus, String[] userIds, String[] purchaseTokenStatus) {
			NativeGame.record("XGAmazonIAPJava2Cpp.OnGetStoreReceiptFinished", purchaseTokens, skus, userIds, purchaseTokenStatus);
		}

		@Implementation
		protected static void OnListProductFinished(int status, String[] products, String[] prices) {
			NativeGame.record("XGAmazonIAPJava2Cpp.OnListProductFinished", status, products, prices);
		}
	}

	@Implements(org.lanritix.xgnotification.CXGNotificationJava2Cpp.class)
	public static class ShadowCXGNotificationJava2Cpp {
		@Implementation
		protected static void OnRequestToken(int nErrorCode, String deviceToken) {
			NativeGame.record("CXGNotificationJava2Cpp.OnRequestToken", nErrorCode, deviceToken);
		}

		@Implementation
		protected static void OnReceiveNotification(int nNotificationStatus, int msgId, String message) {
			NativeGame.record("CXGNotificationJava2Cpp.OnReceiveNotification", nNotificationStatus, msgId, message);
		}
	}

	@Implements(com.obveza.blackjack.gcm.GCMNotificationJava2Cpp.class)
	public static class ShadowGCMNotificationJava2Cpp {
		@Implementation
		protected static void ProcessNotification(String sMessage, boolean bAppIsActive, boolean bIsLaunchingApp) {
			NativeGame.record("GCMNotificationJava2Cpp.ProcessNotification", sMessage, bAppIsActive, bIsLaunchingApp);
		}
	}

	@Implements(org.quademex.xgdeviceutil.CXGDeviceUtilsJava2Cpp.class)
	public static class ShadowCXGDeviceUtilsJava2Cpp {
		@Implementation
		protected static void OnAlertViewEvent(int handler, int event) {
			NativeGame.record("CXGDeviceUtilsJava2Cpp.OnAlertViewEvent", handler, event);
		}
	}
}
