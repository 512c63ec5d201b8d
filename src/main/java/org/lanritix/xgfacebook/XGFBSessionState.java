/*
 * Holds int codes for session states, with UNKNOWN as -1.
 */
package org.lanritix.xgfacebook;

/**
* Session state enum.
* 
*/
public class XGFBSessionState {

	public final static int UNKNOWN = -1;
	
	public final static int CREATED = 0;
	public final static int CREATED_TOKEN_LOADED = 1;
	public final static int CREATED_OPENING = 2;
	
	public final static int OPEN = 3;
	public final static int OPEN_TOKEN_EXTENDED = 4;
	
	/**
	 * CLOSED is 6 yet CLOSED_LOGIN_FAILED, declared after it, is 5.
	 */
	public final static int CLOSED = 6;
	
	public final static int CLOSED_LOGIN_FAILED = 5;
	
	
	public XGFBSessionState() {
		
	}
}
