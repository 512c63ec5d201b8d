/*
 * Native methods that the Java side calls to hand list, purchase and receipt results back to
 * native code.
 */
package org.lanritix.xgshop.amazoniap;

public class XGAmazonIAPJava2Cpp {

	public native static void OnPurchaseFinished(int returnCode, String requestId, String purchaseToken, String userId);
	public native static void OnGetStoreReceiptFinished(String[] purchaseTokens, String[] skus, String[] userIds, String[] purchaseTokenStatus);
	public native static void OnListProductFinished(int status, String[] products, String[] prices);
	
}
