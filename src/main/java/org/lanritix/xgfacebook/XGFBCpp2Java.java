/*
 * Gives the native side static Java entry points for login, session queries, user and friend data,
 * wall posts, app requests and graph calls. Each method passes its arguments, unchanged and in the
 * same order, to the XGFBHelper method of the same name and keeps no state of its own. Only
 * getActiveSessionState and getAccessToken return anything, straight from the helper; the other
 * calls take an int callback address, and the native methods in XGFBJava2Cpp take an int of that
 * name first.
 */
package org.lanritix.xgfacebook;

import java.util.List;
import java.util.Map;

/**
 * Map Java functions to C++ world.
 * 
 */
public class XGFBCpp2Java {

    /**
     * vecPermissions and isAllowUI reach the helper as given; nothing here checks for a null or
     * empty list.
     */
    public static void login(final int iCallbackAddr
			 						, final List<String> vecPermissions
			 						, final boolean isAllowUI) {
        
    	XGFBHelper.login(iCallbackAddr, vecPermissions, isAllowUI);
    }
    

    public static void logout() {
        
    	XGFBHelper.logout();
    }
    
    public static void publishInstall() {
        
    	XGFBHelper.publishInstall();
    }
    
    
    public static int getActiveSessionState() {
        
    	return XGFBHelper.getActiveSessionState();
    }
    
    
    public static String getAccessToken() {
    	
    	return XGFBHelper.getAccessToken();
    }
    
    
    public static void getUserInfo(final int iCallbackAddr
									, final List<String> vecFields) {
        
    	XGFBHelper.getUserInfo(iCallbackAddr, vecFields);
    }
    
    
    public static void getFriendList(final int iCallbackAddr
									, final List<String> vecFields) {
        
    	XGFBHelper.getFriendList(iCallbackAddr, vecFields);
    }
    
    
    public static void postToWall(final int iCallbackAddr
			 					, final Map<String, String> mapParams) {
    	
    	XGFBHelper.postToWall(iCallbackAddr, mapParams);
    }
    
    
    public static void sendRequest(final int iCallbackAddr
									, final Map<String, String> mapParams) {
    	
    	XGFBHelper.sendRequest(iCallbackAddr, mapParams);
    }
    
    
    public static void getOutstandingRequests(final int iCallbackAddr) {
    	
    	XGFBHelper.getOutstandingRequests(iCallbackAddr);
    }
    
    
    public static void getRequest(final int iCallbackAddr
									, final String strRequestId) {
    	
    	XGFBHelper.getRequest(iCallbackAddr, strRequestId);
    }
    
    
    public static void deleteRequest(final int iCallbackAddr
									, final String strRequestId) {
    	
    	XGFBHelper.deleteRequest(iCallbackAddr, strRequestId);
    }
    
    
    public static void getDataWithGraphPath(final int iCallbackAddr
									, final String strGraphPath) {
    	
    	XGFBHelper.getDataWithGraphPath(iCallbackAddr, strGraphPath);
    }
    
    
    /**
     * Takes both a graph path and a parameter map, unlike getDataWithGraphPath, which takes only
     * the path.
     */
    public static void postWithGraphPath(final int iCallbackAddr
									, final String strGraphPath
									, final Map<String, String> mapParams) {
    	
    	XGFBHelper.postWithGraphPath(iCallbackAddr, strGraphPath, mapParams);
    }
}
