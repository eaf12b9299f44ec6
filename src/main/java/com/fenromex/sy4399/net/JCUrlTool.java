/*
 * Lazily builds one shared OkHttpClient with a 10 s connect timeout and a 30 s read timeout; the
 * method is synchronized so concurrent first calls get the same client.
 */
package com.fenromex.sy4399.net;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class JCUrlTool {
	private static OkHttpClient mOkHttpClient = null;

	public static synchronized OkHttpClient getOkHttpClient() {
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
			mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		}
		return mOkHttpClient;
	}
}
