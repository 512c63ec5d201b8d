// Stand-in for the CPI tracking server (XSECpiHelper) and the AppRedeem server (AppRedeemSDK): a plain HTTP server on a
// free loopback port. POST /r/getSendRate.php answers {"suc":1,"send_rate":{...}} with the rate given at start for each
// asked id (100 for the others); POST /r/track.php records app_id, cids, dcids and unique_id and answers {"suc":1};
// GET /redeem_android.php records its query and answers 200. Every request is recorded as one line and printed.
package com.obveza.blackjack.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
	private final HttpServer server;
	private final Map<String, Integer> rates = new HashMap<>();
	private final List<String> requests = new CopyOnWriteArrayList<>();

	/** rates: "id=percent&..." (for example "1=100&5=0"), or "" for 100 everywhere. */
	public static AdServer start(String rates) {
		try {
			return new AdServer(rates);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private AdServer(String rateList) throws IOException {
		for (Map.Entry<String, String> e : form(rateList).entrySet())
			rates.put(e.getKey(), Integer.parseInt(e.getValue()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Each request as one line: "getSendRate app_id=1 cids=[1,2]",
	 * "track app_id=1 cids=[14,19] dcids=[] unique_id=udid", "redeem <query>".
	 */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The first recorded line starting with prefix, waiting up to timeoutMs for it (requests come from other threads). */
	public String await(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			for (String r : requests)
				if (r.startsWith(prefix))
					return r;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("AdServer: no request starting with " + prefix + " in " + requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String body = "";
		try {
			if (method.equals("POST") && path.equals("/r/getSendRate.php")) {
				JSONObject data = data(ex);
				JSONArray cids = data.getJSONArray("cids");
				JSONObject sendRate = new JSONObject();
				for (int i = 0; i < cids.length(); i++) {
					String id = String.valueOf(cids.getInt(i));
					sendRate.put(id, rates.getOrDefault(id, 100));
				}
				record("getSendRate app_id=" + data.get("app_id") + " cids=" + cids);
				body = new JSONObject().put("suc", 1).put("send_rate", sendRate).toString();
			} else if (method.equals("POST") && path.equals("/r/track.php")) {
				JSONObject data = data(ex);
				record("track app_id=" + data.get("app_id") + " cids=" + data.getJSONArray("cids") + " dcids="
						+ data.getJSONArray("dcids") + " unique_id=" + data.optString("unique_id", null));
				body = "{\"suc\":1}";
			} else if (method.equals("GET") && path.equals("/redeem_android.php")) {
				record("redeem " + ex.getRequestURI().getRawQuery());
			} else {
				status = 404;
			}
		} catch (Exception e) {
			record("bad " + method + " " + path + ": " + e);
			status = 400;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void record(String line) {
		requests.add(line);
		System.out.println("AdServer: " + line);
	}

	private static JSONObject data(HttpExchange ex) throws Exception {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(form(body).get("data"));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
