// Stand-in for the Autobahn Android WebSocketConnection (de.tavendo.autobahn): only the members
// org.lanritix.socket.CXSocketCpp2Java calls. The protocol work is done by the Java-WebSocket
// client (org.java_websocket); this class checks the URI, keeps one client per connect and hands
// the client's events to the WebSocketConnectionHandler on the main thread. One object serves
// several connects in turn.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection implements WebSocket {
	private static final String TAG = "WebSocketConnection";

	/** onClose codes. */
	private static final int CLOSE_NORMAL = 1;
	private static final int CLOSE_CANNOT_CONNECT = 2;
	private static final int CLOSE_CONNECTION_LOST = 3;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** The client of the latest connect, null before the first. */
	private volatile Client mClient;

	@Override
	public void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException {
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException | NullPointerException e) {
			throw new WebSocketException("invalid WebSockets URI");
		}
		String scheme = uri.getScheme();
		if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
			throw new WebSocketException("unsupported scheme for WebSockets URI");
		}
		if ("wss".equals(scheme)) {
			throw new WebSocketException("secure WebSockets not implemented");
		}
		if (uri.getHost() == null) {
			throw new WebSocketException("no host specified in WebSockets URI");
		}
		// Open, or still opening: a closing or closed client may be replaced.
		Client current = mClient;
		if (current != null && !current.isClosing() && !current.isClosed()) {
			throw new WebSocketException("already connected");
		}
		Log.d(TAG, "connecting to " + uri);
		Client client = new Client(uri, handler);
		client.setDaemon(true);
		mClient = client;
		client.connect();
	}

	@Override
	public boolean isConnected() {
		Client client = mClient;
		return client != null && client.isOpen();
	}

	@Override
	public void sendTextMessage(String payload) {
		Client client = mClient;
		if (client == null) {
			Log.w(TAG, "sendTextMessage before connect, dropped");
			return;
		}
		try {
			client.send(payload);
		} catch (WebsocketNotConnectedException e) {
			Log.w(TAG, "sendTextMessage while not connected, dropped");
		}
	}

	@Override
	public void disconnect() {
		Client client = mClient;
		if (client != null) {
			client.disconnectRequested = true;
			client.close();
		}
	}

	/** One connect: runs on Java-WebSocket's threads and posts each event to the main thread. */
	private final class Client extends WebSocketClient {
		private final WebSocketConnectionHandler mHandler;
		private volatile boolean opened;
		volatile boolean disconnectRequested;

		Client(URI uri, WebSocketConnectionHandler handler) {
			super(uri);
			mHandler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mHandler.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mHandler.onTextMessage(message);
				}
			});
		}

		@Override
		public void onClose(int code, final String reason, boolean remote) {
			final int closeCode;
			if (!opened) {
				closeCode = CLOSE_CANNOT_CONNECT;
			} else if (disconnectRequested || code == CloseFrame.NORMAL) {
				closeCode = CLOSE_NORMAL;
			} else {
				// Any end after opening that was neither requested nor a normal close frame is
				// reported as 3; Autobahn also reports protocol, internal and server errors as 4,
				// 5 and 6.
				closeCode = CLOSE_CONNECTION_LOST;
			}
			Log.d(TAG, "closed (" + code + " " + reason + "), code " + closeCode);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mHandler.onClose(closeCode, reason);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			// Java-WebSocket follows every error that ends the connection with onClose.
			Log.w(TAG, "error: " + ex);
		}
	}
}
