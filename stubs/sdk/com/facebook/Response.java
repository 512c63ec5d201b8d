// Stand-in for the Facebook SDK 3.x Response: the answer to one Graph request, either a
// graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return error != null ? "error " + error : String.valueOf(graphObject.getInnerJSONObject());
	}
}
