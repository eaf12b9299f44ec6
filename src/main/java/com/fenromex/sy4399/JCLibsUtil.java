/*
 * Picks which version of the native game library to load and stages it for loading. It weighs the
 * version recorded beside downloaded libraries under the game directory, the version packaged in
 * the APK assets, and a pending new version, then copies the chosen lib_x_y_z.so into the app's
 * private lib folder. init does this work; getSoPath afterwards gives the private path, or an
 * empty string when no downloaded library applies or staging failed.
 */
package com.fenromex.sy4399;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Lazily created singleton; until init stages a library, getSoPath returns an empty string.
 */
public class JCLibsUtil 
{
	private static final String TAG = "cocos2d-x debug info";
	private static final String APKLIB_NAME = "libcocos2dcpp.so";
	private static final String LIBTEST_FLAG = "LibTest";

	private static JCLibsUtil INSTANCE = null;
	
	private static final String VERSION_FILENAME = "libVer.txt";
	private static final String APK_VERSION_FILENAME = "version.txt";
	private static final String NEW_VERSION_FILENAME = "new_libVer.txt";
	private static final String NOLIB_FILENAME = "NoLib.txt";
	private static final String GAME_VERSION_FILENAME = "version.txt";
	
	/**
	 * LIBS_DIR is the folder under the game dir holding downloaded libraries and their version
	 * files; APP_LIBDIR is the folder created under the app data path.
	 */
	private static final String LIBS_DIR = "assets";
	private static final String APP_LIBDIR = "lib";
	
	private Context mContext;
	
	private String mGameDir; // Game dir   
	private String mSoDir; // So files dir (game dir + assets/)   
	
