/*
 * Static bridge between the game engine and Android, reached through JCNativeCPP: it answers
 * queries about paths, versions, memory, network and flags, and carries out requests from the
 * engine. init captures the activity, context, media, voice and time helpers and package info, and
 * must run before initGame. initGame then builds the game directories, loads or creates the
 * version file, reads flags from marker files, collects device info, stores the launch time and
 * finally calls JCNativeCPP.nativeInitGameEnd. Requests that touch the UI, files or process
 * lifetime are wrapped in small payload classes and posted to jni_handler, which dispatches on
 * msg.what. All state is held in static fields shared by every caller.
 */
package com.fenromex.sy4399;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.fenromex.sy4399.event.EventManager;
import com.fenromex.sy4399.net.JCOnlineUpdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Every member is static. registeSensor and unRegisteSensor are not declared here, so the
 * unqualified calls to them resolve through wlhd.
 */
public class JCNativeJava extends wlhd {
	/**
	 * Message codes carried in msg.what and matched in jni_handler; a code with no branch there is
	 * only passed on to super.handleMessage.
	 */
	public final static int JNI_Unzip_Selected = 1;
	public final static int JNI_Restart_Game = 2;
	public final static int JNI_Exit_Game = 3;
	public final static int JNI_Release_Game = 4;
	public final static int JNI_Show_Dialog_OKCANCEL = 5;
	public final static int JNI_Show_Dialog_OK = 6;
	public final static int JNI_GET_SCREENSHOT = 7;
	public final static int JNI_SET_CLIPBOARD = 8;
	public final static int JNI_DELETE_FILE = 9;
	public final static int JNI_CPP_UNZIPASSETS_END = 11;
	public final static int JNI_LUA_CALLBACK = 12;
	public final static int JNI_Pause_Game = 21;
	public final static int JNI_Resume_Game = 22;
	public final static int JNI_TEST = 31;

	/**
	 * Payload for JNI_GET_SCREENSHOT; its fields go unchanged to JCUtils.screenShot on the handler
	 * thread.
	 */
	public static class screenShotMessage {
		public int w;
		public int h;
		public String filePath;
		public int luaFuncId;

		public screenShotMessage(int width, int height, String filepath, int luaid) {
			w = width;
			h = height;
			filePath = filepath;
			luaFuncId = luaid;
		}
	}

	/**
	 * Payload for JNI_LUA_CALLBACK: the id of the Lua function to call, its single string
	 * argument, and whether to release the function afterwards.
	 */
	public static class luaFuncMessage {
		public int funcId;
		public String param;
		public boolean needReleaseFunc;

		public luaFuncMessage(int luaFuncId, String paramStr) {
			funcId = luaFuncId;
			param = paramStr;
			// Defaults to true, so the two-argument luaCallBack makes a one-shot call after which
			// the function id is released.
			needReleaseFunc = true;
		}
		public luaFuncMessage(int luaFuncId, String paramStr, boolean needRelease) {
			funcId = luaFuncId;
			param = paramStr;
			needReleaseFunc = needRelease;
		}
	}

	/**
	 * Payload for JNI_DELETE_FILE: the directory to scan and the keyword handed to
	 * JCStorageUtil.deleteFileWithKeyword.
	 */
	public static class deleteFileMessage {
		public String dir;
		public String key;

		public deleteFileMessage(String dir, String keyStr) {
			this.dir = dir;
			key = keyStr;
		}
	}

	/**
	 * Payload for JNI_Unzip_Selected; nameContains is passed as the filter to
	 * JCZipUtils.upZipSelectedFileWithCppBack.
	 */
	public static class UnzipMessage {
		public String zipFilepath;
		public String destfolder;
		public String nameContains;

		public UnzipMessage(String zipFilepath, String destfolder, String nameContains) {
			this.zipFilepath = zipFilepath;
			this.destfolder = destfolder;
			this.nameContains = nameContains;
		}
	}

	public static class JC_DialogMessage {
		public String title;
		public String message;
		public int okFunc;
		public int cancelFunc;

