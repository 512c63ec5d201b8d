// Stand-in for the Leadbolt SDK's LBTracker: the constructor and loadTracker that XSECpiHelper calls by name; it logs what it was asked.
package com.trx.android;

import android.content.Context;
import android.util.Log;

public class LBTracker {
	private final String trackId;
	private final String secretKey;

	/**
	 * The context is not used here.
	 */
	public LBTracker(Context context, String trackId, String secretKey) {
		this.trackId = trackId;
		this.secretKey = secretKey;
	}

	public void loadTracker() {
		Log.i("LBTracker", "loadTracker trackId=" + trackId + " secretKey=" + secretKey);
	}
}
