/*
 * Downloads one URL into a local file as a resumable job and reports progress and the outcome
 * through a JCDownloadListener. set must be called before run: it records the URL and save path,
 * opens the file for read-write and takes the shared OkHttp client. run resumes from the file's
 * current length with a Range header, copies the body into the file in 256-byte chunks while the
 * state stays running, and reports connect, per-chunk byte counts, success or error. cancel sets
 * the volatile state to stop, so the read loop ends after its current chunk.
 */
package com.fenromex.sy4399.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.fenromex.sy4399.JCNativeJava;
import com.fenromex.sy4399.JCUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;

/** 单个下载线程
 *
 */

class JCHttpClientThread implements Runnable{

	public JCHttpClientThread(JCDownloadListener listener) {
		mListener = listener;
	}

	private final static String MSG_TITLE = "<JCHttpClientThread>";
	private JCDownloadListener mListener = null;
	private OkHttpClient mOkHttpClient = null;

	// 错误次数
	public final static int MAX_ERROR_TIMES = 3;

	/**
	 * run only proceeds from DT_INIT and moves to DT_RUNNING; cancel moves to DT_STOP, which the
	 * read loop checks before each chunk.
	 */
	public final static int DT_INIT = 0;
	public final static int DT_RUNNING = 1;
	public final static int DT_RETRY = 2;
	public final static int DT_SUCCESS = 3;
	public final static int DT_ERROR = 4;
	public final static int DT_STOP = 5;

	private long mStartPos = 0;
	private long mCurPos = 0;
	/**
	 * Volatile so that a cancel from another thread is seen by the read loop in run.
	 */
	private volatile int mState;
	private String mDestUrl;
	private RandomAccessFile mDestFile;
	private String mSavePath;

	/**
	 * The startPos given here only lasts until run, which replaces it with the saved file's
	 * current length.
	 */
	public void set(String destUrl,long startPos,String savePath) throws Exception {
		mDestUrl = destUrl;
		mStartPos = startPos;
		mSavePath = savePath;
		mState = DT_INIT;
		mCurPos = mStartPos;
		// Mode "rw" creates the file if it is absent and keeps existing bytes, which is what makes
		// resuming possible.
		mDestFile = new RandomAccessFile(mSavePath, "rw");
		mOkHttpClient = JCUrlTool.getOkHttpClient();
	}

	/** 取消
	 * 
	 */
	public void cancel() {
		JCNativeJava.log(MSG_TITLE
		        + "JCHttpClientThread cancel");
		mState = DT_STOP;
	}

	public String getThreadName() {
		return "JCHttpClientThread" + "=>";
	}

	public long getCurPos() {
		return mCurPos;
	}

	public int getDownloadState() {
		return mState;
	}
	

	/** 错误
	 * 
	 * @param errCode
	 * @param msg
	 */
	public void onError(int errCode,String msg) {
		JCNativeJava.log(MSG_TITLE + "onError" + msg);
		JCUtils.reportError("Download onError :"+msg);
		// A 416 error zeroes mCurPos, and the finally block in run (which runs after this) then
		// deletes the saved file, so the next attempt starts from an empty file.
		if(msg != null && msg.contains("Requested Range Not Satisfiable")) {
			// 416访问错误,直接从0开始下载
			mStartPos = 0;
			mCurPos = 0;
		}
		mListener.onError(1,errCode,msg);
	}

	/** 线程执行函数
	 * 
	 */
	@Override
	public void run() {
		if(mState == DT_INIT) {
			mState = DT_RUNNING;
			long contentLength = 0;
			long totalReadBytes = 0;
			int length = 256;
			Response response = null;
			BufferedInputStream is = null;

			byte[] buffer;
			try 
			{
				// Resume point is whatever is already on disk: a 1000-byte file produces the
				// header "bytes=1000-".
				mStartPos = mDestFile.length();
				mCurPos = mStartPos;
				Request request = new Request.Builder()
				.url(mDestUrl)
				.header("RANGE", "bytes="+ mStartPos +"-")
				.build();

				response = mOkHttpClient.newCall(request).execute();

				// Any non-2xx status is thrown and ends up in the catch below as onError(1, ...).
				if (!response.isSuccessful())
				{					
					throw new Exception("Unexpected code " + response);
				}

				// A plain 200 on a resumed request carries the whole file, so the old partial data
				// is truncated to keep it from being appended twice.
				if (mStartPos > 0 && response.code() != 206) {
					// 服务器忽略了RANGE，返回整个文件：从0开始重写
					mStartPos = 0;
					mCurPos = 0;
					mDestFile.setLength(0);
				}

				//总长度 = 本次内容长度 + 起始位置；没有长度时为-1，读到结束为止
				long bodyLength = response.body().contentLength();
				// Example: a 4000-byte body resumed at 1000 gives a total of 5000; an unknown
				// length (-1) stays -1.
				contentLength = bodyLength == -1 ? -1 : bodyLength + mStartPos;
				mListener.onConnect(contentLength,mStartPos);

				JCNativeJava.log(MSG_TITLE
						+ "mCurPos:" + mCurPos + ",totalLength : "
						+ contentLength);

				// 写入文件起始位置
				mDestFile.seek(mStartPos);

				is = new BufferedInputStream(response.body().byteStream());

				buffer = new byte[length];
				while (mState == DT_RUNNING) {

					// 读取数据
					int readbyte = is.read(buffer,0,length);

					if (readbyte == -1) {
						//数据已读完或连接已关闭，都退出循环，由下面的长度检查判断
						break;
					}

					mDestFile.write(buffer, 0, readbyte);

					totalReadBytes += readbyte;

					mCurPos += readbyte;
					if(readbyte > 0) mListener.onDownloadedByte(readbyte);

				}

				// Example: with 5000 expected, 1000 + 4000 read succeeds; a cancel after 2000
				// bytes gives 3000, so a cancelled run is reported as error 2.
				if(contentLength == -1 || (mStartPos + totalReadBytes) == contentLength){
					mListener.onSuccess(1);
					return;
				}

				onError(2,"(mStartPos + totalReadBytes) != totalLength");
				return;

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				onError(1,e.getMessage());
				return;
			}finally
			{
				// The client reference is dropped, so set must be called again before this object
				// can run another download.
				mOkHttpClient = null;
				try 
				{
					//释放连接资源
					if(response != null) response.body().close();
					mDestFile.close();
					if(is != null) is.close();
					// When nothing was written the empty file is deleted.
					if(mCurPos == 0){
						File fileDel = new File(mSavePath);
						if(fileDel.exists()) fileDel.delete();
					}
				} catch (Exception e2) {
					JCNativeJava.log(MSG_TITLE + "onError"
							+ e2.getMessage());
				}
			}
		}
		
	}
	
}
