/*
 * Runs one resumable download in three phases. A HEAD request fixes the length and block count and
 * prepares the file and block map. Worker threads then claim block numbers from a shared counter
 * and write each block at its offset. Finally the calling thread, blocked in download() until
 * every worker ends, reports the outcome. cancelDownload or any worker error stops further claims
 * through volatile flags.
 */
package com.fenromex.sy4399.net;

import com.fenromex.sy4399.JCNativeJava;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分块下载: the file is fetched in blocks of BLOCK_SIZE bytes by threadNum threads. Each finished block
 * is marked in JCBlockFile(<filepath>.lck), so a second run fetches only the blocks still missing; the
 * .lck goes when the file is whole. Progress and state go to JCOnlineUpdate.
 */
public class JCDownloadManager {
	private final static String MSG_TITLE = "<JCDownloadManager>";
	public final static int BLOCK_SIZE = 1024 * 64;

	private final String mUrl;
	private final String mFilePath;
	private final int mThreadNum;
	private volatile boolean mCancel = false;
	private volatile boolean mError = false;
	private JCBlockFile mBlockFile;
	private long mTotalLength;
	private int mBlockNum;
	private final AtomicInteger mNextBlock = new AtomicInteger(0);
	private long mDownloadedLength = 0;

	public JCDownloadManager(String url, String filepath, int threadNum) {
		mUrl = url;
		mFilePath = filepath;
		mThreadNum = threadNum > 0 ? threadNum : 1;
	}

	public void cancelDownload() {
		mCancel = true;
	}

	public void download() {
		JCOnlineUpdate update = JCOnlineUpdate.getInstance();
		update.setState(JCOnlineUpdate.UPDATE_PROGRESS);
		try {
			Response response = JCUrlTool.getOkHttpClient().newCall(new Request.Builder().url(mUrl).head().build()).execute();
			response.body().close();
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			}
			// A missing or non-numeric Content-Length throws here and ends in error code 1, the
			// same as a failed HEAD request.
			mTotalLength = Long.parseLong(response.header("Content-Length"));
			// This is ceiling division: 150000 bytes give (150000 + 65535) / 65536 = 3 blocks, the
			// last one partial.
			mBlockNum = (int) ((mTotalLength + BLOCK_SIZE - 1) / BLOCK_SIZE);
			mBlockFile = new JCBlockFile(mFilePath);
			mBlockFile.init(mBlockNum);
			RandomAccessFile file = new RandomAccessFile(mFilePath, "rw");
			file.setLength(mTotalLength);
			file.close();
			// Blocks marked by an earlier run count as downloaded, so progress resumes where that
			// run stopped.
			for (int i = 0; i < mBlockNum; i++) {
				if (mBlockFile.getBlockState(i)) {
					mDownloadedLength += blockLength(i);
				}
			}
			update.setDownloadSize((int) mTotalLength);
			updatePercent();
		} catch (Exception e) {
			JCNativeJava.log(MSG_TITLE + "download " + e.getMessage());
			update.setErrorCode(1);
			update.setState(JCOnlineUpdate.UPDATE_ERROR);
			return;
		}

		Thread[] threads = new Thread[mThreadNum];
		for (int i = 0; i < mThreadNum; i++) {
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadBlocks();
				}
			}, "JCDownloadManager" + i);
			threads[i].start();
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				mCancel = true;
			}
		}

		// Cancel is checked before error, so a run that hit both reports UPDATE_CANCEL; the block
		// map is deleted only on success.
		if (mCancel) {
			update.setState(JCOnlineUpdate.UPDATE_CANCEL);
		} else if (mError) {
			update.setErrorCode(2);
			update.setState(JCOnlineUpdate.UPDATE_ERROR);
		} else {
			mBlockFile.delete();
			update.setPercent(100);
			update.setState(JCOnlineUpdate.UPDATE_SUCCESS);
		}
	}

	private long blockLength(int block) {
		// The last block is shorter: for 150000 bytes, block 2 starts at 131072 and is 18928 bytes
		// long.
		return Math.min(BLOCK_SIZE, mTotalLength - (long) block * BLOCK_SIZE);
	}

	private void downloadBlocks() {
		int block;
		while (!mCancel && !mError && (block = mNextBlock.getAndIncrement()) < mBlockNum) {
			try {
				if (!mBlockFile.getBlockState(block) && downloadBlock(block)) {
					synchronized (mBlockFile) {
						mBlockFile.setBlockState(block, true);
						mBlockFile.save();
						mDownloadedLength += blockLength(block);
						updatePercent();
					}
				}
			} catch (Exception e) {
				JCNativeJava.log(MSG_TITLE + "block " + block + ": " + e.getMessage());
				mError = true;
			}
		}
	}

	// true when the whole block is written
	private boolean downloadBlock(int block) throws IOException {
		long start = (long) block * BLOCK_SIZE;
		long end = start + blockLength(block) - 1;
		// HTTP byte ranges include their end, so end is the start plus the length minus one, e.g.
		// bytes=0-65535 for block 0.
		Request request = new Request.Builder().url(mUrl).header("RANGE", "bytes=" + start + "-" + end).build();
		Response response = JCUrlTool.getOkHttpClient().newCall(request).execute();
		RandomAccessFile file = new RandomAccessFile(mFilePath, "rw");
		InputStream in = response.body().byteStream();
		try {
			// Only 206 Partial Content is accepted; a server that ignores the range and answers
			// 200 with the whole file makes this block throw.
			if (response.code() != 206) {
				throw new IOException("Unexpected code " + response);
			}
			file.seek(start);
			byte[] buffer = new byte[8192];
			long pos = start;
			int len;
			while (!mCancel && (len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				pos += len;
			}
			// A cancel or an early end of stream leaves pos short and returns false, and the
			// caller then leaves the block unmarked.
			return pos == end + 1;
		} finally {
			in.close();
			file.close();
		}
	}

	private void updatePercent() {
		if (mTotalLength > 0) {
			JCOnlineUpdate.getInstance().setPercent((int) (mDownloadedLength * 100 / mTotalLength));
		}
	}
}
