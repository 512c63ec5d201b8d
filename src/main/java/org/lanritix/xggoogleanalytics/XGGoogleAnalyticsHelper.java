package org.lanritix.xggoogleanalytics;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import org.lanritix.xglogger.Log;

/**
 * All Send methods return false and do nothing until init has finished without an exception.
 */
public class XGGoogleAnalyticsHelper {
    private static final String TAG = "GaController";
    private static GoogleAnalytics mGAInstance;
    private static Tracker mTracker;
    private static boolean mIsInited = false;
	
    /**
     * 初始GA
     * @param context
     */
    public static void init(Context context, String trackingID, int dispatchInterval, boolean trackUncaughtExceptions, boolean debug){
        try{
            // If any step up to and including handler installation throws, mIsInited stays false
            // even though some fields may already be assigned.
            mGAInstance = GoogleAnalytics.getInstance(context);  
            mTracker = mGAInstance.getTracker(trackingID);
            mGAInstance.setDebug(debug);
            GAServiceManager.getInstance().setDispatchPeriod(dispatchInterval);
            if(trackUncaughtExceptions)
            {
                // The reporter wraps the current default handler, so the handlers are chained.
                // Calling init again with trackUncaughtExceptions wraps the handler once more.
                Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                		mTracker, // Currently used Tracker.
                		GAServiceManager.getInstance(), // Current GAServiceManager singleton.
                		Thread.getDefaultUncaughtExceptionHandler()); // Current default uncaught exception handler.
                // Make myHandler the new default uncaught exception handler.
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }
            // This is set last so that the flag only turns true after every earlier step has
            // succeeded.
            mIsInited = true;
        } catch (Exception ex) {
            Log.e(TAG, "init error",  ex);
        }
    }
    
    /**
     * log page view
     * @param pageView
     * @return success or fail
     */
    public static boolean SendView(String pageView){
        boolean success = false;
        try{
            if(mIsInited){

                // The mIsInited check guarantees mTracker has been assigned before it is used
                // here.
                mTracker.sendView(pageView);
                success = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "SendView error",  ex);
        }
        return success;
    }
    
    /**
     * Send an Event
     * @param category
     * @param action
     * @param label
     * @param value
     * @return success or fail
     * example:
     * 1. An event associated with the button
     * Category("ui")
     * Action("button")
     * Label("play")
     * Value("500")
     * 
     * 2. An event associated with the level complete
     * Category("game")
     * Action("level_complete")
     * Label("level 1")
     * Value("30")
     * 
     * 3. An event associated with the image view
     * Category("ui")
     * Action("viewed_image")
     * Label("photo 1")
     * Value("50")
     */
    public static boolean SendEvent(String category, String action, String label, long value){
        boolean success = false; 
        try{
            if(mIsInited){
                mTracker.sendEvent(category, action, label, value);
                success = true;
            }
        } catch (Exception ex) {
            // The log line includes every argument so a failed event can be identified afterwards.
            Log.e(TAG, "SendEvent error; category=" + category + ", action=" + action+ ", label=" + label + ", value=" + value, ex);
        }
        return success;
    }
    // strTransactionID	[in]	交易编号
    // strProductSKU	[in]	商品编号
    // strProductName	[in]	商品名称
    // strCategory		[in]	商品类别或分类
    // llProductPrice	[in]	商品价格 (微分为单位)
    // llQuantity		[in]	数量
    public static boolean SendTransaction(String strTransactionID, String strProductSKU, String strProductName, String strCategory, long llProductPrice, long llQuantity)
    {
    	boolean success = false; 
        try
        {
            if (!mIsInited)
            {
                success = false;
            }
            else
            {
            	// The prices are in micro units, as the field comments state. The total is the item
            	// price times its quantity.
            	Transaction tran = new Transaction.Builder(strTransactionID, llProductPrice * llQuantity).build();
            	tran.addItem(new Transaction.Item.Builder(
                        strProductSKU, strProductName, //The product SKU/Name
                        llProductPrice, llQuantity) // The product price/quantity
                        .setProductCategory(strCategory).build());
            	mTracker.sendTransaction(tran);
                success = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "SendTransaction error; strTransactionID=" + strTransactionID + ", strProductSKU=" + strProductSKU
            		+ ", strProductName=" + strProductName + ", strCategory=" + strCategory
            		+ ", llProductPrice=" + llProductPrice + ", llQuantity=" + llQuantity
            		,  ex);
            success = false;
        }
        return success;
    }
}
