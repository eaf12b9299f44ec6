/*
 * Answers network and device questions from system services: whether a connection is up, a coarse
 * label for its kind, the model, and the ANDROID_ID setting. Both network methods go through
 * getActiveNetworkInfo, which yields null when there is no connectivity manager or no active
 * network. getNetWorkType and getDeviceID use JCNativeJava's game context, so that context must be
 * set before they are called.
 */
package com.fenromex.sy4399;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PhoneTools {
	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static String getNetWorkType() {
		NetworkInfo info = getActiveNetworkInfo(JCNativeJava.getGameContext());
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile subtypes fall into 2G, 3G and 4G labels. An unlisted subtype, or any network
			// type other than Wi-Fi and mobile, falls through to the empty string, the same result
			// as having no connection.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			}
		}
		return "";
	}

	// the device model, it names the dump files
	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(JCNativeJava.getGameContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
