/* Stand-in for the cloud speech SDK's result (com.iflytek.cloud): the recogniser's iat JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