	private String mSoPath_sd; // So file path in the game dir   
	private String mSoPath_private; // So file path in the private app data dir   

	
	public static JCLibsUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JCLibsUtil();
		}
		return INSTANCE;
	}
	
	private JCLibsUtil() {
		mSoPath_sd = "";
		mSoPath_private = "";
	}
	
	/**
	 * Returns true both when a library was staged and when none is needed, leaving the path empty
	 * in the latter case; false means a chosen library could not be found or copied.
	 */
	public boolean init(Activity context) {
		mContext = context;
		
		mGameDir = JCStorageUtil.getInstance(context).getGameDir();
		
		String testFlagString = mGameDir + "/" + LIBTEST_FLAG;
		File testFlagFile = new File(testFlagString);
		// A LibTest directory in the game dir skips all staging and leaves the path empty.
		if (testFlagFile.exists() && testFlagFile.isDirectory()) {
			Log.i(TAG, ">>>LIBTEST !");
			return true;
		}
		
		mSoDir = mGameDir + LIBS_DIR + "/";
		Log.i(TAG, "JCLibsUtil mSoDir: " + mSoDir);
		File soDirFile = new File(mSoDir);
		if (!soDirFile.exists()) {
			return true;
		}
		
		String needVersion = getNeedLoadVersion();
		Log.i(TAG, "JCLibsUtil needVersion: " + needVersion);
		// Strings shorter than five characters mean no override; getNeedLoadVersion returns an
		// empty string when the APK's own version is the newest, which ends here.
		if (needVersion.length() < 5) {
			return true;
		}
		
		// Builds the downloaded path, e.g. version 1.2.3 gives mSoDir + lib_1_2_3.so.
		mSoPath_sd=mSoDir;
		mSoPath_sd += "lib_";
		mSoPath_sd += needVersion.replace(".", "_");
		mSoPath_sd += ".so";

		Log.i(TAG, "JCLibsUtil mSoPath_sd: " + mSoPath_sd);
		File soFile = new File(mSoPath_sd);
		
		if (!soFile.exists()) {
			Log.i(TAG, "so error !soFile.exists : " + mSoPath_sd);
			mSoPath_sd = ""; 
			mSoPath_private = "";
			return false;
		}
		
		// mkdirs can fail without throwing, so existence is checked again before use.
		File PrivateLibsPath = new File(JCStorageUtil.getInstance(context).getAppDataPath() + "/" + APP_LIBDIR);
		if (!PrivateLibsPath.exists()) {
			PrivateLibsPath.mkdirs();
		}
		
		if (!PrivateLibsPath.exists()) {
			Log.i(TAG, "so error !PrivateLibsPath.exists() : " + PrivateLibsPath.getAbsolutePath());
			return false;
		}
		
		mSoPath_private = "/lib_"+ needVersion;
		mSoPath_private = mSoPath_private.replace(".", "_");
		mSoPath_private += ".so";
		mSoPath_private = PrivateLibsPath.getAbsolutePath() + mSoPath_private;  
		Log.i(TAG, "JCLibsUtil mSoPath_private: " + mSoPath_private);
		
		File soFile_PrivatePath = new File(mSoPath_private);
		// An existing private copy is reused as is; copying happens only the first time a version
		// is staged.
		if (!soFile_PrivatePath.exists()) {
			InputStream ins = null;
			FileOutputStream fos = null;
		    try {
		    	Log.i(TAG, "JCLibsUtil copy so");
				
				soFile_PrivatePath.createNewFile();
				ins = new FileInputStream(mSoPath_sd);
				fos = new FileOutputStream(mSoPath_private);
			    int realLength = -1;
			    // Streams the file in 1 MiB chunks until read returns -1.
			    byte[] buffer = new byte[1024 * 1024];
			    while (((realLength = ins.read(buffer))) != -1) {
			        fos.write(buffer, 0, realLength);
			    }
			    
				ins.close();
			    fos.close();
			    
			} catch (Exception e) {
				try {
					if (ins != null) ins.close();
					if (fos != null) fos.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// a partly copied library must not be taken as whole on the next start
				soFile_PrivatePath.delete();
				mSoPath_sd= "";
				mSoPath_private = "";
				e.printStackTrace();
				return false;
			}
		}
		
		Log.i(TAG, "new so path : " + mSoPath_private);
		return true;
	}
	
	public String getSoPath() {
		return mSoPath_private;
	}
	
	private boolean writeLibVersionFile(String verline) {
		return true;
	}
	
	/**
	 * Resolves the version in three steps: start from the first line of libVer.txt, or 0.0.0 if
	 * absent; let a bigger APK version from assets replace it; then let a bigger version from
	 * new_libVer.txt win outright.
	 */
	private String getNeedLoadVersion() {

		String versionline = "0.0.0";
		String libVerPath = mSoDir + VERSION_FILENAME;
		File libVerFile = new File(libVerPath);
		if (libVerFile.exists()) {
			try {
				BufferedReader br;
				br = new BufferedReader(new FileReader(libVerFile));
				String line = br.readLine();
				if (line != null) {
					versionline = line;
				}
				br.close();
			} catch (Exception e) {
				Log.e(TAG, "Read File Failed : " + libVerPath);
				e.printStackTrace();
			}
		}

		JCVersion ver = new JCVersion(versionline);
		Log.i(TAG, "Local Version : " + versionline);
		
		boolean hasLib = true;
		
		try {
			// If NoLib.txt exists in the APK assets, the APK version step is skipped; when it is
			// absent open throws and hasLib stays true.
			InputStream noLib = mContext.getAssets().open(NOLIB_FILENAME);
			if (noLib != null) {
				hasLib = false;
				noLib.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (hasLib) {
			try {
				InputStream insVer = mContext.getAssets().open(APK_VERSION_FILENAME);
				BufferedReader brReader = new BufferedReader(new InputStreamReader(insVer));
				String apk_versionline = brReader.readLine();
				brReader.close();
				Log.i(TAG, "apk Version : " + apk_versionline);
				JCVersion apk_ver = new JCVersion(apk_versionline);
				if (apk_ver.compare(ver) == JCVersion.BIGGER) {
					ver = apk_ver;
					// Clearing the line tells init that the APK's own library is newest and no
					// downloaded one should load, while ver keeps the APK version for the next
					// comparison.
					versionline = "";
				}
			} catch (IOException e1) {
				Log.e(TAG, "Read File Failed : " + "apk assets " + APK_VERSION_FILENAME);
				e1.printStackTrace();
			}
		}
			
		String new_libVerPath = mSoDir + NEW_VERSION_FILENAME;
		File new_libVerFile = new File(new_libVerPath);
		if (new_libVerFile.exists()) {
			try {
				BufferedReader br;
				br = new BufferedReader(new FileReader(new_libVerFile));
				String new_versionline = br.readLine();
				JCVersion new_ver = new JCVersion(new_versionline);
				br.close();
				Log.i(TAG, "New Version : " + new_versionline);
				// A pending version is returned only when it is strictly bigger than the best
				// version so far.
				if (new_ver.compare(ver) == JCVersion.BIGGER) {
					return new_versionline;
				}
				
			} catch (Exception e) {
				Log.e(TAG, "Read File Failed : " + libVerPath);
				e.printStackTrace();
			}
		}
		
		return versionline;
	}
	
    /**
     * Three-part numeric version; BIGGER, EQUAL and SMALLER describe this version relative to the
     * argument passed to compare.
     */
    public class JCVersion {
        public static final int BIGGER = 0;
        public static final int EQUAL = 1;
        public static final int SMALLER = 2;
        public int[] arr;

        public JCVersion() {
        	this(0, 0 ,0);
        }

        public JCVersion(int main, int second, int third) {
        	arr = new int[3];
        	arr[0] = main;
        	arr[1] = second;
        	arr[2] = third;
        }

        /**
         * Parses up to three dot-separated numbers; Integer.parseInt throws NumberFormatException
         * on a non-numeric part.
         */
        public JCVersion(String verline) {
        	final int count = 3;
        	String[] verStrArr = new String[count];

        	arr = new int[count];
        	
        	int index_start = 0;
            for (int i = 0; i < verStrArr.length; i++) {
            	int pos_begin = index_start;
            	int pos_end = verline.indexOf(".", index_start);
            	if (pos_end != -1) {
            		verStrArr[i] = verline.substring(pos_begin, pos_end);
            		index_start = pos_end + 1;
            	} else {
            		// Last part: take the run of digits after the first character
            		pos_end = pos_begin;
            		if (++pos_end < verline.length()) {
                    	 char tmpCh = verline.charAt(pos_end);
                    	 while(tmpCh >= '0' && tmpCh <= '9') {
                    		 if (++pos_end >= verline.length()) {
                    			 break;
                    		 }
                    		 tmpCh = verline.charAt(pos_end);
                    	 }
            		}
            		// The last part keeps its first character plus any digits after it, so 1.2.34
            		// gives 34 and 1.2.3b gives 3.
            		verStrArr[i] = verline.substring(pos_begin, pos_end);
            	}
            	Log.i(TAG, "verStrArr[i] : " + verStrArr[i]);
            	arr[i] = Integer.parseInt(verStrArr[i]);
            }
        }

        /**
         * Compares part by part from the first and stops at the first difference, e.g. 1.3.0
         * against 1.2.9 is BIGGER at the second part.
         */
        public int compare(JCVersion value) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] > value.arr[i]) {
                    return BIGGER;
                } else if (arr[i] < value.arr[i]) {
                    return SMALLER;
                }
            }
            return EQUAL;
        }
    }
}
