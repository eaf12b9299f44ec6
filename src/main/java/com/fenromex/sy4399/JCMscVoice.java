/*
 * Connects a cloud speech recognizer to Lua callbacks for a record-and-recognize flow, with all
 * state kept in static fields. startRecord and stopRecord post messages to msc_handler, which
 * calls speechBegin or speechEnd on the handler's thread. speechBegin picks the next of ten PCM
 * files, points the recognizer's audio output at it and starts listening with recognizerListener.
 * That listener sends volume to the mic Lua function and collects result text. On the last result
 * it rejects speech under two seconds, otherwise it converts the PCM to the next of ten AMR files
 * and sends "OK". Failures go through forError, which sets MSC_ERROR and sends "ERROR".
 * getInstance must run first, because mIat stays null until init and speechBegin does nothing
 * without it.
 */
package com.fenromex.sy4399;

import android.app.Activity;
import android.content.Context;
import android.media.AmrInputStream;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JCMscVoice {

    /**
     * Values returned by getMscState: -1 after any error, 0 before init, 1 ready or waiting for
     * results, 2 while speech is being captured.
     */
    private static final int MSC_ERROR = -1;
    private static final int MSC_NONE = 0;
    private static final int MSC_INIT = 1;
    private static final int MSC_RECORD = 2;
    
    private static SpeechRecognizer mIat;// 语音识别对象
    
    /**
     * Shared between speechBegin, the listener callbacks and the getters; the getters clear the
     * path and text after reading them.
     */
    static String pcmpath = "";
    static String amrpath = "";
    static String recognizeResultText = "";

    private static int saveCnt = 0;
    private static int saveCnt_pcm = 0;
    
    static int mscState = MSC_NONE;


// 初始化监听器。
   private InitListener mInitListener = new InitListener() {
 
       @Override
       public void onInit(int code) {
       if (code != 0) {
    	   forError("初始化失败："+code);
       } 
       else{
           showTip("初始化成功："+code);
       }
     }
    };
    
    public void init(Context context) {
    	try {
    		// 应用程序初始化
    		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
    		// 初始化识别对象
    		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);	
    		
        	// Resetting the counters makes the next files LocalRecord1 and LocalPcm1 again.
        	saveCnt = 0;
        	saveCnt_pcm = 0;
    	} catch (Exception e) {
            e.printStackTrace();
            forError("Msc Init ERROR!");
    		return;
        }
    	mscState = MSC_INIT;
	}
    
    // 在1到10之间循环使用录音文件名，已存在的文件先删除
    private static String  getNextRecordPath() {
        saveCnt++;
        // Example: after LocalRecord10, saveCnt becomes 11 and wraps to 1, so the oldest file is
        // deleted and reused.
        if(saveCnt > 10) saveCnt = 1;
        String filePath = JCNativeJava.getRecordDir() + "LocalRecord"+saveCnt+".amr";
        File file = new File(filePath);
        if (file.exists()) {
			file.delete();
        }
        return filePath;
	}
    
    private static String  getNextPcmPath() {
        saveCnt_pcm++;
        if(saveCnt_pcm > 10) saveCnt_pcm = 1;
        String filePath = JCNativeJava.getRecordDir()+ "LocalPcm"+saveCnt_pcm+".pcm";
        File file = new File(filePath);
        if (file.exists()) {
			file.delete();
        }
        return filePath;
	}
    
    /**
     * File.delete fails on non-empty subfolders, so only plain files and empty folders are
     * removed; listFiles returns null when the folder is missing.
     */
    public void deleteAllRecord() {
    	File dir = new File(JCNativeJava.getRecordDir());
    	File[] files = dir.listFiles();
    	if (files != null) {
			for (File file : files) {
				if (file.exists()) {
					try {
						file.delete();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
    }
    
    static void showTip(String str){
    	Log.i("cocos2d-x debug info", "==>>showTip: " + str);
    }
    static void forError(String msg){
    	Log.i("cocos2d-x debug info", "==>>Msc Error : " + msg );
    	// Every error path ends here, so Lua gets "ERROR" whenever mscState becomes MSC_ERROR.
    	mscState = MSC_ERROR;
    	dispatchRecordEvent("ERROR");
    }
    
    private static void setParam() {
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
		// 8000 Hz matches the narrowband AMR encoder that pcm2amr feeds from this PCM file.
		mIat.setParameter("sample_rate", "8000");
		mIat.setParameter("speech_timeout", "20000");
		mIat.setParameter("vad_bos", "4000");
		mIat.setParameter("vad_eos", "10000");
		mIat.setParameter("asr_ptt", "1");
		mIat.setParameter("volume", "100");
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", pcmpath);
	}

    public static void speechBegin(){
    	if (mIat != null ) {
    	  // The path must be chosen before setParam, which passes pcmpath as the recognizer's
    	  // audio save path.
    	  pcmpath = getNextPcmPath();
        	// Cleared so the getters cannot return the previous recording's text or file.
        	recognizeResultText = "";
        	amrpath = "";
        	
        	mscState = MSC_INIT;
    	  setParam();
    	  int ret = mIat.startListening(recognizerListener);
    	  if (ret != 0) {
    		  forError("听写失败,错误码："+ ret);
    	  } else {
    		  showTip("请开始说话");
    	  }
      }
	}
    
  public static void speechEnd(){
	  // Stopping only ends capture; the final text still arrives later through onResult.
	  if (mIat != null && mIat.isListening()) {
		  mIat.stopListening();
	  }
	  showTip("speechEnd 1");
	 
  }
    
    static boolean tranFormat(){
    	boolean res = false;
		// 进行格式转换
		try {
			// A fresh AMR path is taken for every conversion, so the guard in pcm2amr matters only
			// when pcm2amr is called directly.
			amrpath = getNextRecordPath();
			res = pcm2amr(pcmpath);
		} catch (Exception e) {
			Log.e("error","Failed to convert amr File:" + e.getMessage());
			showTip("tranFormat 1");
			return false;
		}
		return res;
		
	}
 /** 
  * pcm文件转amr文件 
  * @param pcmFileName 
  * @throws IOException 
  */  
 public static boolean pcm2amr(String pcmFileName) throws IOException {  
	 
	 // Catches an empty amrpath, for example after getLastRecordPath cleared it, so a file name
	 // always exists.
	 if (amrpath.length() < 5) {
		amrpath = getNextRecordPath();
	}
	 
	 InputStream inStream = new FileInputStream(pcmFileName);
	 
	 AmrInputStream aStream = new AmrInputStream(inStream); 
	 File file = new File(amrpath);
	 file.createNewFile();
	 OutputStream out = new FileOutputStream(file); 
	 try {
	 byte[] buffer = new byte[1024];
	 // Six header bytes are written before the encoded frames.
	 out.write(Integer.parseInt("23",16));
	 out.write(Integer.parseInt("21",16)); 
	 out.write(Integer.parseInt("41",16));
	 out.write(Integer.parseInt("4D",16));
	 out.write(Integer.parseInt("52",16));
	 out.write(Integer.parseInt("0A",16)); 
	 int len = 0;  
	// read answers 0 while no frame is ready yet, and -1 at the end
	while((len = aStream.read(buffer)) != -1) {  
		out.write(buffer, 0, len);  
	}
	 } finally {
	out.close();  
	aStream.close();
	 }
	showTip("pcm2amr: "+pcmFileName+"-> "+amrpath);
	showTip("转换成功");
	return true;
}  
 
    
    private static JCMscVoice _INSTANCE = null;
    /**
     * The activity is used only on the first call, to run init; later calls return the same
     * instance.
     */
    public static JCMscVoice getInstance(final Activity appActivity){
		if (_INSTANCE == null) {
			_INSTANCE = new JCMscVoice();
			_INSTANCE.init(appActivity);
		}
		return _INSTANCE;
	}
    
	/**
	 * -1 means no Lua function is registered, and dispatchRecordEvent then sends nothing.
	 */
	private static int recordLuaListener = -1;
	
    public static void setRecordListener(int luafunc){
    	recordLuaListener = luafunc;
    }
    
    static void dispatchRecordEvent(final String res){
    	if(recordLuaListener != -1)
    	{
    		// The call to Lua is passed to the game's GL thread instead of being made on the
    		// current thread.
    		JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JCNativeCPP.callLuaFunctionWithString(recordLuaListener, res);
			  }
    		});
    	}
    }
    
    /**
     * 获取上次录音的amr文件路径
     * @return
     */
    public static String getLastRecordPath(){
    	String path = amrpath;
    	amrpath = "";
    	return path;
    }
    
    /**
     * 获取上次录音的识别结果
     * @return
     */
    public static String getLastRecordWords(){
    	String wordsString = recognizeResultText;
    	recognizeResultText = "";
    	return wordsString;
    }
    
    /**
	 * 获取录音状态
	 * @return
	 */
    		
    public static int getMscState(){
    	showTip("public static int getMscState: "+mscState);
    	return mscState;
    }

    /**
     * Message codes for msc_handler, separate from the MSC_ state values even though the numbers
     * overlap.
     */
    private static int MSC_SPEECH_BEGIN = 1;
    private static int MSC_SPEECH_END = 2;
    
    /**
     * 开始录音
     */
    public static void startRecord(){
    	showTip("public static void startRecord ");
    	Message msg = new Message();
    	msg.what = MSC_SPEECH_BEGIN;
    	msc_handler.sendMessage(msg);
    }
    
    /**
     * 停止录音
     */
    public static void stopRecord(){
    	showTip("public static void stopRecord ");
    	Message msg = new Message();
    	msg.what = MSC_SPEECH_END;
    	msc_handler.sendMessage(msg);
	}
    
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that first initialises
     * this class's statics.
     */
    public static Handler msc_handler = new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			if (msg.what == MSC_SPEECH_BEGIN) {
  				speechBegin();
  			} else if (msg.what == MSC_SPEECH_END) {
  				speechEnd();
	  		}
  		    super.handleMessage(msg);			    
  		}    
  	};
    
    static int micLuaListener = -1;
    
    /**
     * 获取录音音量变化
     * @param luafunc
     */
  public static void setMicListener(int luafunc){
	  micLuaListener = luafunc;
  }
  
  static long speechBeginTime = 0;
    
    private static RecognizerListener recognizerListener = new RecognizerListener() {
      // The Runnable reads this field when it runs on the GL thread, so a newer volume that
      // arrives first replaces the pending one.
      String micVolume = "0";
      
      @Override
      public void onVolumeChanged(int volume) {
     	 showTip("音量："+volume);
     	 micVolume = ""+ volume;
     	 if(micLuaListener != -1)
     	 {
     		JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JCNativeCPP.callLuaFunctionWithString(micLuaListener, micVolume);
			 }
     		});
     	 }
       }
       
       @Override
       public void onBeginOfSpeech() {
     	 showTip("开始说话");
     	 mscState = MSC_RECORD;
     	 // Start time for the two-second minimum checked in onResult.
     	 speechBeginTime = System.currentTimeMillis();
       }
       
       @Override
       public void onError(SpeechError error) {
     	 forError(error.getPlainDescription(true));
       }
       
       @Override
       public void onEndOfSpeech() {
     	  showTip("结束说话");
       }
       
       @Override
       public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
       }
       
       @Override
       public void onResult(com.iflytek.cloud.RecognizerResult results, boolean isLast) {
     		String text = JsonParser.parseIatResult(results.getResultString());
     		showTip(text);
     		// Partial results are appended in order, so the full sentence exists only once isLast
     		// is true.
     		recognizeResultText = recognizeResultText + text;
     		
			if (isLast) {
				showTip("result recognize: "+recognizeResultText);
				showTip("result path: "+pcmpath);
				
				long curTime = System.currentTimeMillis();
				// Measured up to the arrival of the last result. Example: speech begins at 1000 ms
				// and the last result comes at 2500 ms; 1500 is below 2000, so "too short" is sent
				// and no AMR file is made.
				if ((curTime - speechBeginTime) < 2000) {
					forError("too short");
					return;
				};
				
				if (!tranFormat()) {
					forError("tran format failed");
					return;
				}
				showTip("speechEnd 2");
				// Set back to ready before "OK" goes to Lua, which can then start another
				// recording.
				mscState = MSC_INIT;
				dispatchRecordEvent("OK");
				return;
			}
       }
       
	};
}
