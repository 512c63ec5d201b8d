/*
 * Declares the native methods through which Java reports the results of login, user, dialog,
 * request and graph operations back to C++. All ten are static and have no Java body, so the
 * native library that implements them must be loaded before any is called, or the call throws
 * UnsatisfiedLinkError. Each takes the int callback address first, then a success flag, an error
 * code and an error message, followed by the data for that result.
 */
package org.lanritix.xgfacebook;

import java.util.List;
import java.util.Map;

/**
 * Map Java functions to C++ world.
 * 
 */
public class XGFBJava2Cpp {
	
    // Login-related callbacks
    public static native void OnSessionStateChanged(int iCallbackAddr
    									, boolean bSuccess
    									, int iErrorCode
    									, String strErrorMsg
    									, int iState);
    
    
    // Me-related callbacks
    public static native void OnUserInfoReceived(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, Map<String, String> mapUserInfo);    
    
    /**
     * The friend list arrives as one String, while user info arrives as a Map.
     */
    public static native void OnFriendListReceived(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, String strFriendList);
    
    
    // Dialog-related callbacks
    public static native void OnWallPosted(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, String strPostId
									, String strTargetId);
    
    public static native void OnRequestSent(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, String strRequestId
									, String strRetRecipients);
    
    
    // Request-related callbacks
    public static native void OnOutstandingRequestsReceived(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, List<Map<String, String>> listRequests);
    
    /**
     * A single request arrives as one Map; the outstanding list uses a List of such maps.
     */
    public static native void OnRequestReceived(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, Map<String, String> mapRequest);
    
    /**
     * Carries only the four shared arguments, with no data of its own.
     */
    public static native void OnRequestDeleted(int iCallbackAddr
    									, boolean bSuccess
    									, int iErrorCode
    									, String strErrorMsg);
    
    
    // Graph-related callbacks
    public static native void OnGraphDataReceived(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, String strGraphData);
    
    public static native void OnGraphDataPosted(int iCallbackAddr
									, boolean bSuccess
									, int iErrorCode
									, String strErrorMsg
									, String strActionId);
}
