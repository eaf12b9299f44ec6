/*
 * Records microphone audio to numbered AMR-NB files and reports the input level to native code
 * while recording. init picks the directory and the first free file number. startRecord and then
 * stopRecord or cancelRecord alternate under the m_state guard. Each start builds a fresh
 * MediaRecorder, and the call that ends the recording resets and releases it. While recording,
 * updateMicStatus reposts itself through the Handler every SPACE milliseconds until m_needMIC is
 * cleared.
 */
package com.fenromex.sy4399;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class JCVoiceChat {

	private static MediaRecorder mRecorder;
	private int saveCnt;// 存储编号
	private static String record_dir;// 语音存储的路径
	private static String cur_record_name;// 当前录音的文件名
	private static final int STATE_NONE = 0x0;
	private static final int STATE_RECORDING = 0x1;// 录音中

	private int m_state;
	private boolean m_needMIC;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {

		public void run() {
			if (m_needMIC) {
				updateMicStatus();
			}
		}
	};
	private int BASE = 600;
	private int SPACE = 200;// 间隔取样时间
	
	/**
	 * dir is joined directly with file names, so it must end with a separator, and mkdir creates
	 * only the last level. saveCnt starts at the first N for which LocalRecordN.amr does not
	 * exist.
	 */
	public void init(String dir) {
		m_state = STATE_NONE;
		m_needMIC = false;
		mRecorder = null;
		record_dir = dir;
		File des_dir = new File(record_dir);
		if (!des_dir.exists()) {
			des_dir.mkdir();// 创建该目录
		}

		saveCnt = 1;
		File tmpFile = new File(record_dir + "LocalRecord" + saveCnt + ".amr");
		while (tmpFile.exists()) {
			saveCnt++;
			tmpFile = new File(record_dir + "LocalRecord" + saveCnt + ".amr");
		}
	}
	/* **********************清空文件************************************ */
	public void deleteAllRecord() {
		File file = new File(record_dir);
		File[] files = file.listFiles();
		if(files!= null){
			for (File f : files) {
				if (f.exists()) {
					try {
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					} // 删除文件
				}
			}
		}
	}
	/* **********************开始录音************************************ */
	public void startRecord() {
		// 开始录音
		if (m_state != STATE_NONE) {
			return;
		}
		m_state = STATE_RECORDING;
		// A recorder left from an earlier session is released before a new one is built.
		if (null != mRecorder) {
			mRecorder.release();
		}

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The number advances even if this recording later fails, so a file name is not handed out
		// twice by one instance.
		cur_record_name = record_dir + "LocalRecord" + saveCnt + ".amr";
		saveCnt++;
		System.out.println("WLHD_Voice-starta :" + record_dir + cur_record_name );

		File sampleFile = new File(cur_record_name);
		try {
			if (sampleFile.exists()) {
				// Skips past files that were created after init did its count.
				while (sampleFile.exists()) {
					cur_record_name = record_dir + "LocalRecord" + saveCnt
							+ ".amr";
					saveCnt++;
					sampleFile = new File(cur_record_name);
				}

				if (sampleFile.exists()) {
					forError();
					return;
				}
				sampleFile.createNewFile();
			} else {
				sampleFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			forError();
			return;
		}

		mRecorder.setOutputFile(sampleFile.getAbsolutePath());
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			forError();
			e.printStackTrace();
			return;
		} catch (IOException e) {
			forError();
			e.printStackTrace();
			return;
		}
		try {
			mRecorder.start();
		} catch (RuntimeException e) {
			// 麦克风被占用或不可用
			forError();
			e.printStackTrace();
			return;
		}
		// Must be set before the first updateMicStatus call, which samples and reschedules only
		// while it is true.
		m_needMIC = true;

		updateMicStatus();
	}
	/* **********************录音结束************************************ */
	public String stopRecord() {
		// Returns the full path of the finished file. It returns null when not recording, or when
		// stop failed because nothing was captured, and in that case the empty file is deleted.
		if (m_state != STATE_RECORDING) {
			return null;
		}
		m_state = STATE_NONE;
		m_needMIC = false;

		System.out.println("WLHD_Voice-stopa :" + cur_record_name);

		boolean recorded = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 还没有录到数据：文件是空的
			recorded = false;
			e.printStackTrace();
		}
		mRecorder.reset();
		mRecorder.release();

		if (!recorded) {
			deleteCurFile();
			return null;
		}
		return cur_record_name;
	}
	/* **********************取消录音************************************ */
	public void cancelRecord() {
		// Unlike stopRecord, this returns nothing and always deletes the current file after
		// releasing the recorder.
		if (m_state != STATE_NONE) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 还没有录到数据，文件在下面删除
				e.printStackTrace();
			}
			mRecorder.reset();
			mRecorder.release();

			m_state = STATE_NONE;
			m_needMIC = false;
			deleteCurFile();
		}
	}
	/* **********************删除文件************************************ */
	public void deleteCurFile() {
		// cur_record_name already holds the full path
		File file = new File(cur_record_name);
		if (file.exists()) {
			file.delete();
		}
	}
	/* **********************发生错误************************************ */
	private void forError() {
		// Returns to idle so the next startRecord is accepted; a file already created for this
		// attempt stays on disk.
		mRecorder.reset();
		mRecorder.release();
		m_state = STATE_NONE;
		m_needMIC = false;
	}
	/* **********************更新语音强度************************************ */
	private void updateMicStatus() {
		if (mRecorder != null) {
			if (m_needMIC) {
				// Divides by BASE (600) with integer division, then takes 20·log10. A max
				// amplitude of 6000 gives ratio 10 and 20; 1500 gives ratio 2 and 6. A ratio of 0
				// or 1 reports nothing for that tick.
				int ratio = mRecorder.getMaxAmplitude() / BASE;
				if (ratio > 1) {
					int db = (int) (20 * Math.log10(ratio));
					if (db > 1) {
						JCNativeCPP.nativeRecordMIC(db);
					} else {
						JCNativeCPP.nativeRecordMIC(0);
					}
				}
				// The runnable rechecks m_needMIC, so a tick already queued when recording stops
				// does nothing.
				mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			}
		}
	}
}
