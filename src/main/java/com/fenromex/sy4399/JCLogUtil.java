/*
 * Records this app process's log output to a file and moves crash dump files into a report folder.
 * getInstance builds one shared instance, and its constructor runs init to choose the static
 * PATH_LOGCAT before it stores the process id. start runs a LogDumper on a new thread; it spawns
 * logcat, keeps only lines that contain the pid string, stamps each with a date and writes it out
 * until stop clears its flag. saveLastLog and checkAndSaveDumpFile are separate: they rename files
 * into the report subfolder of the native dump directory.
 */
package com.fenromex.sy4399;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// 通过执行logcat命令，把本进程的日志记录到文件中
public class JCLogUtil {
	private int mPId;
	/**
	 * Static and set by init, so every LogDumper built after init opens its file here; start must
	 * not run before init has set it.
	 */
	private static String PATH_LOGCAT;
    /**
     * FileOutputStream opens without append, so each start truncates this file.
     */
    private static String LOG_FILENAME  = "wlhd_log.txt";
    private static String LAST_LOG_FILENAME = "wlhd_log_last.txt";
    private static String DEBUG_FILENAME = "wlhd_debug.txt";
    private static JCLogUtil INSTANCE = null;
    private LogDumper mLogDumper = null;
    private LogDumper mLogDumper_debug = null;
    private JCLogUtil(Context appContext){
    	init(appContext);
        mPId = android.os.Process.myPid();
    }
    
    public void init(Context appContext)
    {        
    	// The external cache dir is tried first; if it exists but is not a writable directory, a
    	// logs subfolder under internal storage is created and used instead.
    	File path = appContext.getExternalCacheDir();
        if (path != null) {
        	if (path.exists() && path.isDirectory() && path.canWrite()) {
	        	PATH_LOGCAT = path.getAbsolutePath();
        	}
        	else {
        		PATH_LOGCAT = appContext.getFilesDir().getAbsolutePath() + File.separator + "logs";
        		new File(PATH_LOGCAT).mkdirs();
        	}
        }
        else {
        	// Taken only when getExternalCacheDir returns null.
        	PATH_LOGCAT = JCStorageUtil.getInstance(appContext).getSDCardPath();
        }
    }
    /**
     * Lazy singleton: appContext matters only on the first call, and later calls ignore it.
     */
    public static JCLogUtil getInstance(Context appContext){
        if(INSTANCE == null){
            INSTANCE = new JCLogUtil(appContext);
        }
        return INSTANCE;
    }
    
    public void start()
    {
        // A second start while a dumper exists does nothing, so only one logcat reader runs at a
        // time.
        if (mLogDumper == null)
        {
        	// logcat runs without a shell, so it gets its arguments as a list; run keeps this pid's lines
        	String[] cmd_normal = {"logcat", "*:e", "*:i", "*:w", "*:d"};
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT, LOG_FILENAME, cmd_normal);
            new Thread(mLogDumper).start();
        }
    }
    public void stop()
    {
        // stop only sets a flag and returns at once; the thread notices it after its next readLine
        // returns, then writes the end marker and closes the file.
        if (mLogDumper != null)
        {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }
    private class LogDumper implements Runnable {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String[] cmds = null;
        private FileOutputStream out = null;
            
        private String mPID;
        public LogDumper(String pid, String dir, String filename, String[] cmd) {
            mPID = pid;
            try {
            	out = new FileOutputStream(new File(dir, filename));
            } catch (FileNotFoundException e) {
            	e.printStackTrace();
            }
            cmds = cmd;
        }
        public void stopLogs() {
            mRunning = false;
        }
        @Override
        public void run() {
            try{
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // The flag is checked again after readLine, which can block for a long time, so a
                // line read after stop is dropped rather than written.
                while (mRunning && (line = mReader.readLine()) != null ){
                    if (!mRunning) {
                        break;
                    }
                    if(line.length() == 0) {
                        continue;
                    }
                    // 只记录包含本进程号的行
                    if (mPID != null && out != null && line.contains(mPID)) {
                    	String lineString = MyDate.getDateEN() + "  " + line + "\n";
                        out.write(lineString.getBytes());
                    }
                }
            } catch (IOException e) {
            	e.printStackTrace();
            } finally{
                // Destroying the logcat process ends it whether the loop exited through the flag,
                // end of stream or an IOException.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                    	e.printStackTrace();
                    }
                }
                if (out != null){
                    //写入结束标记
                    try {
                        // The marker is written before close, so a finished log always ends with
                        // it, even when the loop stopped on an error.
                        out.write("\n###end###\n".getBytes());
                		out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}                    
                    out = null;
                }
            }
        }
    }
    
    //////debug功能
	public void saveLastLog() {	
		File fileLastLog = new File(PATH_LOGCAT + File.separator + LAST_LOG_FILENAME);
		
		// The target sits in the report subfolder that checkAndSaveDumpFile creates; renameTo's
		// result is ignored, so a missing last-log file just leaves nothing there.
		String filename = JCNativeJava.getDumpDir() + "report/" + "LOG-" 
				+ PhoneTools.getPhoneType() + "-" + PhoneTools.getDeviceID()
				+ "-" + JCTimeUtil.getInstance().getSysDateAndTime();
		File logFile = new File(filename);
		fileLastLog.renameTo(logFile);
	}
	
	public boolean checkAndSaveDumpFile(){
		String dumpDirPath = JCNativeJava.getDumpDir();
		// Moves every entry of the dump directory but the report folder into that folder. Each gets
		// the same device and time base name plus a counter from 1. Returns true if at least one
		// entry was found.
		if (dumpDirPath != null) {
			File dir = new File(dumpDirPath);
			File reportDir = new File(dumpDirPath + "/report/");
			if (!reportDir.exists()) {
				reportDir.mkdir();
			}
			File[] files = dir.listFiles();
			// Example: the dump dir holds a, b and report. a becomes DUMP-…1 and b becomes
			// DUMP-…2, i ends at 3, and the method returns true. The counter rises even when
			// renameTo fails.
			int i = 1;
			String filenameString = "DUMP-" + PhoneTools.getPhoneType() + "-" + PhoneTools.getDeviceID()
					+ "-" + JCTimeUtil.getInstance().getSysDateAndTime();
			for (File file : files)
			{
				// Compared by path so the report folder is not moved into itself.
				if (file.equals(reportDir)) {
					continue;
				}
				File logFile = new File(reportDir.getAbsolutePath() + File.separator + filenameString + i);
				i++;
				file.renameTo(logFile);
			}
			if (i > 1) {
				return true;
			}
		}
		return false;
	}
}
