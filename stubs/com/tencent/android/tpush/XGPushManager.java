/*
 * Stand-in for the push service's manager (com.tencent.android.tpush.XGPushManager), a cloud service that
 * can't be had here. It keeps the app's notification callback; notifactionArrived, which only tests call,
 * stands for a push arriving from the service and hands it to that callback.
 */
package com.tencent.android.tpush;

public class XGPushManager {
	private static XGPushNotifactionCallback sCallback;

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		sCallback = callback;
	}

	public static void notifactionArrived(XGNotifaction notifaction) {
		if (sCallback != null) {
			sCallback.handleNotify(notifaction);
		}
	}
}
