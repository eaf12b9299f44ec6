/*
 * Holds the channel constant this build reports and a Weixin app id stored by setWeiXinAppId and
 * read back by getWeiXinAppId.
 */
package com.fenromex.sy4399;

public class Config {
	public static final int SDK_4399 = 4399;
	// this build's channel
	public static final int SDK_SOURCE = SDK_4399;

	private static String mWeiXinAppId = "";

	public static void setWeiXinAppId(String appId) {
		mWeiXinAppId = appId;
	}

	public static String getWeiXinAppId() {
		return mWeiXinAppId;
	}
}
