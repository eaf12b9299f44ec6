/*
 * Downloads a small text file over HttpURLConnection into the assets directory, reads its first
 * line and passes it to a Lua callback on the GL thread. start does all of this synchronously on
 * the calling thread: it recreates the file, fetches with a 5-second connect timeout, writes the
 * body, and then readMd5 reads the first line. Each outcome goes through onResult, which sends
 * either that line or the numeric result code, then releases the Lua function id so the callback
 * fires at most once.
 */
package com.fenromex.sy4399.net;

import com.fenromex.sy4399.JCNativeCPP;
import com.fenromex.sy4399.JCNativeJava;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JCMd5Downloader {
	/**
	 * -1 means no Lua callback is registered or it has already been released.
	 */
	private int mLuaFuncId = -1;
	private String mUrl    = "";
	private String mSaveFilename = "";
	public JCMd5Downloader(String url, String filename, int luaid){
		mLuaFuncId = luaid;
		mUrl   = url;
		mSaveFilename = filename;
	}
	private void onResult(String resInfo, int resCode)
	{
		JCNativeJava.log("<MD5>" + resInfo);
		// On failure Lua only gets the code as text, for example "-1"; the message itself goes
		// only to the log.
		final String toluaInfo = resCode==0 ? resInfo : (""+resCode); 
		if(mLuaFuncId != -1){
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable(){
				@Override
				public void run() {
					JCNativeCPP.callLuaFunctionWithString(mLuaFuncId, toluaInfo);
					JCNativeCPP.releaseLuaFunction(mLuaFuncId);
					// Cleared on the GL thread after release so a later onResult does not call a
					// released function.
					mLuaFuncId = -1;
				}
			});
		}
	}
	
	public void start(){
		String filepath
		= JCNativeJava.getAssetsDir() + mSaveFilename;
		File md5File = new File(filepath);
        // Deleting first means no bytes from an earlier download remain past the end of the new
        // content.
        if (md5File.exists())
			md5File.delete();
        try {
	    	md5File.createNewFile();
        } catch (IOException e) {
        	onResult("md5File createNewFile - " + e.getMessage(), -1);
			e.printStackTrace();
			return;
		}
        
        RandomAccessFile saveRAFile = null;
        try {
        	// Mode "rwd" writes file content synchronously to storage on each write.
        	saveRAFile = new RandomAccessFile(md5File, "rwd");
        } catch (FileNotFoundException e) {
        	onResult("RandomAccessFile - " + e.getMessage(), -1);
			e.printStackTrace();
			return;
		}
        
        try {
			URL destUrl = new URL(mUrl);
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection)destUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				// Status codes 200 to 399 are accepted; anything else is reported with the code
				// and URL.
				if(code>=200 && code<400){
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[1024];
					saveRAFile.seek(0);
					int len;
					while((len = in.read(buffer)) != -1){
						saveRAFile.write(buffer, 0, len);
					}
					saveRAFile.close();
					in.close();
					conn.disconnect();
					
					// Runs only after the file has been closed, so the reader sees all written
					// bytes.
					readMd5(filepath);
					return;
			    } else {
	            	onResult("openConnection code: " + code + " @: " + mUrl, -1);
	            	saveRAFile.close();
	            	conn.disconnect();
	            }
			} catch (IOException e) {
				onResult("openConnection - " + e.getMessage(), -1);
				e.printStackTrace();
				try {
					saveRAFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}
		} catch (MalformedURLException e) {
			onResult("URL - " + e.getMessage(), -1);
			e.printStackTrace();
		}
	}
	
	private void readMd5(String filepath){
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(filepath));
			String md5line;
			try {
				// For an empty file readLine returns null, which reaches Lua as a null string with
				// result code 0.
				md5line = br.readLine();
				br.close();
				onResult(md5line, 0);
			} catch (IOException e) {
				onResult("readLine - " + e.getMessage(), -1);
				e.printStackTrace();
				try {
					br.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return;
			}
		} catch (FileNotFoundException e) {
			onResult("BufferedReader - " + e.getMessage(), -1);
			e.printStackTrace();
			return;
		}
		
	}
}
