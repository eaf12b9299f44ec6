/*
 * Plays one sound file through a single MediaPlayer owned by a lazily created shared instance.
 * playBackgroundMusic first stops and releases any current player, then prepares the new one
 * synchronously from the path before starting it. setVolScaleData stores the volume pair, and
 * applyVolume pushes it to the live player both when playback starts and whenever the pair
 * changes.
 */
package com.fenromex.sy4399;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

// plays the recorded voice by path
public class JCMediaPlayer {
	private static final String TAG = "JCMediaPlayer";
	private static JCMediaPlayer INSTANCE = null;

	private MediaPlayer mBackgroundMediaPlayer = null;
	private float mMinVol = 0.0f;
	private float mVolScale = 1.0f;

	public static JCMediaPlayer getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new JCMediaPlayer();
		}
		return INSTANCE;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.setLooping(isLoop);
			// The field is set before applyVolume so the volume reaches this player; on failure
			// the catch releases it and clears the field again.
			mBackgroundMediaPlayer = player;
			applyVolume();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: " + path + " " + e.getMessage());
			player.release();
			mBackgroundMediaPlayer = null;
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	// plays at volume scale, never below minVol
	public void setVolScaleData(float minVol, float scale) {
		mMinVol = minVol;
		mVolScale = scale;
		applyVolume();
	}

	private void applyVolume() {
		if (mBackgroundMediaPlayer != null) {
			// Example: minVol 0.2 with scale 0.5 gives 0.5 on both channels, while scale 0.1 gives
			// 0.2.
			float volume = Math.max(mMinVol, mVolScale);
			mBackgroundMediaPlayer.setVolume(volume, volume);
		}
	}
}
