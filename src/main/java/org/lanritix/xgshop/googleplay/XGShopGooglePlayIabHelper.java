/*
 * Connects Google Play in-app billing to native code through the callbacks in
 * XGShopGooglePlayJava2Cpp. Each public request (listProduct, purchase, listPurchased, consume)
 * starts a worker thread that waits for billing setup, then posts the matching IabHelper call onto
 * mHandler. IabHelper reports back to one of four listener fields. Those listeners turn the result
 * into a status code plus strings or string arrays and post the native callback onto the same
 * handler. Setup starts in the constructor, and its outcome lives in the static setupStatus shared
 * by every instance and thread. init must run first, because the constructor reads mContext and
 * every callback needs mHandler.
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

public class XGShopGooglePlayIabHelper {
    private static final String TAG = "TargaIabHelper";

    /**
     * SUCCESS, ERROR and SETUP_FAIL are passed as the first argument of every native callback.
     * RETRY_LATER is only the pending value of setupStatus.
     */
    public static final int SUCCESS = 1;
    public static final int RETRY_LATER = 0;
    public static final int ERROR = -1; // positive error responses from Google Play are reported negated
    public static final int SETUP_FAIL = -2;
    /**
     * Starts at RETRY_LATER. The setup listener sets it to SUCCESS or SETUP_FAIL, and
     * waitForSetupFinish sets it to SETUP_FAIL on timeout. Any value other than RETRY_LATER ends
     * the wait in waitForSetupFinish.
     */
    public static int setupStatus = RETRY_LATER;


    public static final String SKU_STATIC = "android.test.purchased";

    /**
     * Every IabHelper call and every native callback is posted through this handler, so they run
     * on its thread rather than on the worker threads.
     */
    static Handler mHandler;
    IabHelper mIabHelper;
    /**
     * Replaced as a whole by each successful product query, and read by trackPurchase. It stays
     * empty until a listProduct call succeeds.
     */
    Map<String, SkuDetails> mSkuMapOnSell = new HashMap<String, SkuDetails>();
    Purchase mPurcPremium;
    /**
     * Makes concurrent waitForSetupFinish calls poll one at a time. A later waiter enters only
     * after the earlier one leaves, and usually finds the status already decided.
     */
    private Object lock = new Object();
    static WeakReference<XGShopGooglePlayIabHelper> refTargaIabHelper;
    /**
     * The purchase flow casts this to Activity, so a context that is not an Activity throws
     * ClassCastException when purchase runs.
     */
    static Context mContext;

    /**
     * Context and handler must be stored before the instance is built, because the constructor
     * hands mContext to IabHelper and starts setup at once. init does not reset setupStatus, so a
     * result from an earlier setup stays visible until the new setup listener overwrites it.
     */
    public static void init(Context ctx,
                            Handler handler) {
        setContext(ctx);
        setHandler(handler);
        refTargaIabHelper = new WeakReference<XGShopGooglePlayIabHelper>(new XGShopGooglePlayIabHelper());
    }

    public static void setContext(Context ctx) {
        mContext = ctx;
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The instance is held only through a WeakReference, so callers must keep their own strong
     * reference or get() may return null. Before init or the constructor has run, the reference
     * itself is null and this call throws NullPointerException.
     */
    public static XGShopGooglePlayIabHelper getTargaIabHelper() {
        return refTargaIabHelper.get();
    }


    /**
     * Returns before setup completes. setupStatus stays RETRY_LATER until the listener below
     * fires, which is why every request waits on it first.
     */
    public XGShopGooglePlayIabHelper() {
        refTargaIabHelper = new WeakReference<XGShopGooglePlayIabHelper>(this);
        String base64EncodedPublicKey = "";

        mIabHelper = new IabHelper(mContext, base64EncodedPublicKey);


        mIabHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    // After this, every request reports SETUP_FAIL to native code without calling
                    // IabHelper.
                    setupStatus = SETUP_FAIL;
                    return;
                }

                setupStatus = SUCCESS;


            }
        });
    }

    static final int RC_REQUEST = 10001; // request code for the purchase flow


    /**
     * Receives the result of the flow started with RC_REQUEST, once the host activity has passed
     * its result through handleActivityResult.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    Log.i(TAG, "purchase; asyn handler;");
                    if (result.isFailure()) {
                        Log.e(TAG, "onIabPurchaseFinished fail; "+String.valueOf(result));
                        // A failure status must stay apart from SUCCESS (1). A positive response
                        // of 7 is sent as -7, while negative codes from IabHelper pass through
                        // unchanged.
                        int resp = result.getResponse();
                        if (resp > 0){
                            resp = -resp;
                        }
                        Log.i(TAG, "purchase error; response=" + resp);
                        // On failure the purchase data and signature are sent as empty strings.
                        XGShopGooglePlayJava2Cpp.OnPurchaseFinished(resp, "", "");

                        return;
                    } else {
                        Log.d(TAG, "Purchase successful.");
                        
                        String purchaseData = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        // Native code is told about the purchase before tracking runs, so a
                        // tracking exception cannot hold back the callback.
                        XGShopGooglePlayJava2Cpp.OnPurchaseFinished(SUCCESS, purchaseData, signature);
                        if (purchaseData != "" && signature != ""){
                            trackPurchase(purchase.getSku(), purchase.getOrderId());
                        }
                    }
                }
            });

        
        }

    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, native code gets the consumed purchase's original JSON so it can tell which
        // purchase finished. On failure it gets ERROR with an empty string.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Log.i(TAG, "OnConsumeFinishedListener success; handler; purchaseData=" + purchase.getOriginalJson()
                                + ", signature" + purchase.getSignature());
                        XGShopGooglePlayJava2Cpp.OnConsumeFinished(SUCCESS, purchase.getOriginalJson());
                    }
                });

            } else {
                // handle error
                Log.e(TAG, "OnConsumeFinishedListener fail; "+ result);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Log.e(TAG, "OnConsumeFinishedListener fail; handler; result=" + String.valueOf(result));
                        XGShopGooglePlayJava2Cpp.OnConsumeFinished(ERROR, "");
                    }
                });
            }
        }
    };


    // Listener that's called when we finish querying the details of the requested products
    IabHelper.QueryInventoryFinishedListener mListProductListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "QueryInventoryFinishedListener ListProduct finished.");

            // On failure native code still gets a callback, with ERROR and two empty arrays, so a
            // caller awaiting the result is always answered.
            if (result.isFailure()) {
                // handle error
                Log.e(TAG, "QueryInventoryFinishedListener ListProduct fail; " + result);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Log.d(TAG, "QueryInventoryFinishedListener ListProduct fail; handler");
                        String[] productIds = new String[0];
                        String[] productDetails = new String[0];
                        XGShopGooglePlayJava2Cpp.OnListProductFinished(ERROR, productIds, productDetails);
                    }
                });
                return;
            } else {
                Log.d(TAG, "onQueryInventoryFinished; productList; Query inventory was successful.");
            }
            // Saved so trackPurchase can later find the price of a purchased product id.
            mSkuMapOnSell = inventory.getSkuDetailsMap();
            List<String> productIds =  inventory.getAllSkus();
            List<String> productDetails = new ArrayList<String>();
            productDetails.clear();

            for (SkuDetails skuDetails : inventory.getAllSkuDetails()) {
                productDetails.add(skuDetails.getOriginalJson());
            }

            // The lists are converted to arrays here, on the billing callback thread, because the
            // native signature takes String[]. The posted runnable only reads these final arrays.
            final String[] finalProductIds = productIds.toArray(new String[productIds.size()]);
            final String[] finalProductDetails = productDetails.toArray(new String[productDetails.size()]);
            
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    Log.i(TAG, "QueryInventoryFinishedListener ListProduct SUCCESS; handler; finalProductIds size="
                            + finalProductIds.length);
                    XGShopGooglePlayJava2Cpp.OnListProductFinished(SUCCESS, finalProductIds, finalProductDetails);
                }
            });
            
        }
    };

    /**
     * Lists owned purchases. It is the counterpart of mListProductListener for queries made
     * without product details.
     */
    IabHelper.QueryInventoryFinishedListener mGotPurchasedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                // handle error
                Log.e(TAG, "onQueryInventoryFinished fail; "+ result);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Log.i(TAG, "listPurchased; onListPurchasedFinished ERROR; handler");
                        String[] purchaseDatas = new String[0];
                        String[] signatures = new String[0];
                        XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(ERROR, purchaseDatas, signatures);
                    }
                });
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");
            }
            ArrayList<String> purchaseDataList = new ArrayList<String>();
            ArrayList<String> signatureList = new ArrayList<String>();

            List<Purchase> purchaseList = inventory.getAllPurchases();
            // Data and signature are appended together, so purchaseDatas[i] and signatures[i]
            // always belong to the same purchase.
            for (Purchase p : purchaseList) {
                purchaseDataList.add(p.getOriginalJson());
                signatureList.add(p.getSignature());
                Log.i(TAG, "listPurchased getOriginalJson=" + p.getOriginalJson());

            }

            final String[] purchaseDatas = purchaseDataList.toArray(new String[purchaseDataList.size()]);
            final String[] signatures = signatureList.toArray(new String[signatureList.size()]);
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    Log.i(TAG, "listPurchased SUCCESS; handler purchaseDatas size=" + purchaseDatas.length);
                    XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(SUCCESS, purchaseDatas, signatures);
                }
                
            });
            
        }

    };


    /**
     * productIds must not be null, since its length is read before the thread starts. The wait can
     * sleep for several seconds, so it runs on a new thread, and only the IabHelper call is posted
     * to mHandler.
     */
    public void listProduct(final String[] productIds){
        Log.i(TAG, "listProduct; productIds length=" + productIds.length);
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (waitForSetupFinish() == true){
                    final List<String> productIdList = Arrays.asList(productIds);
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            Log.d(TAG, "listProduct; asyn handler productIds length=" + productIds.length);
                            // Passing true with the id list asks for product details as well as
                            // purchases, and the details are what fill mSkuMapOnSell.
                            mIabHelper.queryInventoryAsync(true, productIdList, mListProductListener);

                        }
                    });
                    
                } else {
                    Log.e(TAG, "listProduct ignore because setup fail");
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            String[] productIds = new String[0];
                            String[] productDetails = new String[0];
                            XGShopGooglePlayJava2Cpp.OnListProductFinished(SETUP_FAIL, productIds, productDetails);
                        }
                    });
                }
            }
        });
        thread.start();
    };
    
    
    /**
     * payload is passed unchanged to launchPurchaseFlow. The result arrives at
     * mPurchaseFinishedListener only after handleActivityResult has been called.
     */
    public void purchase(final String productId, final String payload){
        Log.i(TAG, "purchase; productId="+productId+", payload="+payload);
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (waitForSetupFinish() == true){
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            Log.d(TAG, "purchase; asyn handler; productId="+productId+", payload="+payload);
                            // The flow is started with RC_REQUEST, and handleActivityResult must
                            // receive that same request code.
                            mIabHelper.launchPurchaseFlow((Activity) mContext, productId, RC_REQUEST,
                                    mPurchaseFinishedListener, payload);
                        }
                    });
                    
                } else {
                    Log.e(TAG, "purchase ignore because setup fail");
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            XGShopGooglePlayJava2Cpp.OnPurchaseFinished(SETUP_FAIL, "", "");
                        }
                    });
                }
            }
        });
        thread.start();

    }
    
    public void listPurchased(){
        Log.i(TAG, "listPurchased;");
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (waitForSetupFinish() == true){
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "purchase; asyn handler;");
                            // Passing false with a null list queries only owned purchases, with no
                            // product details.
                            mIabHelper.queryInventoryAsync(false, null, mGotPurchasedListener);
                        }
                    });
                    
                } else {
                    Log.e(TAG, "listPurchased ignore because setup fail");
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            String[] datas = new String[0];
                            String[] signatures = new String[0];
                            XGShopGooglePlayJava2Cpp.OnListPurchasedFinished(SETUP_FAIL, datas, signatures);
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * purchaseData is expected to be a purchase's original JSON, such as the string delivered by
     * OnPurchaseFinished or OnListPurchasedFinished.
     */
    public void consume(final String purchaseData){
        Log.i(TAG, "consume; purchaseData="+purchaseData);
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                Log.i(TAG, "consume; asyn; purchaseData="+purchaseData);
                if (waitForSetupFinish() == true){
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            Purchase purchase;
                            try {
                                // Consuming needs only the purchase JSON, so the signature is
                                // given as an empty string.
                                purchase = new Purchase(purchaseData, "");
                                mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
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
                        
                        @Override
                        public void run() {
                            // Unlike the other failure paths, this one sends the text "setup fail"
                            // as purchaseData instead of an empty string.
                            XGShopGooglePlayJava2Cpp.OnConsumeFinished(SETUP_FAIL, "setup fail");
                        }
                    });
                }
            }
        });
        thread.start();


    }
    
    

    /**
     * Returns early when orderId or pid is null or empty, or when pid was not seen in the last
     * product query. The price is split on '$': "US$4.99" gives ["US", "4.99"], currency "US" and
     * value 4, since the cast truncates. "€4,99" gives one part and is logged. "US$1,299.00"
     * throws NumberFormatException, which the catch below logs.
     */
    private void trackPurchase(String pid, String orderId) {
        if (orderId == null || orderId == "") {
            Log.w(TAG, "trackPurchase; ignore because orderId is null or empty");
            return;
        }
        try {

            if (pid == null || pid == "")return;

            if (mSkuMapOnSell.containsKey(pid)) {
                SkuDetails details = mSkuMapOnSell.get(pid);

                String s = details.mTitle + details.mPrice;
                String[] tmps = details.mPrice.split("\\$");
                if (tmps.length == 2){
                    String pay_currency = tmps[0];
                    long value = (long)Double.parseDouble(tmps[1]);
                }else {
                    Log.e(TAG, "trackPurchase; unexpected price format + " + details.mPrice + ", length=" + tmps.length);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "2 error", e);
        }
    }


    /**
     * Returns whether IabHelper handled the activity result. A purchase result reaches
     * mPurchaseFinishedListener only when the host passes its onActivityResult arguments through
     * here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }



    /**
     * Returns RETRY_LATER while setup is still pending.
     */
    public static int getSetupStatus() {
        return setupStatus;
    }


    // Waits up to 3 seconds for setup to finish; true only if setup succeeded
    private boolean waitForSetupFinish()  {

        try {


            // Polls once a second. For example, if setup is still pending after the third sleep,
            // nWait is 3 and the status is set to SETUP_FAIL, so later calls fail at once. A later
            // setup listener call can still overwrite that status with SUCCESS.
            synchronized (lock) {
                int nWait = 0;
                while (setupStatus == RETRY_LATER) {
                    Log.d(TAG, "waitForSetupFinish; TargaIabHelper is setting up, retrying; nWait="
                            + nWait);
                    Thread.sleep(1000L);
                    nWait++;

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
        if (setupStatus == SUCCESS){

            return true;
        } else {
            return false;
        }
    }


}
