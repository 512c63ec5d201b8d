// Stand-in for the Facebook SDK 3.x Request: one Graph request (session, path, parameters, verb)
// answered by the in-memory GraphStore.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	/**
	 * Answers from the in-memory GraphStore, where the Facebook SDK's Request sends an HTTP
	 * request to the Graph API.
	 */
	Response run() {
		Map<String, String> params = new HashMap<String, String>();
		for (String key : parameters.keySet()) {
			params.put(key, String.valueOf(parameters.get(key)));
		}
		return GraphStore.execute(session, graphPath, params, httpMethod);
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
