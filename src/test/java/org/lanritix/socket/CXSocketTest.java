/*
 * Checks the WebSocket bridge against a local echo server. Callbacks to the game are recorded by
 * NativeGame, and each one carries 77, the value registered before every test, as its first
 * argument.
 */
package org.lanritix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obveza.blackjack.host.EchoServer;
import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CXSocketTest {
	private static final String J2C = "CXSocketJava2Cpp.";
	private String echo;
	private CXSocketCpp2Java socket;

	@Before
	public void startGame() {
		echo = EchoServer.start().address();
		Game.start();
		socket = (CXSocketCpp2Java) CXSocketHelper.GetSocketFactory();
		socket.registerCallBack(77);
	}

	@Test
	public void sessionEchoesTextsThenClosesNormally() {
		socket.connect(echo);
		NativeGame.await(J2C + "onOpen", 5000);
		socket.send("hit");
		socket.send("stand now");
		// Waiting for the second echo means both sends were answered, and the full list below also
		// fixes their order.
		NativeGame.await(J2C + "onTextMessage(77, \"stand now\")", 5000);
		socket.close();
		NativeGame.await(J2C + "onClose", 5000);
		// A close from the client side ends with code 1.
		assertEquals(Arrays.asList(J2C + "onOpen(77)", J2C + "onTextMessage(77, \"hit\")",
				J2C + "onTextMessage(77, \"stand now\")", J2C + "onClose(77, 1)"), NativeGame.calls());
	}

	@Test
	public void badUriAndRefusedPortFailThenTheSocketConnectsAgain() throws Exception {
		// A URI whose scheme is not ws fails without connecting and is reported as error 4.
		socket.connect("http://host/");
		assertEquals(J2C + "onFailWithError(77, 4)", NativeGame.await(J2C, 5000));
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
		// The connect is therefore refused, and this is reported as onClose with 2 rather than as
		// onFailWithError.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		socket.connect("ws://127.0.0.1:" + port + "/");
		assertEquals(J2C + "onClose(77, 2)", NativeGame.await(J2C + "onClose", 5000));
		// The same object can connect again after both failures.
		socket.connect(echo);
		NativeGame.await(J2C + "onOpen(77)", 5000);
	}

	@Test
	public void sendBeforeConnectSendsNothing() {
		// A send made before connect is dropped, not queued: no echo arrives within 500 ms of the
		// socket opening.
		socket.send("early");
		socket.connect(echo);
		NativeGame.await(J2C + "onOpen", 5000);
		NativeGame.idle(500);
		assertFalse(NativeGame.calls().toString().contains("onTextMessage"));
	}
}
