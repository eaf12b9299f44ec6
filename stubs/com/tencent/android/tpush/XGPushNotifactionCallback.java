/* Stand-in for the push service's notification callback (com.tencent.android.tpush), which can't be had here. */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction notifaction);
}
