/*
 * Keeps update state in static fields: the download state, percent, size and error code that other
 * code polls. It also starts version-file, MD5 and update-package downloads.
 * startDownloadUpdateZip resets progress and passes the URL to the JCHttpClientManager singleton;
 * cancelUpdate marks the state cancelled and cancels that manager. getVersionFile fetches a
 * version file synchronously with up to three attempts a second apart, unzips it when its name
 * ends in ".zip", and then gives native code the path of NewVersion.txt. The instance setters
 * write the same static fields that the static getters read, so every caller shares one state.
 */
package com.fenromex.sy4399.net;

import android.util.Log;

import com.fenromex.sy4399.JCNativeCPP;
import com.fenromex.sy4399.JCNativeJava;
import com.fenromex.sy4399.JCZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.zip.ZipException;

public class JCOnlineUpdate  {

	public static final int NETFILE_RETRY_TIMES = 3;
	public static final int UPDATE_SUCCESS = 0;
	public static final int UPDATE_PROGRESS = 1;
	public static final int UPDATE_ERROR = 2;
	public static final int UPDATE_CANCEL = 3;
	public static final int UPDATE_UNZIP_BEGIN = 11;
	public static final int UPDATE_UNZIP_END = 12;
	public static final int UPDATE_UNZIP_ERROR = 13;
	public static final int UPDATE_UNZIP_SO = 14;
    
    private static JCOnlineUpdate _instance = null;
    /**
     * -1 until a download starts; afterwards it holds one of the UPDATE_ constants.
     */
    private static int m_state = -1;
    private static int m_percent = 100;
    private static int m_errCode = 0;
    private static int m_downloadSize = 0;
    
    private static String m_filepath;
   
    private static JCMd5Downloader mMd5Downloader;
    
    /**
     * The instance is created on first call; the state it exposes is static either way.
     */
    public static JCOnlineUpdate getInstance() {
		if( _instance  == null) {
			_instance  = new  JCOnlineUpdate();
		}
		return _instance;
	}
    
    /**
     * Runs the whole MD5 download on the calling thread; the result reaches Lua through the
     * callback id.
     */
    public static void getMd5(String url, String saveFilename, int luaid){
    	mMd5Downloader = new JCMd5Downloader(url, saveFilename, luaid);
    	mMd5Downloader.start();
    }
    
    /** 下载文件
     *  
     * @param url
     * @param saveFile
     */
	public static void startDownloadUpdateZip(String url,String saveFile,int threadNum) {
		
		// The save path is relative to the assets directory, and getDownloadFilePath later returns
		// this full path.
		m_filepath = JCNativeJava.getAssetsDir() + saveFile;
		m_url = url;
		m_threads = threadNum;

		m_state = UPDATE_PROGRESS;
		m_percent = 0;
		m_downloadSize = 0;
		
		JCHttpClientManager.getInstance().download(m_url, m_filepath);
	}
	
	 public static  void cancelUpdate()
	 {
		 // The state is set before the manager is cancelled so pollers see UPDATE_CANCEL right
		 // away.
		 m_state = UPDATE_CANCEL;
		 JCHttpClientManager.getInstance().cancel();

	 }
    
    public static int getState() {
		return m_state;
	}

	public void setState(int state) {
		m_state = state;
	}
    
	public void setPercent(int percent) {
		m_percent = percent;
	}

	public static int getPercent() {
		return m_percent;
	}
	
	public void setDownloadSize(int size) {
		m_downloadSize = size;
	}

	public static int getDownloadSize() {
		return m_downloadSize;
	}

	public void setErrorCode(int errCode) {
		m_errCode = errCode;
	}

	public int getErrorCode() {
		return m_errCode;
	}

	public static String getDownloadFilePath() {
		return m_filepath;
	}
    
    /**
     * Runs a JCDownloadManager on its own thread; only start creates one, from the URL, path and
     * thread count that startDownloadUpdateZip stored.
     */
    private static class UpdateThread extends Thread {
        JCDownloadManager downloader;

        public UpdateThread(String url, String filepath, int threadNum){
            downloader =  new JCDownloadManager(url, filepath, threadNum);
        }
        
        public void cancel(){
        	downloader.cancelDownload();
        }

        @Override
        public void run() {
            downloader.download();
        }
    }
    
    private static UpdateThread mUpdateThread;
    private static String m_url;
    private static int m_threads;

    /**
     * Resets size and state to -1 and relies on m_url, m_filepath and m_threads already being set.
     */
    private static void start(){

		m_downloadSize = 0;
		m_state = -1;
    	mUpdateThread = new UpdateThread(m_url, m_filepath,m_threads);
    	mUpdateThread.start();
    }

    // 版本更新==================================================================
    
    public static final int VERSION_RETRY_TIMES = 3;
    public static final int VERSION_RETRY_INTERVAL = 2;
    
    /**
     * Returns at once, so the messages and 1009 codes passed to it in getVersionFile have no
     * effect in this class.
     */
    public void onVersionCheck(final String errStr, int errCode) {
		return;
	}
   
    /**
     * Timestamp used only to log how long each network step took.
     */
    private long testVersionTime = 0;

