// Stand-in for Google Analytics v2's Tracker: each hit the service would upload is logged as one line under tag
// GAV2, "<tracking id> <hit type> field=value ...", with the campaign the CampaignTrackingReceiver kept, once.
package com.google.analytics.tracking.android;

import android.content.SharedPreferences;

public class Tracker {
	static final String LOG_TAG = "GAV2";
	private final String mTrackingId;
	private final GoogleAnalytics mAnalytics;

	Tracker(String trackingId, GoogleAnalytics analytics) {
		mTrackingId = trackingId;
		mAnalytics = analytics;
	}

	public void sendView(String appScreen) {
		send("appview", "screen=" + q(appScreen));
	}

	public void sendEvent(String category, String action, String label, Long value) {
		send("event", "category=" + q(category) + " action=" + q(action) + " label=" + q(label) + " value=" + value);
	}

	public void sendTransaction(Transaction transaction) {
		send("transaction", "id=" + q(transaction.getTransactionId()) + " totalMicros=" + transaction.getTotalCostInMicros());
		for (Transaction.Item item : transaction.getItems()) {
			send("item", "transactionId=" + q(transaction.getTransactionId()) + " sku=" + q(item.getSku()) + " name=" + q(item.getName())
					+ " category=" + q(item.getCategory()) + " priceMicros=" + item.getPriceInMicros() + " quantity=" + item.getQuantity());
		}
	}

	/**
	 * This is package-private here, whereas GA v2's Tracker makes sendException(String, boolean)
	 * public.
	 */
	void sendException(String description, boolean fatal) {
		send("exception", "description=" + q(description) + " fatal=" + fatal);
	}

	private void send(String hitType, String fields) {
		String line = mTrackingId + " " + hitType + " " + fields;
		SharedPreferences prefs = CampaignTrackingReceiver.prefs(mAnalytics.getContext());
		String campaign = prefs.getString(CampaignTrackingReceiver.KEY_REFERRER, null);
		if (campaign != null) {
			line += " campaign=" + q(campaign);
			prefs.edit().remove(CampaignTrackingReceiver.KEY_REFERRER).commit();
		}
		android.util.Log.i(LOG_TAG, line);
	}

	private static String q(String s) {
		return s == null ? "null" : "\"" + s + "\"";
	}
}
