/* Stand-in for the cloud speech SDK's set-up (com.iflytek.cloud), which needs the cloud service's app id. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
