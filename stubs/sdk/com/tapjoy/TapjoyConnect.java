// Stand-in for the Tapjoy SDK's TapjoyConnect: only the connect call that XSECpiHelper makes by name; it logs what it was asked.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		// No connection to the SDK's server is made here.
		Log.i("TapjoyConnect", "requestTapjoyConnect appId=" + appId + " secretKey=" + secretKey);
	}
}
