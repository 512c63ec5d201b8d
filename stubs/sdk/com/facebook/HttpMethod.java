// Stand-in for the Facebook SDK 3.x HttpMethod: the verbs a Graph request is sent with.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
