/*
 * Wraps an IabHelper billing session behind one shared instance and reports every result through
 * static XGShopGooglePlayJava2Cpp callbacks. init stores the context and handler, then builds the
 * instance, whose constructor starts asynchronous setup that writes the shared setupStatus. Each
 * public request starts a thread that waits up to about three seconds for setup. It then posts the
 * real IabHelper call onto mHandler, or posts a SETUP_FAIL callback. The listener fields receive
 * IabHelper results and post callbacks onto mHandler too. The product query also caches SkuDetails
 * in mSkuMapOnSell for trackPurchase.
 */
package org.lanritix.xgshop.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.lanritix.xglogger.Log;

public class TargaIabHelper {
	private static final String TAG = "TargaIabHelper";
	/**
	 * Request code passed to launchPurchaseFlow; handleActivityResult forwards activity results so
	 * IabHelper can match this code to the pending purchase.
	 */
	static final int RC_REQUEST = 10001;
	public static final String SKU_STATIC = "android.test.purchased";
	IabHelper mIabHelper;
	/**
	 * Static and shared by all instances; it must be set before the constructor runs, since
	 * IabHelper is built from it, and must be an Activity when purchase runs.
	 */
	static Context mContext;

	/**
	 * These codes are the first argument of every callback, except that purchase failures pass the
	 * negated billing response instead.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR = -1;
	public static final int SETUP_FAIL = -2;
	public static final int RETRY_LATER = 0;
	/**
	 * RETRY_LATER means setup has not reported yet; the setup listener sets the value, or
	 * waitForSetupFinish sets it after a timeout.
	 */
	public static int setupStatus = RETRY_LATER;
	/**
	 * Makes waitForSetupFinish run one thread at a time; other worker threads block here until the
	 * polling thread finishes, then see the settled status.
	 */
	private Object lock = new Object();
	/**
	 * All IabHelper calls and callbacks are posted here, so they run on the handler's thread and
	 * not on the short-lived worker threads.
	 */
	static Handler mHandler;

	Purchase mPurcPremium;
	/**
	 * Only a WeakReference holds the instance, so getTargaIabHelper returns null once nothing else
	 * keeps it reachable.
	 */
	static WeakReference<TargaIabHelper> refTargaIabHelper;
	
	/**
	 * Each successful product query replaces this map. trackPurchase looks up SKUs here, so a SKU
	 * missing from the latest query is not tracked.
	 */
	Map<String, SkuDetails> mSkuMapOnSell = new HashMap<String, SkuDetails>();


