// Stand-in for the Aarki SDK's AarkiContact: the registerApp call XSECpiHelper makes by name; it logs what it was asked.
package com.aarki;

import android.content.Context;
import android.util.Log;

public class AarkiContact {
	/**
	 * Only logs here; the real call registers the install with Aarki.
	 */
	public static void registerApp(Context context, String secretKey, String appId) {
		Log.i("AarkiContact", "registerApp appId=" + appId + " secretKey=" + secretKey);
	}
}
