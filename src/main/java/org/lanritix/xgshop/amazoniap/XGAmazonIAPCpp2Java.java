/*
 * Java entry points that native code calls, on an object obtained from getCpp2JavaObject, to ask
 * the Amazon purchasing SDK for product data or a purchase. A request that is accepted gets no
 * reply here; its result comes back through the SDK's callbacks. When a request cannot be made, a
 * FailRunnable is posted to the handler stored by init, waits three seconds, then reports the
 * failure to native code through XGAmazonIAPJava2Cpp. init must therefore run before any failure
 * path is reached.
 */
package org.lanritix.xgshop.amazoniap;

import android.os.Handler;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

import org.lanritix.xglogger.Log;

public class XGAmazonIAPCpp2Java {
	protected static String TAG = "XGAmazonIAPCpp2Java";
	private static Handler handler;
	
	public static void init(Handler handler)
	{
		XGAmazonIAPCpp2Java.handler = handler;
	}
	
	/**
	 * It is a non-static inner class, so it can only be created inside instance methods. run
	 * sleeps 3000 ms on the handler's thread before calling failExecute, so that thread is blocked
	 * for that time.
	 */
	private abstract class FailRunnable implements Runnable, FailHandler {

		@Override
		public void run() {
			try
			{
				Thread.sleep(3000L);
			}
			catch(InterruptedException e)
			{
				Log.e(TAG, "Fail to sleep after fail");
			}
			failExecute();
		}
		
	}
	
	private interface FailHandler {
		void failExecute();
	}
	
	
	public void listProduct(String[] productIdList) {
		try
		{
			final Set<String> productIdSet = new HashSet<String>();
			// Duplicates collapse in the set, so {"a","a"} sends one id. A null array throws here,
			// and the catch reports -222.
			for (int i = 0; i < productIdList.length; i++)
			{
				Log.i(TAG, productIdList[i]);
				productIdSet.add(productIdList[i]);
			}
			// An empty list never reaches the SDK; native code gets -220 with two empty arrays.
			if (productIdSet.size() == 0)
			{
				Log.i(TAG, "zero product list");
				handler.post(new FailRunnable(){
					@Override
					public void failExecute() {
						String [] products = new String[0];
						String [] prices = new String[0];
						XGAmazonIAPJava2Cpp.OnListProductFinished(-220, products, prices);
					}});
				return;
			}
			Log.i(TAG, "listProduct; call PurchasingManager.initiateItemDataRequest");
			String requestId = PurchasingManager.initiateItemDataRequest(productIdSet);
			Log.i(TAG, "list request" + requestId);
		}
		catch (Exception e)
		{
			Log.e(TAG, "listProduct call PurchasingManager.initiateItemDataRequest error", e);
			handler.post(new FailRunnable(){
				@Override
				public void failExecute() {
					String [] products = new String[0];
					String [] prices = new String[0];
					XGAmazonIAPJava2Cpp.OnListProductFinished(-222, products, prices);
				}});
			return;
		}
		
	}

	public void purchase(String productId) {
		try
		{
			Log.i(TAG, "purchase; call PurchasingManager.initiatePurchaseRequest");
			String requestId = PurchasingManager.initiatePurchaseRequest(productId);
			Log.i(TAG, "purchase request" + requestId);
		}
		catch (Exception e)
		{
			Log.i(TAG, "purchase fail");
			// Same delayed failure path, reporting -222 with empty request id, token and user id.
			handler.post(new FailRunnable(){
				@Override
				public void failExecute() {
					XGAmazonIAPJava2Cpp.OnPurchaseFinished(-222, "", "", "");
			}});
		}
		
	}
	
	public static String getShopDBPath()
	{	
		return XGAmazonHelper.getDbPath();
	}
	
	/**
	 * Returns a new instance on every call; instances hold no state of their own.
	 */
	public static Object getCpp2JavaObject()
	{
		return new XGAmazonIAPCpp2Java();
	}
}
