/*
 * Declares native callbacks implemented outside Java. The helper calls each one on mHandler's
 * thread, passing a status code first and then strings or index-matched string arrays.
 */
package org.lanritix.xgshop.googleplay;

public class XGShopGooglePlayJava2Cpp {
    public static native void OnListProductFinished(int status, String[] productIds,
            String[] productDetails);

    public static native void OnListPurchasedFinished(int status, String[] obfuscateDatas,
            String[] signatures);

    public static native void OnPurchaseFinished(int result, String purchaseData, String signature);

    public static native void OnConsumeFinished(int result, String purchaseData);
}