    public void getVersionFile(String Url, String saveFile) {
		
		Random ra =new Random();
		// The remainder keeps the value between -9999 and 9999, sign included, so the query might
		// read "?cdn=-42" and the URL differs between calls.
		int num = ra.nextInt()%10000;
		String NewUrl = Url + "?cdn=" + num;
		Log.i("HttpDownloader", ">>getVersionFile :" + NewUrl);
		testVersionTime = System.currentTimeMillis();    
		
		String filepath = JCNativeJava.getGameDir() + saveFile;
        File verFile = new File(filepath);
        if (verFile.exists())
        	verFile.delete();
        // A failed create is reported but not fatal, because opening the RandomAccessFile below
        // creates the file anyway.
        try {
            verFile.createNewFile();
        } catch (IOException e) {
        	onVersionCheck("version file createNewFile - " + e.getMessage(), 1009);
        	e.printStackTrace();
        }
        
        RandomAccessFile saveRAFile = null;
        try {
			saveRAFile = new RandomAccessFile(verFile, "rwd");
        } catch (FileNotFoundException e) {
        	onVersionCheck("RandomAccessFile - " + e.getMessage(), 1009);
			e.printStackTrace();
			return;
		}
        
        // 尝试下载
        int tryTimes = 0;
        // tryTimes counts failures: fail, fail, success ends at 2 and succeeds, while three
        // failures end at 3 and count as failed. Only the first attempt skips the one-second
        // sleep.
        while (tryTimes < VERSION_RETRY_TIMES) {
        	
        	if(tryTimes == 0){
        		if (downloadRAFile(saveRAFile, NewUrl) == false) {
            		tryTimes++;
            		Log.i("HttpDownloader", ">>readVersion retry:" + tryTimes);
            		continue;
            	}
        	}else{
        		try {
        			Thread.sleep(1000);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        			Log.e("HttpDownloader", ">>readVersion retry sleep ERROR");
        			break;
        		}
          		if (downloadRAFile(saveRAFile, NewUrl) == false) {
	        		tryTimes++;
	        		Log.i("HttpDownloader", ">>readVersion retry:" + tryTimes);
	        		continue;
	        	}
        	}
    		
        	
        	break;
        		
        }
        try {
        	// downloadRAFile already closes the file on success; closing a RandomAccessFile a
        	// second time has no effect.
        	saveRAFile.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        if (tryTimes < VERSION_RETRY_TIMES) {
        	if(saveFile.endsWith(".zip")){
        		try {
        			//解压本地升级包
        			JCZipUtils.upZipFile(verFile, JCNativeJava.getGameDir());
        		} catch (ZipException e) {
        			onVersionCheck("Unzip Version failed", 1009);
        			e.printStackTrace();
        			return;
        		} catch (IOException e) {
        			e.printStackTrace();
        			onVersionCheck("Unzip Version failed", 1009);
        			return;
        		}
        	}
            // Native code always receives the fixed NewVersion.txt path in the game directory, not
            // the path of saveFile.
            String newVersionPath = JCNativeJava.getGameDir() + "NewVersion.txt";
            JCNativeCPP.nativeVersionDownloadEnd(newVersionPath);
        } else {
        	onVersionCheck("readVersion failed", 1009);
        }
	}
    
   /**
    * Returns true only for a 200 to 399 status with the body fully copied from offset 0. A bad
    * URL, an IOException or any other status returns false. Both timeouts are 5 seconds, and on
    * success it closes saveRAFile, so the caller cannot write to it again.
    */
   private boolean downloadRAFile(RandomAccessFile saveRAFile, String Url){

    	Log.i("HttpDownloader", ">>downloadRAFile : " + Url);

		testVersionTime = System.currentTimeMillis();
        try {
			URL destUrl = new URL(Url);
			try {
				testVersionTime = System.currentTimeMillis();
				HttpURLConnection conn = (HttpURLConnection)destUrl.openConnection();
				
				Log.i("HttpDownloader", ">>readVersion openConnection :" + (System.currentTimeMillis() - testVersionTime));
				conn.setConnectTimeout(5000);	//5s
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				
				testVersionTime = System.currentTimeMillis();
				int code = conn.getResponseCode();
				if(code>=200 && code<400){
            		Log.i("HttpDownloader", ">>readVersion getResponseCode :" + (System.currentTimeMillis() - testVersionTime));
            		testVersionTime = System.currentTimeMillis();
					InputStream in = conn.getInputStream();
            		Log.i("HttpDownloader", ">>readVersion getInputStream :" + (System.currentTimeMillis() - testVersionTime));
					
					byte[] buffer = new byte[1024];
					saveRAFile.seek(0);
					int len;
					while((len = in.read(buffer)) != -1){
						saveRAFile.write(buffer, 0, len);
					}
					saveRAFile.close();
					in.close();
					conn.disconnect();
					Log.i("HttpDownloader", ">>readVersion net:" + (System.currentTimeMillis() - testVersionTime));
					return true;
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        return false;
    }
	

 	/**
 	 * Opens a connection with a 5-second connect timeout and checks only the status code, without
 	 * reading the body. It returns true for 200 to 399 and false for other codes, a bad URL or an
 	 * IOException.
 	 */
 	public boolean checkFileByUrl(String Url){
		boolean bExist = false;
		try {
			URL destUrl = new URL(Url);
			try {
				
				HttpURLConnection conn = (HttpURLConnection)destUrl.openConnection();
				conn.setConnectTimeout(5000);	//5s
				int code = conn.getResponseCode();
				if(code>=200 && code<400){
					conn.disconnect();
					bExist = true;
			    } 
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return bExist;
	}
}
