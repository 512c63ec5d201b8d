package org.lanritix.xggoogleanalytics;

/**
 * This class is for cpp-java interaction
 *
 */
public class CXGGoogleAnalyticsCpp2Java {
    // strTransactionID	[in]	交易编号
    // strProductSKU	[in]	商品编号
    // strProductName	[in]	商品名称
    // strCategory		[in]	商品类别或分类
    // llProductPrice	[in]	商品价格 (微分为单位)
    // llQuantity		[in]	数量
    public static void SendTransaction(String strTransactionID, String strProductSKU, String strProductName, String strCategory, long llProductPrice, long llQuantity) {
    	// The boolean returned by the helper is discarded, so native callers cannot see whether
    	// the call was sent.
    	XGGoogleAnalyticsHelper.SendTransaction(strTransactionID, strProductSKU, strProductName, strCategory, llProductPrice, llQuantity);
    }
    
    // pageView 	[in]	某一特定窗口或页面名称
    public static void SendView(String pageView) {
    	XGGoogleAnalyticsHelper.SendView(pageView);
    }
    
    // category	[in]	类别
    // action	[in]	操作
    // label	[in]	标签
    // value	[in]	值
    public static void SendEvent(String category, String action, String label, int value) {
    	// The int value is widened to the helper's long parameter.
    	XGGoogleAnalyticsHelper.SendEvent(category, action, label, value);
    }
}