	public TargaIabHelper() {
		// Registering here sets the reference even when the constructor is called directly rather
		// than through init.
		refTargaIabHelper = new WeakReference<TargaIabHelper>(this);

		String base64EncodedPublicKey = "";

		mIabHelper = new IabHelper(mContext, base64EncodedPublicKey);
		mIabHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously. Until the listener runs, setupStatus keeps its old value,
		// RETRY_LATER on first use, and worker threads poll for it.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					setupStatus = SETUP_FAIL;
				} else {
					setupStatus = SUCCESS;
				}
			}
		});
	}

	/**
	 * Context and handler are stored first because the constructor hands mContext to IabHelper.
	 */
	public static void init(Context context, Handler handler) {
		TargaIabHelper.setContext(context);
		TargaIabHelper.setHandler(handler);
		refTargaIabHelper = new WeakReference<TargaIabHelper>(
				new TargaIabHelper());
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void setHandler(Handler _handler) {
		mHandler = _handler;
	}

	public static TargaIabHelper getTargaIabHelper() {
		return refTargaIabHelper.get();
	}

	/**
	 * The wait runs on a new thread so the caller is not blocked. The result arrives later through
	 * OnListProductFinished from mListProductListener, or as SETUP_FAIL with two empty arrays.
	 */
	public void listProduct(final String[] productIds) {
	    Log.i(TAG, "listProduct; productIds length=" + productIds.length);
	    new Thread(new Runnable(){
	        public void run() {
	            boolean isSetupFinish = waitForSetupFinish();
	            if (isSetupFinish) {
	                final List<String> productIdList = Arrays.asList(productIds);
	                mHandler.post(new Runnable() {
	   	                public void run() {
	   	                    Log.d(TAG, "listProduct; asyn handler productIds length=" + productIds.length);
	   	                    // Passing true asks IabHelper to fetch details for the given ids as
	   	                    // well as owned purchases.
	   	                    mIabHelper.queryInventoryAsync(true, productIdList, mListProductListener);
	   	                }
	   	            });
	            } else {
	                Log.e(TAG, "listProduct ignore because setup fail");
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        XGShopGooglePlayJava2Cpp.OnListProductFinished(SETUP_FAIL, new String[0], new String[0]);
	                    }
	                });
	            }
	        }
	   
	    }).start();
	}

	
	/**
	 * The purchase flow starts an activity from mContext, so the outcome comes through
	 * handleActivityResult and then mPurchaseFinishedListener; payload is passed on as the
	 * developer payload.
	 */
	public void purchase(final String productId, final String payload) {
	    Log.i(TAG, "purchase; productId=" + productId + ", payload=" + payload);
	    
	    new Thread(new Runnable(){
	        public void run() {
	            boolean isSetupFinish = waitForSetupFinish();
	            if (isSetupFinish) {
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        Log.d(TAG, "purchase; asyn handler; productId=" + productId + ", payload="+payload);
	                        // The cast needs mContext to be an Activity; otherwise it throws
	                        // ClassCastException on the handler thread.
	                        mIabHelper.launchPurchaseFlow((Activity) mContext, productId,
	                                RC_REQUEST, mPurchaseFinishedListener, payload);
	                    }
	                });
	            } else {
	                Log.e(TAG, "purchase ignore because setup fail");
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        XGShopGooglePlayJava2Cpp.OnPurchaseFinished(SETUP_FAIL, "", "");
	                    }
	                });
	            }
	        }
	    }).start();
	}

	/**
	 * Queries owned items only: false skips SKU details and null adds no extra ids. Results go to
	 * mGotPurchasedListener.
	 */
	public void listPurchased() {
	    Log.i(TAG, "listPurchased;");
        
	    new Thread(new Runnable(){
	        public void run() {
	            boolean isSetupFinish = waitForSetupFinish();
	            if (isSetupFinish) {
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        Log.d(TAG, "purchase; asyn handler;");

	                        mIabHelper.queryInventoryAsync(false, null,
	                                mGotPurchasedListener);
	                    }
	                });
	            } else {
	                Log.e(TAG, "listPurchased ignore because setup fail");
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(SETUP_FAIL, new String[0], new String[0]);
	                    }
	                });
	            }
	        }
	    }).start();
	}

	/**
	 * purchaseData is the original purchase JSON, such as one delivered by the purchase or
	 * listPurchased callbacks; it is parsed into a Purchase on the handler thread.
	 */
	public void consume(final String purchaseData) {
	    Log.i(TAG, "consume; purchaseData=" + purchaseData);
	    
	    new Thread(new Runnable(){
            public void run() {
                Log.i(TAG, "consume; asyn; purchaseData=" + purchaseData);
                boolean isSetupFinish = waitForSetupFinish();
                if (isSetupFinish) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // Malformed JSON is caught below and reported as ERROR, so a parse
                                // failure still yields exactly one OnConsumeFinished callback.
                                Purchase p = new Purchase(purchaseData, "");
                                mIabHelper.consumeAsync(p, mConsumeFinishedListener);
                            } catch (JSONException e) {
                                Log.e(TAG, "consume error; JSONException; " + e.getMessage());
                                e.printStackTrace();
                                XGShopGooglePlayJava2Cpp.OnConsumeFinished(ERROR, "");
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "listPurchased ignore because setup fail");
                    mHandler.post(new Runnable() {
                        public void run() {
                            XGShopGooglePlayJava2Cpp.OnConsumeFinished(SETUP_FAIL, "setup fail");
                        }
                    });

                }
            }
	    }).start();
	}

	// Listener that's called when we finish querying the details of the
	// products on sale
	IabHelper.QueryInventoryFinishedListener mListProductListener = new IabHelper.QueryInventoryFinishedListener() {
		// Failure reports ERROR with two empty arrays; success builds an id array and a detail
		// array from the inventory.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "QueryInventoryFinishedListener ListProduct finished.");
			if (result.isFailure()) {
				Log.e(TAG, "QueryInventoryFinishedListener ListProduct fail; " + result);
				mHandler.post(new Runnable() {
					public void run() {
						Log.d(TAG, "QueryInventoryFinishedListener ListProduct fail; handler");
						String[] productIds = new String[0];
						String[] productDetails = new String[0];
						XGShopGooglePlayJava2Cpp.OnListProductFinished(ERROR, productIds, productDetails);
					}
				});
				return;
			}
			Log.d(TAG, "onQueryInventoryFinished; productList; Query inventory was successful.");
			
			mSkuMapOnSell = inventory.getSkuDetailsMap();
			
			List<String> productIdList = inventory.getAllSkus();
			List<String> productDetailList = new ArrayList<String>();
			
			
			productDetailList.clear();
			List<SkuDetails> skuDetailList = inventory.getAllSkuDetails();
			// Each entry is the raw JSON kept for the SKU; the receiver parses it itself.
			for(SkuDetails skud:skuDetailList) {
				productDetailList.add(skud.getOriginalJson());

			}
			
			// The arrays are final so the posted Runnable can capture them; the callback runs
			// later on the handler thread.
			final String[] finalProductIds = productIdList.toArray(new String[productIdList.size()]);
			final String[] finalProductDetails = productDetailList.toArray(new String[productDetailList.size()]);

            mHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "QueryInventoryFinishedListener ListProduct SUCCESS; handler; finalProductIds size=" + finalProductIds.length);
                    XGShopGooglePlayJava2Cpp.OnListProductFinished(SUCCESS, finalProductIds, finalProductDetails);
                }
            });
		}
	};

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotPurchasedListener = new IabHelper.QueryInventoryFinishedListener() {
		// One loop fills both lists, so purchaseDatas[i] and signatures[i] always come from the
		// same Purchase; three owned items give two arrays of length three.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				Log.e(TAG, "onQueryInventoryFinished fail; " + result);
				mHandler.post(new Runnable() {
					public void run() {
						Log.i(TAG, "listPurchased; onListPurchasedFinished ERROR; handler");
						String[] purchaseDatas = new String[0];
						String[] signatures 	= new String[0];
						XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(ERROR, purchaseDatas, signatures);
					}
				});
				return;
			}
			Log.d(TAG, "Query inventory was successful.");
			ArrayList<String> purchaseDataList = new ArrayList<String>();
			ArrayList<String> signatureList = new ArrayList<String>();
			List<Purchase> purchaseList = inventory.getAllPurchases();
			for (Purchase purchase : purchaseList) {
				purchaseDataList.add(purchase.getOriginalJson());
				signatureList.add(purchase.getSignature());
				
				Log.i(TAG, "listPurchased getOriginalJson=" + purchase.getOriginalJson());
			}

			final String[] purchaseDatas = purchaseDataList.toArray(new String[purchaseDataList.size()]);
			final String[] signatures = signatureList.toArray(new String[signatureList.size()]);

			mHandler.post(new Runnable() {
				public void run() {
	                Log.i(TAG, "listPurchased SUCCESS; handler purchaseDatas size="	+ purchaseDatas.length);
	                XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(SUCCESS, purchaseDatas, signatures);
				}
			});

		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Success and failure handling both run inside the posted Runnable, so the callback and
		// trackPurchase run on the handler thread.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			mHandler.post(new Runnable() {
				public void run() {
					Log.i(TAG, "purchase; asyn handler;");
					if (result.isFailure()) {
						Log.e(TAG, "onIabPurchaseFinished fail; "
								+ String.valueOf(result));
						int response = result.getResponse();
						// Failure responses are made non-positive so they cannot equal SUCCESS
						// (1): 7 becomes -7, -1005 stays -1005, and 0 stays 0.
						if (response > 0) response = -response;
						Log.i(TAG, "purchase error; response=" + response);
						XGShopGooglePlayJava2Cpp.OnPurchaseFinished(response, "", "");
						return;
					}
	                    Log.d(TAG, "Purchase successful.");
	                    String purchaseData = purchase.getOriginalJson();
	                    String signature = purchase.getSignature();
	                    
	                    // The callback fires before tracking, and trackPurchase catches its own
	                    // exceptions, so tracking cannot hold back the purchase result.
	                    XGShopGooglePlayJava2Cpp.OnPurchaseFinished(SUCCESS, purchaseData, signature);
	                    
 	                if (purchaseData != "" && signature != "") {
                        trackPurchase(purchase.getSku(), purchase.getOrderId());
	                }
				}
			});
		}
	};

	/**
	 * On success the callback carries the consumed purchase's original JSON so the receiver knows
	 * which purchase finished; failure sends ERROR with an empty string.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				mHandler.post(new Runnable() {
					public void run() {
						Log.i(TAG, "OnConsumeFinishedListener success; handler; purchaseData="
								+ purchase.getOriginalJson() + ", signature" + purchase.getSignature());
						XGShopGooglePlayJava2Cpp.OnConsumeFinished(SUCCESS, purchase.getOriginalJson());
					}
				});
			} else {
				Log.e(TAG, "OnConsumeFinishedListener fail; " + result);
				mHandler.post(new Runnable() {
					public void run() {
						Log.e(TAG, "OnConsumeFinishedListener fail; handler; result=" + String.valueOf(result));
						XGShopGooglePlayJava2Cpp.OnConsumeFinished(ERROR, "");
					}
				});
			}
		}
	};

	/**
	 * Does nothing without an order id, or unless the SKU is in mSkuMapOnSell from the latest
	 * product query.
	 */
	private void trackPurchase(String pid, String orderId) {
	    if (orderId == null || orderId == "") {
	        Log.w(TAG, "trackPurchase; ignore because orderId is null or empty");
	        return;
	    }
	    
		try {
			if (pid != null && pid != "" && mSkuMapOnSell.containsKey(pid)) {
        		SkuDetails mSkuDetails = mSkuMapOnSell.get(pid);
        		String desc = mSkuDetails.mTitle + mSkuDetails.mPrice;

                // Splits the price text on a literal dollar sign. For example, "US$4.99" gives
                // ["US", "4.99"], so currencyCode is "US" and price truncates to 4. Text without a
                // dollar sign gives one element and takes the else branch.
                String[] tmps = mSkuDetails.mPrice.split("\\$");

                if (tmps.length == 2) {
                	String currencyCode = tmps[0];
                	long price = (long) Double.parseDouble(tmps[1]);
                } else {
                	Log.e(TAG, "trackPurchase; unexpected price format + " + mSkuDetails.mPrice + ", length=" + tmps.length);
                }

        	}
		} catch (Exception e) {
			Log.e(TAG, "2 error", e);
		}
    }

	/**
	 * The Activity's onActivityResult must call this so purchase results reach IabHelper; true
	 * means IabHelper handled the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns RETRY_LATER while setup is pending; SETUP_FAIL can also mean a request timed out
	 * waiting.
	 */
	public static int getSetupStatus() {
		return setupStatus;
	}

	/**
	 * Polls once a second while the status is RETRY_LATER and returns at once if setup already
	 * settled. A timeout writes SETUP_FAIL for everyone, and a setup listener that fires later
	 * overwrites it.
	 */
	private boolean waitForSetupFinish() {
		try {
			synchronized (lock) {
    		    int nWait = 0;
    			while (setupStatus == RETRY_LATER) {
    				Log.d(TAG, "waitForSetupFinish; TargaIabHelper is setting up, retrying; nWait=" + nWait);
                    Thread.sleep(1000);
                    nWait++;
                    // nWait counts completed sleeps: after the third (nWait == 3) with still no
                    // result, the wait gives up.
                    if (setupStatus == RETRY_LATER && nWait >= 3) {
                        Log.e(TAG, "waitForSetupFinish; setup fail because waited for 3s");
                        setupStatus = SETUP_FAIL;
                        break;
                    }
                }
    	    }
		} catch (InterruptedException e) {
			Log.e(TAG, "waitForSetupFinish InterruptedException");
			e.printStackTrace();
		}
		
        return setupStatus == SUCCESS;
		
	}
}
