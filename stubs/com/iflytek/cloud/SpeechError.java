/* Stand-in for the cloud speech SDK's error (com.iflytek.cloud): a code and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int mCode;

	public SpeechError(int code, String description) {
		super(description);
		mCode = code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + mCode + ")" : getMessage();
	}
}
