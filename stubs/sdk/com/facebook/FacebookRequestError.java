// Stand-in for the Facebook SDK 3.x FacebookRequestError: the error part of a Graph answer
// (what Response.getError() returns).
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{code: " + errorCode + ", message: " + errorMessage + "}";
	}
}
