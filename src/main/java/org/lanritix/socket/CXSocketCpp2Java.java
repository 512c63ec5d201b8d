/*
 * Connects native code to a WebSocket. Native code registers an int callback handle, then calls
 * connect, send and close. Each connection event is passed to CXSocketJava2Cpp along with that
 * handle. The connection object is created on the first connect and reused by later ones.
 */
package org.lanritix.socket;

import android.app.Activity;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import org.lanritix.xglogger.Log;

public class CXSocketCpp2Java {
	private static final String TAG = "CXSocketCpp2Java";
	
	private Activity m_mainActivity;
	
	/**
	 * Handle passed back on every native callback. It is 0 until registerCallBack sets it. The
	 * handlers read the field when each event fires, so a later registration also redirects events
	 * from a connection that is already open.
	 */
	private int mAddrCallback = 0;
	
	private WebSocket mConnection;
	
	public CXSocketCpp2Java(Activity mainActivity) {
		Log.d(TAG, "CXSocketCpp2Java; constructor");
		m_mainActivity = mainActivity;
	}
	
	public void connect(String wsuri) {
		Log.d(TAG, "connect: " + wsuri);

		// The connect work runs on the UI thread, so this method returns before the socket opens.
		// Failures therefore reach native code only through onFailWithError.
		this.m_mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if( mConnection == null ) {
						mConnection = new WebSocketConnection();
					}
					mConnection.connect( wsuri, new WebSocketConnectionHandler() {
						@Override
						public void onOpen() {
							Log.e(TAG, "onOpen() ");
							CXSocketJava2Cpp.onOpen(mAddrCallback);
						}

						@Override
						public void onTextMessage(String payload) {
							Log.e(TAG, "onTextMessage: "+payload);
							CXSocketJava2Cpp.onTextMessage(mAddrCallback, payload);
						}

						@Override
						public void onClose(int code, String reason) {
							Log.e(TAG, "onClose: "+reason);
							CXSocketJava2Cpp.onClose(mAddrCallback, code);
						}
						
					});
				} catch (WebSocketException e) {
					Log.e(TAG, e.toString() );
					// The exception text picks the error code. An already-connected error is only
					// logged. The four bad or unsupported URI messages give 4, and any other
					// message gives 5.
					if (e.getMessage().equals("already connected")) {
						Log.d(TAG, e.toString() );
					} else if(e.getMessage().equals("unsupported scheme for WebSockets URI") ||
							e.getMessage().equals("secure WebSockets not implemented") ||
							e.getMessage().equals("no host specified in WebSockets URI") ||
							e.getMessage().equals("invalid WebSockets URI")
							) {
						CXSocketJava2Cpp.onFailWithError(mAddrCallback, 4);
					} else {
						// if anything else then error 5
						CXSocketJava2Cpp.onFailWithError(mAddrCallback, 5);
					} 
				}
			}
		});
	}
	
	public void send(final String text) {
		Log.d(TAG, "send: " + text);
		
		// When no connection exists or it is not connected, the text is dropped without any report
		// to the caller.
		if( mConnection != null && mConnection.isConnected() ) {
			mConnection.sendTextMessage(text);
		}
	}

	public void close() {
		Log.d(TAG, "close" );

		if( mConnection != null && mConnection.isConnected() ) {
			mConnection.disconnect();
		}
	}

	public int getmAddrCallback() {
		return mAddrCallback;
	}
 
	public void setmAddrCallback(int mAddrCallback) {
		this.mAddrCallback = mAddrCallback;
	}
	
	public void registerCallBack(int addr) {
		Log.e(TAG, "registerCallBack: " + addr);
		this.setmAddrCallback(addr);
	}
}
