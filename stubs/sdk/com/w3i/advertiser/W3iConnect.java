// Stand-in for the W3i advertiser SDK's W3iConnect: the constructor and appWasRun that XSECpiHelper calls by name; it logs what it was asked.
package com.w3i.advertiser;

import android.app.Activity;
import android.util.Log;

public class W3iConnect {
	private final boolean flag;

	/**
	 * The activity is not used here.
	 */
	public W3iConnect(Activity activity, boolean flag) {
		this.flag = flag;
	}

	public void appWasRun(int appId) {
		Log.i("W3iConnect", "appWasRun appId=" + appId + " flag=" + flag);
	}
}
