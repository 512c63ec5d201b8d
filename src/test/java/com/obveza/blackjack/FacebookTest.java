/*
 * Drives the Facebook bridge the way the native game would, through the static XGFBCpp2Java calls,
 * and checks the callbacks it sends back. NativeGame records each callback as a text line, such as
 * XGFBJava2Cpp.OnSessionStateChanged(1, true, 0, "", 3), together with its argument array. Each
 * test starts the game first and most then log in. Many results arrive later, so the tests wait
 * for them. The first argument of every call is a request id, and the matching callback echoes it
 * back.
 */
package com.obveza.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obveza.blackjack.host.Game;
import com.obveza.blackjack.host.NativeGame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanritix.xgfacebook.XGFBCpp2Java;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Prefix of every Facebook callback line; fbCalls filters on it.
	 */
	private static final String FB = "XGFBJava2Cpp.";

	@Before
	public void start() {
		Game.start();
	}

	/**
	 * Logs in with the login UI allowed and waits for the state-3 callback. It then clears the
	 * record so each test sees only its own callbacks.
	 */
	private static void login() {
		XGFBCpp2Java.login(1, Arrays.asList("email"), true);
		NativeGame.await(FB + "OnSessionStateChanged(1, true, 0, \"\", 3)", 2000);
		NativeGame.clear();
	}

	/** The arguments of the last call of that callback, once one starting as given came. */
	private static Object[] result(String callback) {
		// await matches the start of a line, so the argument may stop part-way, as in
		// "OnUserInfoReceived(2, true". The text before the first parenthesis is the callback name
		// whose recorded arguments are read, and if the callback came several times the last one
		// wins.
		NativeGame.await(FB + callback, 5000);
		List<Object[]> args = NativeGame.args(FB + callback.substring(0, callback.indexOf('(')));
		return args.get(args.size() - 1);
	}

	private static List<String> fbCalls() {
		List<String> calls = NativeGame.calls();
		// Drops the other bridges' callbacks so the assertions compare Facebook lines only.
		calls.removeIf(c -> !c.startsWith(FB));
		return calls;
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are read as key, value, key, value; an odd count makes kv[i + 1] run off the
		// end and throw.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void loginLogoutAndSessionQueries() {
		// A login reports two state changes in order, 2 and then 3, and both carry request id 1.
		XGFBCpp2Java.login(1, Arrays.asList("email"), true);
		assertEquals(Arrays.asList(FB + "OnSessionStateChanged(1, true, 0, \"\", 2)",
				FB + "OnSessionStateChanged(1, true, 0, \"\", 3)"), fbCalls());
		assertEquals(3, XGFBCpp2Java.getActiveSessionState());
		assertFalse(XGFBCpp2Java.getAccessToken().isEmpty());

		// After logout the session state reads 6. With no cached token and the login UI forbidden,
		// the next login fails with state -1 and a message, which is checked after a 200 ms idle
		// so no later callback is missed.
		XGFBCpp2Java.logout();
		assertEquals(6, XGFBCpp2Java.getActiveSessionState());
		NativeGame.clear();
		XGFBCpp2Java.login(2, Collections.<String>emptyList(), false);
		NativeGame.idle(200);
		assertEquals(Arrays.asList(FB + "OnSessionStateChanged(2, false, 0, \"no cached token and login UI not allowed\", -1)"),
				fbCalls());
	}

	@Test
	public void loginWithCachedTokenOpensWithoutLoginUi() {
		// After a first login the token is cached, so a login with the UI forbidden still opens
		// with state 3 and returns the same token.
		login();
		String token = XGFBCpp2Java.getAccessToken();
		XGFBCpp2Java.login(3, Collections.<String>emptyList(), false);
		NativeGame.await(FB + "OnSessionStateChanged(3, true, 0, \"\", 3)", 2000);
		assertEquals(token, XGFBCpp2Java.getAccessToken());
	}

	@Test
	public void userInfoFriendListAndGraphGet() throws Exception {
		login();
		XGFBCpp2Java.getUserInfo(2, Arrays.asList("id", "name", "picture"));
		// Argument 4 holds the payload: a map of the requested fields for user info, and JSON text
		// for the friend list and the graph get.
		Object[] user = result("OnUserInfoReceived(2, true");
		Map<?, ?> info = (Map<?, ?>) user[4];
		assertEquals(3, info.size());
		assertEquals("100001", info.get("id"));
		assertEquals("https://example.com/100001/picture.jpg", info.get("picture"));

		XGFBCpp2Java.getFriendList(3, Arrays.asList("id", "name"));
		JSONArray friends = new JSONArray((String) result("OnFriendListReceived(3, true")[4]);
		assertEquals(3, friends.length());
		assertEquals("Dana Shuffle", friends.getJSONObject(0).getString("name"));

		XGFBCpp2Java.getDataWithGraphPath(4, "me/friends?debug&limit=2");
		JSONObject graph = new JSONObject((String) result("OnGraphDataReceived(4, true")[4]);
		// limit=2 in the graph path caps the data array at two entries.
		assertEquals(2, graph.getJSONArray("data").length());
	}

	@Test
	public void graphPostAsksPublishPermissionsThenPostsOnce() throws Exception {
		login();
		// The post first obtains publish permissions, which moves the session to state 4, and then
		// succeeds.
		XGFBCpp2Java.postWithGraphPath(5, "me/feed", params("message", "won a hand"));
		Object[] posted = result("OnGraphDataPosted(5, true, 0, \"\"");
		assertTrue(new JSONObject((String) posted[4]).has("id"));
		assertEquals(4, XGFBCpp2Java.getActiveSessionState());
		// After a 300 ms idle there must still be exactly one OnGraphDataPosted, so the successful
		// post was not sent twice.
		NativeGame.idle(300);
		assertEquals(1, NativeGame.args(FB + "OnGraphDataPosted").size());

		// A permission error with both publish permissions granted is answered, not posted again.
		XGFBCpp2Java.postWithGraphPath(15, "100009/feed", params("message", "hi"));
		result("OnGraphDataPosted(15, false, 210, \"(#210) User not visible: 100009\", \"\")");
		NativeGame.idle(300);
		assertEquals(2, NativeGame.args(FB + "OnGraphDataPosted").size());

		// Logged out before a permission error arrives: the post fails.
		XGFBCpp2Java.logout();
		login();
		ShadowLog.clear();
		XGFBCpp2Java.postWithGraphPath(16, "me/feed", params("message", "late"));
		// Polls the FacebookGraph log every 10 ms, for up to 5 seconds, until a line starting with
		// error 200 appears. It then logs out, so request 16 ends with the missing-token message.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("FacebookGraph").stream().noneMatch(l -> l.msg.startsWith("error 200")); i++) {
			Thread.sleep(10);
		}
		XGFBCpp2Java.logout();
		result("OnGraphDataPosted(16, false, 0, \"An active access token is required.\", \"\")");
	}

	@Test
	public void postToWallAndSendRequest() {
		login();
		XGFBCpp2Java.postToWall(6, params("message", "Blackjack!"));
		// Argument 4 names the dialog outcome and argument 5 holds the id of what was created.
		Object[] wall = result("OnWallPosted(6, true, 0, \"\", \"post\"");
		assertFalse(((String) wall[5]).isEmpty());

		XGFBCpp2Java.sendRequest(7, params("message", "Play with me", "to", "100002"));
		Object[] sent = result("OnRequestSent(7, true, 0, \"\", \"send\"");
		assertFalse(((String) sent[5]).isEmpty());

		// Without a to recipient the request ends as cancel with an empty id.
		XGFBCpp2Java.sendRequest(8, params("message", "Play with me"));
		result("OnRequestSent(8, true, 0, \"\", \"cancel\", \"\")");
	}

	@Test
	public void outstandingGetAndDeleteRequests() {
		login();
		XGFBCpp2Java.getOutstandingRequests(9);
		// Each outstanding request arrives as a map with str-prefixed keys; a request without data
		// has an empty strData rather than a missing one.
		List<?> requests = (List<?>) result("OnOutstandingRequestsReceived(9, true")[4];
		assertEquals(2, requests.size());
		Map<?, ?> first = (Map<?, ?>) requests.get(0);
		assertEquals("500001", first.get("strRequestId"));
		assertEquals("Dana Shuffle", first.get("strSenderName"));
		assertEquals("chips=500", first.get("strData"));
		assertEquals("", ((Map<?, ?>) requests.get(1)).get("strData"));

		XGFBCpp2Java.sendRequest(10, params("message", "Your turn", "to", "100003"));
		// The id returned by a sent request can be fetched and then deleted; fetching it again
		// fails with error 803.
		String id = (String) result("OnRequestSent(10, true")[5];
		XGFBCpp2Java.getRequest(11, id);
		Map<?, ?> request = (Map<?, ?>) result("OnRequestReceived(11, true")[4];
		assertEquals("100001", request.get("strSenderId"));
		assertEquals("Your turn", request.get("strMessage"));

		XGFBCpp2Java.deleteRequest(12, id);
		result("OnRequestDeleted(12, true, 0, \"\")");
		XGFBCpp2Java.getRequest(13, id);
		result("OnRequestReceived(13, false, 803");
	}

	@Test
	public void publishInstallIsLogged() {
		XGFBCpp2Java.publishInstall();
		// Polls the log up to 100 times with a 20 ms idle between checks, because the install is
		// published asynchronously.
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				if (item.msg.contains("published install of com.obveza.blackjack for app 100000000000001")) {
					return;
				}
			}
			NativeGame.idle(20);
		}
		throw new AssertionError("no install published");
	}

	@Test
	public void postToWallAndSendRequestWithoutOpenSessionFailEarly() {
		// With no open session, wall posts and requests fail at once: the failing callback is
		// already recorded when the call returns.
		XGFBCpp2Java.logout();
		XGFBCpp2Java.postToWall(14, params("message", "hi"));
		assertEquals(Arrays.asList(FB + "OnWallPosted(14, false, 0, \"An active access token is required.\", \"\", \"\")"),
				fbCalls());
		login();
		XGFBCpp2Java.logout();
		XGFBCpp2Java.sendRequest(17, params("message", "Play with me", "to", "100002"));
		assertEquals(Arrays.asList(FB + "OnRequestSent(17, false, 0, \"An active access token is required.\", \"\", \"\")"),
				fbCalls());
	}
}
