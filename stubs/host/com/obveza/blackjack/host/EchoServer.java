// EchoServer: a loopback WebSocket echo server, a small stand-in server for the native game's
// WebSocket session. It listens on a free 127.0.0.1 port and sends each text message back to the
// client that sent it. The protocol work is done by org.java_websocket's WebSocketServer.
package com.obveza.blackjack.host;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Starts a daemon loopback echo server on port 0; start() blocks until onStart, or a
 * connectionless onError, counts down the latch, then throws on timeout or on a recorded
 * startError.
 */
public class EchoServer {
	private final Server server = new Server();

	private EchoServer() {
	}

	/** Starts a server on a free loopback port and returns once it listens. */
	public static EchoServer start() {
		EchoServer echo = new EchoServer();
		echo.server.start();
		try {
			if (!echo.server.listening.await(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("echo server did not start");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while starting the echo server", e);
		}
		if (echo.server.startError != null) {
			throw new IllegalStateException("echo server failed to start", echo.server.startError);
		}
		return echo;
	}

	/** The address clients connect to: ws://127.0.0.1:<port>. */
	public String address() {
		return "ws://127.0.0.1:" + server.getPort();
	}

	private static final class Server extends WebSocketServer {
		final CountDownLatch listening = new CountDownLatch(1);
		volatile Exception startError;

		Server() {
			super(new InetSocketAddress("127.0.0.1", 0));
			setDaemon(true);
		}

		@Override
		public void onStart() {
			listening.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			conn.send(message);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			// Without a connection the error is the server's own (it could not listen).
			if (conn == null) {
				startError = ex;
				listening.countDown();
			}
		}
	}
}
