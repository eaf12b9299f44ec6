/* Stand-in for the cloud speech SDK's init callback (com.iflytek.cloud), which can't be had here. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
