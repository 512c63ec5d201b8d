/*
 * Exposes billing requests as instance methods that forward each call to the shared helper from
 * getTargaIabHelper. getCpp2JavaObject creates the object callers use. Every method returns at
 * once; results arrive later through asynchronous callbacks.
 */
package org.lanritix.xgshop.googleplay;

import org.lanritix.xglogger.Log;

public class XGShopGooglePlayCpp2Java {
	private static final String TAG = "XGShopGooglePlayCpp2Java";

	public void listProduct(String[] productIds) {
		Log.d(TAG, "listProduct;");
		// The shared helper is looked up on every call rather than cached in this object.
		XGShopGooglePlayIabHelper targaIabHelper = XGShopGooglePlayIabHelper.getTargaIabHelper();
		targaIabHelper.listProduct(productIds);
	}
	
	public void purchase(String productId, String payload) {
        Log.d(TAG, "purchase; str=" + productId);
        XGShopGooglePlayIabHelper targaIabHelper = XGShopGooglePlayIabHelper.getTargaIabHelper();
        targaIabHelper.purchase(productId, payload);
    }
	
	public void listPurchased() {
        Log.d(TAG, "listPurchased;");
		XGShopGooglePlayIabHelper targaIabHelper = XGShopGooglePlayIabHelper.getTargaIabHelper();
        targaIabHelper.listPurchased();
	}
	
	public void consume(String purchaseData) {
	    Log.d(TAG, "consume; purchaseData=" + purchaseData);
	    XGShopGooglePlayIabHelper targaIabHelper = XGShopGooglePlayIabHelper.getTargaIabHelper();
        targaIabHelper.consume(purchaseData);
	}
	
	public static Object getCpp2JavaObject() {
		Log.d(TAG, "getCpp2JavaObject");
		return new XGShopGooglePlayCpp2Java();
	}
}
