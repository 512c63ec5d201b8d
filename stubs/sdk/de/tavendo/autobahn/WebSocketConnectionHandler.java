// Stand-in for the Autobahn Android WebSocketConnectionHandler (de.tavendo.autobahn): the callbacks
// org.lanritix.socket.CXSocketCpp2Java overrides. Each one does nothing unless overridden; the
// connection calls them on the main thread.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

	/** The connection is open. */
	public void onOpen() {
	}

	/** A text message arrived. */
	public void onTextMessage(String payload) {
	}

	/**
	 * The connection ended: code 1 closed normally, 2 could not connect, 3 connection lost.
	 */
	public void onClose(int code, String reason) {
	}
}
