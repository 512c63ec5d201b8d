/*
 * Sends one form-encoded HTTP POST with the Apache client and returns the response body as text.
 */
package org.lanritix.xsecpihelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.lanritix.xglogger.Log;

public class HttpHelper {

	private final static String TAG = "HttpHelper";

	/**
	 * Posts urlParameters (already in name=value&... form) as a form-encoded body and returns the
	 * response body. A failed connection throws to the caller.
	 */
	public static String excutePost(String url, String urlParameters) throws IOException {
		// Each call makes a new client, so nothing is shared between posts.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(urlParameters, ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
			HttpResponse rp = client.execute(post);
			// The status code is only logged, and a non-2xx response still returns its body.
			Log.d(TAG, "excutePost " + url + ": " + rp.getStatusLine().getStatusCode());
			return EntityUtils.toString(rp.getEntity(), "UTF-8");
		} finally {
			// Because this sits in finally, the client's connections are released whether the post
			// returned or threw.
			client.getConnectionManager().shutdown();
		}
	}
}