		public JC_DialogMessage(String title, String message, int ok_luaFuncId) {
			this.title = title;
			this.message = message;
			okFunc = ok_luaFuncId;
			// -1 marks "no cancel callback"; messages built this way are sent as
			// JNI_Show_Dialog_OK, whose branch never reads cancelFunc.
			cancelFunc = -1;
		}

		public JC_DialogMessage(String title, String message, int ok_luaFuncId, int cancel_luaFuncId) {
			this.title = title;
			this.message = message;
			okFunc = ok_luaFuncId;
			cancelFunc = cancel_luaFuncId;
		}
	}

	/**
	 * Null until init has run.
	 */
	public static wlhd getGameActivity() {
		return mActivity;
	}
	public static Context getGameContext() {
		return m_context;
	}
	public static void log(String msg) {
		Log.i("cocos2d-x debug-info", msg);
	}
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
	@SuppressLint("NewApi")
	public static void init(wlhd activity) {
		long costTime = System.currentTimeMillis();
		mActivity = activity;
		// The context comes from Cocos2dxActivity, not from the activity argument.
		m_context = Cocos2dxActivity.getContext();
		player = JCMediaPlayer.getInstance(m_context);
		// Each TimeCost log measures only the step just before it, because costTime is reset
		// before each measured step.
		Log.i("TimeCost", ">>JCNativeJava costTime. player:" + (System.currentTimeMillis() - costTime));
		costTime = System.currentTimeMillis();
		mscRecorder = JCMscVoice.getInstance(mActivity);
		Log.i("TimeCost", ">>JCNativeJava costTime. mscRecorder:" + (System.currentTimeMillis() - costTime));
		timeutil = new JCTimeUtil();
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			m_packageName = info.packageName;
			// firstInstallTime / lastUpdateTime are not available on android 2.2
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				m_firstInstallTime = info.firstInstallTime;
				m_lastUpdateTime = info.lastUpdateTime;
			} else {
				// Zero here means the install check in initGame is true only while no login_time
				// has ever been stored.
				m_firstInstallTime = 0;
				m_lastUpdateTime = 0;
			}
			m_versionName = info.versionName;
			m_versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		costTime = System.currentTimeMillis();
		m_update = JCOnlineUpdate.getInstance();
		Log.i("TimeCost", ">>JCNativeJava costTime. m_update:" + (System.currentTimeMillis() - costTime));
	}

	public static int getSDKValue() {
		return Config.SDK_SOURCE;
	}
	
	public static boolean isGameInit() {
		return m_GameInit;
	}
	/**
	 * Sets m_GameInit first, so isGameInit reports true even if a later step fails.
	 */
	public static void initGame() {
		Log.i("cocos2d-x debug info", "JCNativeJava initGame");
		m_GameInit = true;

		// 检查 SDCard 目录
		storageutil = JCStorageUtil.getInstance(m_context);
		// The directory paths below are built by appending names directly, so this value must end
		// with a separator.
		m_gameDir = storageutil.getGameDir();

		// 记录登录信息
		SharedPreferences sharedata = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
		long costTime = System.currentTimeMillis();
		// Returns 0 when the key has never been written, i.e. on the first launch.
		m_lastRunTime = sharedata.getLong("login_time", 0);
		Log.i("TimeCost", ">>JCNativeJava initGame :getSharedPreferences" + (System.currentTimeMillis() - costTime));
		// Example: first launch after an update at time 5000 with login_time 4000 from the
		// previous launch gives 5000 >= 4000, so install is true; the next launch reads login_time
		// around 5000+ (written below) and gets false.
		if (m_lastUpdateTime >= m_lastRunTime) {
			m_isInstall = true;
			Log.i(Cocos2dxActivity.TAG, "First Open After Install");
			Log.i(Cocos2dxActivity.TAG, "m_lastUpdateTime " + m_lastUpdateTime);
			Log.i(Cocos2dxActivity.TAG, "m_firstInstallTime " + m_firstInstallTime);
			Log.i(Cocos2dxActivity.TAG, "m_lastRunTime " + m_lastRunTime);
		} else {
			m_isInstall = false;
			Log.i(Cocos2dxActivity.TAG, "No First Open After Install");
		}

		// 初始化 各个目录
		costTime = System.currentTimeMillis();
		Log.i("TimeCost", ">>JCNativeJava initGame :checkDirCanUse(m_gameDir)" + (System.currentTimeMillis() - costTime));
		// The backup folder sits directly under the SD card path and is created but never used
		// again in the code shown.
		String backupDirPath = storageutil.getSDCardPath() + File.separator + "WLHD_Backup";
		File backupDir = new File(backupDirPath);
		if (!backupDir.exists()) {
			backupDir.mkdir();
		}
		// Record file path
		m_recordDir = m_gameDir + "Record/";
		// Assets dir, cache unzip assets
		m_assetsDir = m_gameDir + "assets/";
		// Dump path
		m_dumpDir = m_gameDir + "dump/";
		// create dir if not exist
		File tempRecordDir = new File(m_recordDir);
		if (!tempRecordDir.exists()) {
			tempRecordDir.mkdir();
		}
		File tempAssetsDir = new File(m_assetsDir);
		if (!tempAssetsDir.exists()) {
			tempAssetsDir.mkdir();
		} else {			
			// An existing assets directory is handed to the storage helper together with the
			// ".zip" suffix instead of being recreated.
			storageutil.deleteUpdateFile(tempAssetsDir, ".zip");			
		}
		File tempDumpDir = new File(m_dumpDir);
		if (!tempDumpDir.exists()) {
			tempDumpDir.mkdir();
		}
		if (mscRecorder != null) {
			// 删除 所有 Audio 文件
			mscRecorder.deleteAllRecord();
		}

		// 调整 资源解压 缓存大小
		JCZipUtils.adjustBuffSize(m_context);
		Log.i("TimeCost", ">>JCNativeJava initGame :dir init " + (System.currentTimeMillis() - costTime));

		// 当前版本号
		costTime = System.currentTimeMillis();
		// A missing version file is created holding "0.0.0", and that value is passed to the
		// engine even if writing failed; write or read errors set the init state to -1.
		File versionFile = new File(m_gameDir + "version.txt");
		if (!versionFile.exists()) {
			try {
				versionFile.createNewFile();
				BufferedWriter verWr = new BufferedWriter(new FileWriter(versionFile));
				if (verWr != null) {
					verWr.write("0.0.0");
					verWr.flush();
					verWr.close();
				}
			} catch (IOException e) {
				setInitState(-1);
				e.printStackTrace();
			}
			JCNativeCPP.nativeSetVersion("0.0.0");
		} else {
			try {
				BufferedReader br = new BufferedReader(new FileReader(versionFile));
				// Only the first line is used; an empty file yields null, which is passed on as
				// is.
				String versionline = br.readLine();
				br.close();
				JCNativeCPP.nativeSetVersion(versionline);
			} catch (Exception e) {
				setInitState(-1);
				showAlert("版本文件读取失败");
				e.printStackTrace();
			}
		}
		Log.i("TimeCost", ">>JCNativeJava initGame :version " + (System.currentTimeMillis() - costTime));
		costTime = System.currentTimeMillis();
		// Paths and free sizes are pushed to the engine only after the directories above exist.
		JCNativeCPP.nativeSetSDCardPath(m_gameDir);
		JCNativeCPP.nativeSetSDCardFreeSize(storageutil.getSDCardFreeSize());
		JCNativeCPP.nativeSetAppDataPath(storageutil.getAppDataPath());
		JCNativeCPP.nativeSetAppDataFreeSize(storageutil.getAppDataFreeSize());
		JCNativeCPP.nativeSetAssetsPath(m_assetsDir);
		Log.i("TimeCost", ">>JCNativeJava initGame :JCNativeCPP " + (System.currentTimeMillis() - costTime));

		// 检查SDCard，如果有文件，则 m_noServerLimit = true
		File NoServerLimitFile = new File(storageutil.getSDCardPath() + "rlsztest");
		// The marker name is appended with no separator, so the check relies on how getSDCardPath
		// ends.
		log("=========NoServerLimitFile " + storageutil.getSDCardPath() + "rlsztest");
		if (NoServerLimitFile.exists()) {
			m_noServerLimit = true;
			log("=========NoServerLimitFile true ");
		}

		// 检查游戏目录，如果有 NoNetLimit 文件，则 m_noNetLimit = true
		File NoNetLimitFile = new File(m_gameDir + "NoNetLimit");
		if (NoNetLimitFile.exists()) {
			m_noNetLimit = true;
		}
		// Unlike the other marker flags, which only ever switch on, m_showGMW is set both ways on
		// every call.
		File GMWFile = new File(m_gameDir + "GMW");
		if (GMWFile.exists()) {
			m_showGMW = true;
		} else {
			m_showGMW = false;
		}
		File NoVersionLimitFile = new File(m_gameDir + "VersionTest");
		log("NoVersionLimitFile: " + NoVersionLimitFile.getAbsolutePath());
		if (NoVersionLimitFile.exists()) {
			log("NoVersionLimitFile: m_VersionTest = true");
			m_VersionTest = true;
		}
		costTime = System.currentTimeMillis();
		
		timeutil.init();
		// setMobileInfo leaves mMobileInfo untouched (null on a first offline start) when there is
		// no connected network.
		setMobileInfo();
		Log.i("TimeCost", ">>JCNativeJava initGame :recorder+timeutil+setMobileInfo " + (System.currentTimeMillis() - costTime));
		costTime = System.currentTimeMillis();

		// 记录登录时间
		SharedPreferences.Editor editor = sharedata.edit();
		// login_time was already read above, so storing the current time here only becomes the
		// baseline for the next launch's install check; commit writes synchronously.
		editor.putString("assets_dir", m_assetsDir);
		editor.putLong("login_time", System.currentTimeMillis());
		editor.putBoolean("FirstInstall", m_isInstall);
		editor.commit();
		Log.i("TimeCost", ">>JCNativeJava initGame :SharedPreferences write " + (System.currentTimeMillis() - costTime));
		costTime = System.currentTimeMillis();
		EventManager.openEvent(m_context, true);
		Log.i("TimeCost", ">>JCNativeJava initGame :EventManager.openEvent " + (System.currentTimeMillis() - costTime));
		// Called last so the engine is told initialization ended only after the preferences and
		// events are set up.
		JCNativeCPP.nativeInitGameEnd();
	}

	public static boolean isNoServerLimit() {
		return m_noServerLimit;
	}
	public static boolean isShowGMW(){
		return m_showGMW;
	}
	public static boolean isNoNetLimit() {
		return m_noNetLimit;
	}
	public static boolean isVersionTest() {
		return m_VersionTest;
	}
	public static boolean isInstall() {
		return m_isInstall;
	}
	public static String getVersionName() {
		return m_versionName;
	}
	public static int getVersionCode() {
		return m_versionCode;
	}
	/**
	 * Like the other posting methods, this returns at once; the work runs later on jni_handler's
	 * thread, in the order messages were sent.
	 */
	public static void deleteSelectFile(String dir, String keyStr) {
		Message msg = new Message();
		msg.what = JNI_DELETE_FILE;
		msg.obj = new deleteFileMessage(dir, keyStr);
		jni_handler.sendMessage(msg);
	}
	public static void setClipData(String str) {
		Message msg = new Message();
		msg.what = JNI_SET_CLIPBOARD;
		msg.obj = str;
		jni_handler.sendMessage(msg);
	}
	public static void restartGame() {
		Message msg = new Message();
		msg.what = JNI_Restart_Game;
		jni_handler.sendMessage(msg);
	}
	public static void exitGame() {
		Message msg = new Message();
		msg.what = JNI_Exit_Game;
		jni_handler.sendMessage(msg);
	}	
	public static void releaseGame() {
		Message msg = new Message();
		msg.what = JNI_Release_Game;
		jni_handler.sendMessage(msg);
	}
	public static void luaCallBack(int luaFuncId, String paramStr, boolean needRelease) {
		Message msg = new Message();
		msg.what = JNI_LUA_CALLBACK;
		msg.obj = new luaFuncMessage(luaFuncId, paramStr, needRelease);
		jni_handler.sendMessage(msg);
	}
	public static void luaCallBack(int luaFuncId, String paramStr) {
		Message msg = new Message();
		msg.what = JNI_LUA_CALLBACK;
		msg.obj = new luaFuncMessage(luaFuncId, paramStr);
		jni_handler.sendMessage(msg);
	}	
	public static void getScreenShot(int w, int h, String filePath, int luaFuncId) {
		Message msg = new Message();
		msg.what = JNI_GET_SCREENSHOT;
		msg.obj = new screenShotMessage(w, h, filePath, luaFuncId);
		jni_handler.sendMessage(msg);
	}
	
	public static boolean isFileExit(String filePath) {
		return new File(filePath).exists();
	}
	
	/**
	 * Unlike unzipSelectedFile, this runs on the caller's thread; a missing zip does nothing, and
	 * zip or I/O errors set the update state to UPDATE_UNZIP_ERROR.
	 */
	public static void unzipFile(String filepath, String destfolder) {
		File oriFile = new File(filepath);
		if (oriFile.exists()) {
			try {
				JCZipUtils.upZipFileWithCPPBack(oriFile, destfolder);
			} catch (ZipException e) {
				m_update.setState(JCOnlineUpdate.UPDATE_UNZIP_ERROR);
				e.printStackTrace();
			} catch (IOException e) {
				m_update.setState(JCOnlineUpdate.UPDATE_UNZIP_ERROR);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set to -1 by jni_handler when a selected unzip fails; it changes back only through
	 * setUnzipState.
	 */
	public static int getUnzipState() {
		return unzipState;
	}
	
	public static void setUnzipState(int state) {
		unzipState = state;
	}
	
	public static void unzipSelectedFile(String zipFilepath, String destfolder, String nameContains) {
		Message msg = new Message();
		msg.what = JNI_Unzip_Selected;
		msg.obj = new UnzipMessage(zipFilepath, destfolder, nameContains);
		jni_handler.sendMessage(msg);
	}
	
	public static String getUnzipInfo() {
		return unzipInfoNow;
	}
	
	public static void setUnzipInfo(String str) {
		unzipInfoNow = str;
	}
	
	public static void showDialogAlert(String title, String message, int ok_luaFuncId, int cancel_luaFuncId) {
		Message msg = new Message();
		msg.what = JNI_Show_Dialog_OKCANCEL;
		msg.obj = new JC_DialogMessage(title, message, ok_luaFuncId, cancel_luaFuncId);
		jni_handler.sendMessage(msg);
	}
	
	public static void showDialogAlert(String title, String message, int ok_luaFuncId) {
		Message msg = new Message();
		msg.what = JNI_Show_Dialog_OK;
		msg.obj = new JC_DialogMessage(title, message, ok_luaFuncId);
		jni_handler.sendMessage(msg);
	}
	
	public static void setSensorListener(int luafunc) {
		m_sensorFunc = luafunc;
	}
	public static void setSensorRate(int rate) {
		m_sensorRate = rate;
	}
	public static int getSensorRate() {
		return m_sensorRate;
	}
	/**
	 * The flag is set before registering, and stopSensorListening clears it before unregistering.
	 */
	public static void startSensorlistening() {
		m_needSensor = true;
		registeSensor();
	}
	
	public static void stopSensorListening() {
		m_needSensor = false;
		unRegisteSensor();
	}
	
	public static boolean isNeedSensor() {
		return m_needSensor;
	}
	public static int getSensorLuaFunc() {
		return m_sensorFunc;
	}
	public static String getGameDir() {
		return m_gameDir;
	}
	/**
	 * Stores the state locally and also mirrors it to the engine.
	 */
	public static void setInitState(int isInitSuccess) {
		m_initstate = isInitSuccess;
		JCNativeCPP.nativeSetInitState(isInitSuccess);
	}
	public static int getInitState() {
		return m_initstate;
	}
	public static String getAssetsDir() {
		return m_assetsDir;
	}
	public static String getDumpDir() {
		return m_dumpDir;
	}
	public static String getRecordDir() {
		return m_recordDir;
	}
	public static String getSDPath() {
		return storageutil.getSDCardPath();
	}
	public static String getRomPath() {
		return storageutil.getAppDataPath();
	}
	public static String getMyPackageName() {
		return m_packageName;
	}
	/**
	 * The result of delete is ignored; a missing path is a no-op.
	 */
	public static void delete_file(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}
	public static String getMemUsed() {
		return getApiMemory(m_context);
	}
	
	/**
	 * Finds this app's pid once and caches it with the ActivityManager; later calls only query
	 * memory for the cached pid.
	 */
	public static String getApiMemory(Context context) {
		if (mPids == null) {
			mPids = new int[1];
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
			for (int i = 0; i < runningTasks.size(); i++) {
				// Matches on process name equal to the package name; a later match overwrites an
				// earlier one, and with no match the pid stays 0.
				if (runningTasks.get(i).processName.equals(m_packageName)) {
					mPids[0] = runningTasks.get(i).pid;
				}
			}			
		}

		Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(mPids); 
		long totalmemory = 0; 
		for(Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) { 
			// getTotalPss reports kilobytes, summed over the returned entries.
			totalmemory += pidMemoryInfo.getTotalPss(); 
		} 
		// Converted to bytes for Formatter, e.g. 51200 KB becomes 52428800 bytes.
		totalmemory = totalmemory * 1024;
		return Formatter.formatFileSize(context, totalmemory);
	}
	
	public static void showAlert(String msg) {
	}
	
	public static void start_record() {
		System.out.println("ForVoiceChat-start_record");
		JCMscVoice.speechBegin();		
	}
	/**
	 * Returns the path reported by JCMscVoice after speechEnd, i.e. the recording that was just
	 * stopped.
	 */
	public static String stop_record() {
		System.out.println("ForVoiceChat-stop_record");
		JCMscVoice.speechEnd();
		return JCMscVoice.getLastRecordPath();
	}
	public static void del_cur_recordfile() {
	}
	public static void cancel_record() {
	}
	public static void delete_RecordFiles() {
		mscRecorder.deleteAllRecord();
	}
	public static void play_media(String filepath) {
		player.playBackgroundMusic(filepath, false);
	}
	public static void setPlayVolScale(float minVol, float scale) {
		player.setVolScaleData(minVol, scale);
	}
	public static void stop_media() {
		player.stopBackgroundMusic();
	}
	public static int getVoiceDuration(String filepath) {
		return 0;
	}
	public static boolean isPlaying_media() {
		return player.isBackgroundMusicPlaying();
	}
	
	public static int getSysCalendarElement(int key) {
		return timeutil.getCurSysCalendar(key);
	}
	public static String getSysDateAndTime() {
		return timeutil.getSysDateAndTime();
	}
	public static void cancel_update() {
		JCOnlineUpdate.cancelUpdate();
	}
	public static String getUpdateDownloadPath() {
		return JCOnlineUpdate.getDownloadFilePath();
	}
	public static void check_version(String Url, String saveFile) {
		m_update.getVersionFile(Url, saveFile);
	}
	public static int getDownloadState() {
		return JCOnlineUpdate.getState();
	}
	public static int getDownloadPercent() {
		return JCOnlineUpdate.getPercent();
	}
	public static int getDownloadSize() {
		return JCOnlineUpdate.getDownloadSize();
	}
	public static int getDownloadErrorCode() {
		return m_update.getErrorCode();
	}
	public static boolean checkUrl(String Url) {
		return m_update.checkFileByUrl(Url);
	}
	
	/**
	 * Returns "" before setMobileInfo has filled the array or when the index is past its end.
	 */
	public static String getMobileInfo(int index) {
		return mMobileInfo != null && index < mMobileInfo.length ? mMobileInfo[index] : "";
	}
	
	public static void setMobileInfo() {
	    ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Without a ConnectivityManager, earlier info is left as it was.
	    if (null == manager)
	        return;
	    NetworkInfo info = manager.getActiveNetworkInfo();
	    if (null == info || !info.isConnected()) {
	    	//no connected
	    } else {
	    	// Slot order is fixed: 0 IP address, 1 OS, 2 OS version, 3 model, 4 device type, 5
	    	// screen size, 6 operator, 7 network type.
	    	mMobileInfo = new String[8];
	    	mMobileInfo[0] = JCGameLauncher.getIpAddress();
	    	mMobileInfo[1] = JCGameLauncher.getOS();
	    	mMobileInfo[2] = JCGameLauncher.getOSVersion();
	    	mMobileInfo[3] = JCGameLauncher.getDeviceModel();
	    	mMobileInfo[4] = JCGameLauncher.getDeviceType();
	    	mMobileInfo[5] = JCGameLauncher.getScreenSize();
	    	mMobileInfo[6] = JCGameLauncher.getNetOperator();
	    	mMobileInfo[7] = JCGameLauncher.getNetType();
	    }
	}
	
	/**
	 * Starts the browser and then ends the process with System.exit, so this call does not return
	 * to the game.
	 */
	public static void openUrlByBrowser(String Url) {
		Log.i("cocos2d-x debug info", "JCNativeJava openUrlByBrowser:" + Url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Url));
		mActivity.startActivity(intent);
		System.exit(0);
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread where this class is
	 * initialized, so every branch below runs on that thread whatever thread posted the message.
	 */
	public static Handler jni_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == JNI_Unzip_Selected) {
				UnzipMessage unzipMsg = (UnzipMessage)msg.obj;
				String zipFilepath = unzipMsg.zipFilepath;
				String destfolder = unzipMsg.destfolder;
				String nameContains = unzipMsg.nameContains;
				File oriFile = new File(zipFilepath);
				if (oriFile.exists()) {
					try {
						// A missing zip is skipped silently; failures are reported and set the
						// unzip state to -1.
						JCZipUtils.upZipSelectedFileWithCppBack(oriFile, destfolder, nameContains);
					} catch (ZipException e) {
						JCUtils.reportError("Assets Unzip Error 1");
						JCNativeJava.setUnzipState(-1);
						e.printStackTrace();
					} catch (IOException e) {
						JCUtils.reportError("Assets Unzip Error 2");
						JCNativeJava.setUnzipState(-1);
						e.printStackTrace();
					}
				}
			} else if (msg.what == JNI_Restart_Game) {
				Intent mStartActivity = new Intent(m_context, wlhd.class);
				// Fixed request code; with FLAG_CANCEL_CURRENT any earlier pending intent with the
				// same code is cancelled and replaced.
				int mPendingIntentId = 20150706;
				// relaunch the game activity about 500ms after this process is killed
				PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity.getApplicationContext(), mPendingIntentId, 
						mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
				
				AlarmManager mgr = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
				// The alarm has to be set before the process is killed, otherwise nothing would
				// start the activity again.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (msg.what == JNI_Exit_Game) {
				// Exit asks JCGameLauncher.tryExitGame, while release first deletes the voice
				// records and then calls JCGameLauncher.exitGame.
				JCGameLauncher.tryExitGame();
			} else if (msg.what == JNI_Release_Game) {
				delete_RecordFiles();
				JCGameLauncher.exitGame();
			} else if (msg.what == JNI_Show_Dialog_OKCANCEL) {
				JC_DialogMessage dialogMsg = (JC_DialogMessage)msg.obj;
				JCUtils.showDialogAlert(dialogMsg.title, dialogMsg.message, dialogMsg.okFunc, dialogMsg.cancelFunc);
			} else if (msg.what == JNI_Show_Dialog_OK) {
				JC_DialogMessage dialogMsg = (JC_DialogMessage)msg.obj;
				JCUtils.showDialogAlert(dialogMsg.title, dialogMsg.message, dialogMsg.okFunc);
			} else if (msg.what == JNI_GET_SCREENSHOT) {
				final screenShotMessage shotMsgMessage = (screenShotMessage)msg.obj;
				JCUtils.screenShot(shotMsgMessage.w, shotMsgMessage.h, shotMsgMessage.filePath, shotMsgMessage.luaFuncId);
			} else if (msg.what == JNI_CPP_UNZIPASSETS_END) {
				JCNativeCPP.nativeUnzipEnd();
			} else if (msg.what == JNI_LUA_CALLBACK) {
				luaFuncMessage luaMsg = (luaFuncMessage)msg.obj;
				// The Lua function is called before it is released, so a released id is never
				// called again from this message.
				JCNativeCPP.callLuaFunctionWithString(luaMsg.funcId, luaMsg.param);
				if (luaMsg.needReleaseFunc) {
					JCNativeCPP.releaseLuaFunction(luaMsg.funcId);
				}
			} else if (msg.what == JNI_SET_CLIPBOARD) {
				// toString is used because the payload was posted as a String.
				String str = msg.obj.toString();
				JCUtils.setClipboard(str);
			} else if (msg.what == JNI_DELETE_FILE) {
				deleteFileMessage fileMsg = (deleteFileMessage)msg.obj;
				log("JNI_DELETE_FILE: " + fileMsg.dir + "," + fileMsg.key);
				File tempAssetsDir = new File(fileMsg.dir);
				storageutil.deleteFileWithKeyword(tempAssetsDir, fileMsg.key);
			}
			// Every message, matched or not, is passed to super.handleMessage afterwards.
			super.handleMessage(msg);
		}
	};
	private static ActivityManager am;
	private static int[] mPids;
	private static String[] mMobileInfo;
	/**
	 * Stays 0 until setInitState is called; initGame sets it to -1 only on version file errors.
	 */
	private static int m_initstate 					= 0;
	private static JCStorageUtil storageutil;
	private static JCMediaPlayer player;
	private static JCMscVoice mscRecorder;
	private static JCTimeUtil timeutil;
	
	private static boolean m_noNetLimit 			= false;
	private static boolean m_showGMW 				= false;
	private static boolean m_noServerLimit 			= false;
	private static boolean m_VersionTest 			= false;
	/**
	 * Computed in initGame by comparing the package's last update time with the stored login_time.
	 */
	private static boolean m_isInstall;
	private static int m_versionCode 				= 0;
	private static String m_versionName 			= "0.0.0";
	private static String m_packageName;
	private static long m_firstInstallTime;
	private static long m_lastUpdateTime;
	private static long m_lastRunTime;
	private static JCOnlineUpdate m_update;
	
	private static boolean m_GameInit 				= false;
	private static Context m_context;
	private static wlhd mActivity;
	
	private static String m_recordDir;
	private static String m_gameDir;
	private static String m_assetsDir;
	private static String m_dumpDir;
	
	private static int unzipState 					= 0; // set to -1 when an unzip fails
	public static String unzipInfoNow = ""; //Now unzip file name
	
	private static boolean m_needSensor 			= false;
	private static int m_sensorFunc 				= -1;
	/**
	 * Default rate; setSensorRate replaces it.
	 */
	private static int m_sensorRate 				= 17;
	
	public static void 	   luajTest(String value) { System.out.println("==== luajTest java:" + value); }
    public static void     weixin_ShareIcon(String title, String url, int sharetype){}
    public static void     weixin_ShareImg(String url, int sharetype){}
    public static void     weixin_ShareText(String text, int sharetype){}
    public static boolean  weixin_isInstalled(){return false;}
    /**
     * Only the key setter has an effect, forwarding to Config; the other weixin methods do nothing
     * and weixin_isInstalled always returns false.
     */
    public static void     weixin_setkey(String key){Config.setWeiXinAppId(key);}
    public static void     weixin_setCallback(int luaFuncId){}
    /**
     * Hands the path to JCUtils.openApkFile without checking that the file exists.
     */
    public static void     installApk(String path){
    	JCUtils.openApkFile(path);
    }
}
