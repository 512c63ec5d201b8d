// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: a dialog the user closed.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
