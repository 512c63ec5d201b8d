// Stand-in for the Autobahn Android WebSocket interface (de.tavendo.autobahn.WebSocket): only the
// members org.lanritix.socket.CXSocketCpp2Java calls. WebSocketConnection implements it.
package de.tavendo.autobahn;

public interface WebSocket {

	/**
	 * Checks the URI and starts opening a connection to it; returns at once. The handler then hears
	 * onOpen, onTextMessage and onClose on the main thread.
	 */
	void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

	/** True while the connection is open. */
	boolean isConnected();

	/** Sends one text message on the open connection. */
	void sendTextMessage(String payload);

	/** Closes the open connection; the handler hears onClose with code 1 (closed normally). */
	void disconnect();
}
