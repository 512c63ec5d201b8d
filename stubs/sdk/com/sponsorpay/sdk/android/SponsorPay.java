// Stand-in for the SponsorPay SDK's SponsorPay: the start call XSECpiHelper makes by name; it logs what it was asked.
package com.sponsorpay.sdk.android;

import android.content.Context;
import android.util.Log;

public class SponsorPay {
	public static void start(String appId, String userId, String securityToken, Context context) {
		// The context is not used here.
		Log.i("SponsorPay", "start appId=" + appId + " userId=" + userId + " securityToken=" + securityToken);
	}
}
