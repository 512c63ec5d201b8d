// Stand-in for Facebook's Graph API servers (used by the Request and WebDialog stand-ins): an
// in-memory graph of paths to JSON nodes, first read from stubs/graph.json on the class path.
package com.facebook;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphStore {
	private static final String TAG = "FacebookGraph";
	private static final Map<String, JSONObject> nodes = new HashMap<String, JSONObject>();
	private static long lastId = 1000000000L;

	static {
		try (InputStream in = GraphStore.class.getResourceAsStream("/graph.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			JSONObject seed = new JSONObject(out.toString("UTF-8"));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String path = it.next();
				nodes.put(path, seed.getJSONObject(path));
			}
			// Every entry of a data list is also a node at its own id.
			for (JSONObject node : new ArrayList<JSONObject>(nodes.values())) {
				JSONArray data = node.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject entry = data.getJSONObject(i);
					if (entry.has("id") && !nodes.containsKey(entry.getString("id"))) {
						nodes.put(entry.getString("id"), entry);
					}
				}
			}
			Log.i(TAG, "graph loaded: " + nodes.keySet());
		} catch (Exception e) {
			Log.e(TAG, "cannot read /graph.json", e);
		}
	}

	/** A copy of the node at path, or null. */
	public static synchronized JSONObject get(String path) {
		JSONObject node = nodes.get(path);
		try {
			return node == null ? null : new JSONObject(node.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds node under a new id at its own id and to the data list at path; returns the id. */
	public static synchronized String add(String path, JSONObject node) throws JSONException {
		String id = String.valueOf(++lastId);
		node.put("id", id);
		nodes.put(id, node);
		JSONObject parent = nodes.get(path);
		if (parent == null) {
			parent = new JSONObject().put("data", new JSONArray());
			nodes.put(path, parent);
		}
		if (!parent.has("data")) {
			parent.put("data", new JSONArray());
		}
		parent.getJSONArray("data").put(node);
		Log.i(TAG, "added " + path + ": " + node);
		return id;
	}

	/** Removes the node at path and its entries in every data list; false when there is none. */
	public static synchronized boolean remove(String path) {
		JSONObject node = nodes.remove(path);
		if (node == null) {
			return false;
		}
		String id = node.optString("id", path);
		for (JSONObject other : nodes.values()) {
			JSONArray data = other.optJSONArray("data");
			for (int i = data == null ? -1 : data.length() - 1; i >= 0; i--) {
				if (id.equals(data.optJSONObject(i) == null ? null : data.optJSONObject(i).optString("id"))) {
					data.remove(i);
				}
			}
		}
		Log.i(TAG, "removed " + path);
		return true;
	}

	/** Answers one Graph request as the service would. */
	static Response execute(Session session, String graphPath, Map<String, String> params, HttpMethod method) {
		String path = graphPath == null ? "" : graphPath.replaceFirst("^/+", "");
		Log.d(TAG, method + " " + path + " " + params);
		try {
			if (session == null || !session.isOpened()) {
				return error(190, "Error validating access token: the session is not open.");
			}
			if (method == HttpMethod.POST) {
				if (!session.getPermissions().contains("publish_actions")) {
					return error(200, "(#200) Permission publish_actions is required to post.");
				}
				String owner = path.split("/")[0];
				if (!owner.equals("me") && get(owner) == null) {
					return error(210, "(#210) User not visible: " + owner);
				}
				JSONObject node = new JSONObject();
				for (Map.Entry<String, String> p : params.entrySet()) {
					node.put(p.getKey(), p.getValue());
				}
				return answer(new JSONObject().put("id", add(path, node)));
			}
			if (method == HttpMethod.DELETE) {
				return remove(path) ? answer(new JSONObject().put("success", true)) : unknown(path);
			}
			JSONObject node = get(path);
			if (node == null) {
				return unknown(path);
			}
			String fields = params.get("fields");
			if (fields != null && !fields.isEmpty()) {
				JSONArray data = node.optJSONArray("data");
				if (data != null) {
					JSONArray picked = new JSONArray();
					for (int i = 0; i < data.length(); i++) {
						JSONObject entry = data.getJSONObject(i);
						picked.put(pick(entry, entry.optString("id"), fields));
					}
					node.put("data", picked);
				} else {
					node = pick(node, path, fields);
				}
			}
			// This stub keeps only the first limit entries and adds no paging object, whereas the
			// Graph API answers a limited list with paging links. A limit that is not a number, on
			// a node with a data list, makes parseInt throw, so the request fails with code 1.
			String limit = params.get("limit");
			JSONArray data = node.optJSONArray("data");
			if (limit != null && data != null) {
				JSONArray first = new JSONArray();
				for (int i = 0; i < Math.min(data.length(), Integer.parseInt(limit)); i++) {
					first.put(data.get(i));
				}
				node.put("data", first);
			}
			return answer(node);
		} catch (Exception e) {
			Log.e(TAG, "request failed", e);
			return error(1, "An unknown error occurred: " + e.getMessage());
		}
	}

	/**
	 * Only the listed fields are copied, so the node's id is dropped unless fields names it,
	 * whereas the Graph API returns the id along with the selected fields.
	 */
	private static JSONObject pick(JSONObject node, String path, String fields) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (node.has(field)) {
				picked.put(field, node.get(field));
			} else {
				JSONObject sub = get(path + "/" + field);
				if (sub != null) {
					picked.put(field, sub);
				}
			}
		}
		return picked;
	}

	private static Response unknown(String path) {
		return error(803, "(#803) No node at path: " + path);
	}

	private static Response answer(JSONObject json) {
		Log.d(TAG, "answer " + json);
		return new Response(new com.facebook.model.GraphObject(json), null);
	}

	private static Response error(int code, String message) {
		Log.d(TAG, "error " + code + ": " + message);
		return new Response(null, new FacebookRequestError(code, message));
	}
}
