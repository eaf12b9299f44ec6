/*
 * Stand-in for the cloud speech recogniser (com.iflytek.cloud.SpeechRecognizer), a cloud service that can't
 * be had here. It listens to what the microphone hears, set by hear(), which only tests call. On
 * stopListening it writes the heard 16-bit PCM to the asr_audio_path parameter, reports the volume from its
 * loudness and the end of speech, then posts the result to the main looper, as a cloud reply arrives later:
 * the iat JSON of the words heard, or an error when nothing was heard.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	public static final int ERROR_NO_MATCH = 10118;

	private static String[] sHeardWords = new String[0];
	private static byte[] sHeardPcm = new byte[0];

	private final Map<String, String> mParams = new HashMap<String, String>();
	private RecognizerListener mListener;
	private boolean mListening = false;

	/** What the microphone hears next: the spoken words and their 16-bit PCM. */
	public static void hear(byte[] pcm, String... words) {
		sHeardPcm = pcm;
		sHeardWords = words;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		mListener = listener;
		mListening = true;
		listener.onBeginOfSpeech();
		return 0;
	}

	public boolean isListening() {
		return mListening;
	}

	public void stopListening() {
		if (!mListening) {
			return;
		}
		mListening = false;
		final RecognizerListener listener = mListener;
		final byte[] pcm = sHeardPcm;
		final String[] words = sHeardWords;
		String audioPath = mParams.get("asr_audio_path");
		if (audioPath != null && audioPath.length() > 0) {
			try {
				FileOutputStream out = new FileOutputStream(audioPath);
				out.write(pcm);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listener.onVolumeChanged(volumeOf(pcm));
		listener.onEndOfSpeech();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (words.length == 0) {
					listener.onError(new SpeechError(ERROR_NO_MATCH, "no speech heard"));
				} else {
					listener.onResult(new RecognizerResult(iatJson(words)), true);
				}
			}
		});
	}

	/** Loudness of little-endian 16-bit PCM as a volume from 0 to 30. */
	private static int volumeOf(byte[] pcm) {
		int samples = pcm.length / 2;
		if (samples == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		return (int) (Math.sqrt(sum / samples) * 30 / 32768);
	}

	private static String iatJson(String[] words) {
		try {
			JSONArray ws = new JSONArray();
			for (String word : words) {
				JSONArray cw = new JSONArray().put(new JSONObject().put("w", word));
				ws.put(new JSONObject().put("cw", cw));
			}
			return new JSONObject().put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
