// Stand-in for the PlayHaven SDK's PHPublisherOpenRequest: built and sent by XSECpiHelper by name; it logs the request with PHConfig's token.
package com.playhaven.src.publishersdk.open;

import android.content.Context;
import android.util.Log;

import com.playhaven.src.common.PHConfig;

public class PHPublisherOpenRequest {
	private final Context context;

	public PHPublisherOpenRequest(Context context) {
		this.context = context;
	}

	public void send() {
		// No request reaches the SDK's server here, unlike the SDK's send.
		Log.i("PHPublisherOpenRequest", "send token=" + PHConfig.token + " secret=" + PHConfig.secret + " from " + context.getPackageName());
	}
}
