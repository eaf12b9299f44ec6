/*
 * Exercises speech recognition and PCM to AMR conversion through JCMscVoice, the
 * MediaRecorder-based JCVoiceChat, and media playback through JCNativeJava, all under Robolectric.
 * Before the game starts, setUp registers an AMR-NB encoder with the shadow codec list whose
 * output has a fixed size: 6 header bytes plus 32 bytes for each 320-byte PCM frame fed in. Two
 * shadow recorders replace MediaRecorder in chosen tests, one reporting a settable amplitude and
 * one failing on start or stop. Results are checked through Game.reached, through files in the
 * record dir, and through private fields read by reflection.
 */
package com.fenromex.sy4399;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

// Speech to text, the voice chat recorder and media playback.
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Every AMR file written is expected to start with these 6 bytes, so file sizes below are 6
	 * plus the frame bytes.
	 */
	private static final byte[] HEADER = "#!AMR\n".getBytes();

	// a recorder whose microphone hears a set level
	@Implements(MediaRecorder.class)
	public static class LoudRecorder extends ShadowMediaRecorder {
		/**
		 * Static because Robolectric creates the shadow instance; tests set the value before
		 * recording starts.
		 */
		static int amplitude = 0;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}
	}

	// a recorder that may find the microphone busy, and that has no data to stop on
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		/**
		 * While true, start throws the way a busy microphone would.
		 */
		static boolean busy = false;

		@Implementation
		protected void start() {
			if (busy) {
				throw new IllegalStateException("start failed");
			}
			super.start();
		}

		/**
		 * Throws on every stop, so the code under test must cope: voiceChatRecorderFailures
		 * expects the file deleted, null returned and the recorder released.
		 */
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}

	@Before
	public void setUp() throws Exception {
		// the device's AMR-NB encoder: each 20 ms of 8 kHz PCM gives one 32-byte 12.2 kbit/s frame
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		// Registers an encoder named "amrnb.encoder" that advertises the AMR-NB format; addEncoder
		// below gives the same name its behaviour.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
						.setIsEncoder(true).build()).build());
		// Input buffers hold 320 bytes and output buffers 32; each call turns one input buffer
		// into one 32-byte frame, and an empty buffer produces nothing.
		ShadowMediaCodec.addEncoder("amrnb.encoder", new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
			if (!in.hasRemaining()) {
				return; // the end of the input
			}
			// A fixed first byte per frame, which speechToText reads back at amr[6].
			out.put((byte) 0x3c);
			// The frame stays zero-padded when less than 31 bytes are left, so every frame is 32
			// bytes long.
			byte[] frame = new byte[31];
			in.get(frame, 0, Math.min(31, in.remaining()));
			// Marks the rest of the 320 bytes as read so the whole input buffer counts as
			// consumed.
			in.position(in.limit());
			out.put(frame);
		}));
		Game.start();
	}

	/**
	 * Each frame is 320 bytes, i.e. 160 little-endian 16-bit samples (20 ms at 8 kHz), of a sine
	 * wave with amplitude 8000; pcm(10) is 3200 bytes.
	 */
	private static byte[] pcm(int frames) {
		byte[] pcm = new byte[frames * 320];
		for (int i = 0; i < pcm.length / 2; i++) {
			short sample = (short) (8000 * Math.sin(i / 5.0));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	/**
	 * Reads a private field by name; getDeclaredField only sees fields declared on the runtime
	 * class itself, not inherited ones.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void speechToText() throws Exception {
		// These ids come back as the first argument of callLuaFunctionWithString, which is how the
		// results are told apart below.
		JCMscVoice.setRecordListener(30);
		JCMscVoice.setMicListener(31);
		SpeechRecognizer.hear(pcm(10), "你好", "世界");
		JCNativeJava.start_record();
		Thread.sleep(2100);
		JCNativeJava.stop_record();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(31,5)"));
		assertTrue(Game.reached("callLuaFunctionWithString(30,OK)"));
		assertEquals("你好世界", JCMscVoice.getLastRecordWords());
		String path = JCMscVoice.getLastRecordPath();
		assertEquals(JCNativeJava.getRecordDir() + "LocalRecord1.amr", path);
		byte[] amr = Files.readAllBytes(new File(path).toPath());
		assertArrayEquals(HEADER, Arrays.copyOf(amr, 6));
		// 6 + 10 * 32 = 326 bytes, one AMR frame for each of the 10 PCM frames heard.
		assertEquals(6 + 10 * 32, amr.length);
		assertEquals(0x3c, amr[6]);
		assertEquals(1, JCMscVoice.getMscState());
		// Reading the path a second time gives "", so a successful read clears it.
		assertEquals("", JCMscVoice.getLastRecordPath());
	}

	@Test
	public void shortOrSilentSpeechIsAnError() throws Exception {
		JCMscVoice.setRecordListener(32);
		// Five frames, i.e. 100 ms, count as too short and give ERROR with state -1; the empty
		// input below does the same.
		SpeechRecognizer.hear(pcm(5), "短");
		JCMscVoice.startRecord();
		JCMscVoice.stopRecord();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(32,ERROR)"));
		assertEquals(-1, JCMscVoice.getMscState());
		assertEquals("", JCMscVoice.getLastRecordPath());

		// Clearing the recorded calls keeps the second ERROR check from matching the first
		// attempt.
		JCNativeCPP.calls.clear();
		SpeechRecognizer.hear(new byte[0]);
		JCMscVoice.startRecord();
		JCMscVoice.stopRecord();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(32,ERROR)"));
	}

	@Test
	public void recordNamesRotateOverTenSlots() throws Exception {
		JCMscVoice.getLastRecordPath();
		File pcm = new File(JCNativeJava.getRecordDir() + "in.pcm");
		try (FileOutputStream out = new FileOutputStream(pcm)) {
			out.write(pcm(2));
		}
		// Eleven conversions: names run LocalRecord1 to LocalRecord10, and the eleventh returns to
		// slot 1 and overwrites it.
		for (int i = 1; i <= 11; i++) {
			assertTrue(JCMscVoice.pcm2amr(pcm.getPath()));
			assertEquals(JCNativeJava.getRecordDir() + "LocalRecord" + (i > 10 ? 1 : i) + ".amr", JCMscVoice.getLastRecordPath());
		}
		// Slot 1 now holds the last 2-frame file: 6 + 2 * 32 = 70 bytes.
		assertEquals(6 + 2 * 32, new File(JCNativeJava.getRecordDir() + "LocalRecord1.amr").length());
	}

	@Test
	@Config(shadows = LoudRecorder.class)
	public void voiceChatRecorder() throws Exception {
		String dir = JCNativeJava.getRecordDir();
		Game.write(dir + "LocalRecord1.amr", "old");
		JCVoiceChat chat = new JCVoiceChat();
		chat.init(dir);
		LoudRecorder.amplitude = 6000;
		chat.startRecord();
		assertTrue(new File(dir + "LocalRecord2.amr").exists());
		assertTrue(Game.reached("nativeRecordMIC(20)"));
		assertEquals(dir + "LocalRecord2.amr", chat.stopRecord());
		// A second stop with nothing recording returns null.
		assertNull(chat.stopRecord());

		chat.startRecord();
		assertTrue(new File(dir + "LocalRecord3.amr").exists());
		// Cancelling deletes the file that startRecord created.
		chat.cancelRecord();
		assertFalse(new File(dir + "LocalRecord3.amr").exists());
		chat.deleteAllRecord();
		assertFalse(new File(dir + "LocalRecord1.amr").exists());
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void voiceChatRecorderFailures() throws Exception {
		String dir = JCNativeJava.getRecordDir();
		JCVoiceChat chat = new JCVoiceChat();
		chat.init(dir);
		FailingRecorder.busy = true;
		chat.startRecord();
		// After start throws, the recorder held in mRecorder must already be released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) field(chat, "mRecorder")).getState());
		FailingRecorder.busy = false;

		// stopped before any data: nothing is kept and the recorder is let go
		chat.startRecord();
		assertTrue(new File(dir + "LocalRecord2.amr").exists());
		// stop throws in this shadow, so the result is null, the file is deleted and the recorder
		// released.
		assertNull(chat.stopRecord());
		assertFalse(new File(dir + "LocalRecord2.amr").exists());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) field(chat, "mRecorder")).getState());

		chat.startRecord();
		assertTrue(new File(dir + "LocalRecord3.amr").exists());
		chat.cancelRecord();
		assertFalse(new File(dir + "LocalRecord3.amr").exists());
		// Slot numbers keep rising after a failed stop and a cancel, so this start writes
		// LocalRecord4.
		chat.startRecord();
		assertTrue(new File(dir + "LocalRecord4.amr").exists());
	}

	@Test
	public void playsMedia() throws Exception {
		String path = JCNativeJava.getRecordDir() + "LocalRecord1.amr";
		// Registers a 5000 ms clip with no preparation delay for this path, so the shadow player
		// can play it even though no file exists.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		JCNativeJava.setPlayVolScale(0.2f, 0.5f);
		JCNativeJava.play_media(path);
		assertTrue(JCNativeJava.isPlaying_media());
		// The private player is read by reflection to check the volume actually applied.
		MediaPlayer player = (MediaPlayer) field(JCMediaPlayer.getInstance(null), "mBackgroundMediaPlayer");
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		// never below the minimum
		JCNativeJava.setPlayVolScale(0.2f, 0.1f);
		assertEquals(0.2f, shadowOf(player).getRightVolume(), 0f);
		JCNativeJava.stop_media();
		assertFalse(JCNativeJava.isPlaying_media());
	}
}
