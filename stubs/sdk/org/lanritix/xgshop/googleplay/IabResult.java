// Stand-in for IabResult of Google's in-app billing helper: a billing response code and its message.
package org.lanritix.xgshop.googleplay;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		// Kept as given; Google's version adds the response's description to it.
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
