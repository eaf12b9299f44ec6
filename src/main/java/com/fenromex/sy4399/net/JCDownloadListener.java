/*
 * Download callbacks: total size and start offset on connect, byte counts, and per-thread success
 * and error.
 */
package com.fenromex.sy4399.net;

/** 下载回调 */
public interface JCDownloadListener {
	void onConnect(long totalLength, long startPos);

	void onDownloadedByte(int readBytes);

	void onSuccess(int threadId);

	void onError(int threadId, int errCode, String msg);
}
