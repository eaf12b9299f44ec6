/*
 * Acts as the listener of each JCHttpClientThread it creates and turns that thread's callbacks
 * into JCOnlineUpdate progress, success and error state. download() starts one background thread
 * that runs tries one after another on that same thread. onError sets mRetry to ask for another
 * try, and each try clears it first. Byte counts from onConnect and onDownloadedByte feed the
 * percent.
 */
package com.fenromex.sy4399.net;

import com.fenromex.sy4399.JCNativeJava;

/**
 * Downloads the update file with one JCHttpClientThread on its own thread. An error is retried from
 * where the file stands, up to JCHttpClientThread.MAX_ERROR_TIMES tries; after cancelUpdate an error
 * changes nothing.
 */
public class JCHttpClientManager implements JCDownloadListener {
	private static JCHttpClientManager INSTANCE = null;

	private volatile JCHttpClientThread mClientThread = null;
	private String mUrl;
	private String mSavePath;
	private int mErrorTimes = 0;
	private boolean mRetry = false;
	private long mTotalLength = 0;
	private long mDownloadedLength = 0;

	public static synchronized JCHttpClientManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JCHttpClientManager();
		}
		return INSTANCE;
	}

	public void download(String url, String savePath) {
		mUrl = url;
		mSavePath = savePath;
		mErrorTimes = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// each try runs after the previous one has closed its file
				do {
					mRetry = false;
					JCHttpClientThread clientThread = new JCHttpClientThread(JCHttpClientManager.this);
					try {
						clientThread.set(mUrl, 0, mSavePath);
					} catch (Exception e) {
						onError(1, 1, e.getMessage());
						// continue jumps to the while test, so a failed set is retried only if the
						// onError call above asked for it.
						continue;
					}
					mClientThread = clientThread;
					// A cancel seen before the try starts skips it, and mClientThread is already
					// set so cancel() has a thread to reach.
					if (JCOnlineUpdate.getState() != JCOnlineUpdate.UPDATE_CANCEL) {
						clientThread.run();
					}
				} while (mRetry);
			}
		}, "JCHttpClientManager").start();
	}

	public void cancel() {
		if (mClientThread != null) {
			mClientThread.cancel();
		}
	}

	@Override
	public void onConnect(long totalLength, long startPos) {
		mTotalLength = totalLength;
		mDownloadedLength = startPos;
		JCOnlineUpdate.getInstance().setDownloadSize((int) totalLength);
		updatePercent();
	}

	@Override
	public void onDownloadedByte(int readBytes) {
		mDownloadedLength += readBytes;
		updatePercent();
	}

	@Override
	public void onSuccess(int threadId) {
		JCOnlineUpdate update = JCOnlineUpdate.getInstance();
		update.setPercent(100);
		update.setState(JCOnlineUpdate.UPDATE_SUCCESS);
	}

	@Override
	public void onError(int threadId, int errCode, String msg) {
		if (JCOnlineUpdate.getState() == JCOnlineUpdate.UPDATE_CANCEL) {
			return;
		}
		mErrorTimes++;
		JCNativeJava.log("JCHttpClientManager onError " + mErrorTimes + ": " + msg);
		// mErrorTimes counts across all tries of one download; with a limit of 3, errors one and
		// two retry, and the third reports errCode with UPDATE_ERROR.
		if (mErrorTimes < JCHttpClientThread.MAX_ERROR_TIMES) {
			mRetry = true;
		} else {
			JCOnlineUpdate update = JCOnlineUpdate.getInstance();
			update.setErrorCode(errCode);
			update.setState(JCOnlineUpdate.UPDATE_ERROR);
		}
	}

	private void updatePercent() {
		if (mTotalLength > 0) {
			JCOnlineUpdate.getInstance().setPercent((int) (mDownloadedLength * 100 / mTotalLength));
		}
	}
}
