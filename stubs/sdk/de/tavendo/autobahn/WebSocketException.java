// Stand-in for the Autobahn Android WebSocketException (de.tavendo.autobahn): what
// WebSocketConnection.connect throws, its message saying why (org.lanritix.socket.CXSocketCpp2Java
// matches the messages).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}
