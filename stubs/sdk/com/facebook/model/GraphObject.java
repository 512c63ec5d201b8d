// Stand-in for the Facebook SDK 3.x GraphObject: the JSON body of a Graph answer
// (what Response.getGraphObject() returns).
package com.facebook.model;

import org.json.JSONObject;

/**
 * This is a class built straight from a JSONObject, whereas in SDK 3.x GraphObject is an interface
 * made through GraphObject.Factory.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
