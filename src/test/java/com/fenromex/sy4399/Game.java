/*
 * Drives a game launch under Robolectric for tests. launch clears the helpers' static singletons
 * and the recorded native calls, registers storage stats, and runs the activity through setup;
 * start then calls JCNativeJava.initGame and drains the main looper. The other helpers check the
 * recorded native calls, wait on a condition, and write test files.
 */
package com.fenromex.sy4399;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Test helper: plays Android launching the game and the engine calling it, as a new process each test.
public class Game {
	public static final String PACKAGE = "com.example.rlsz";

	public static ActivityController<wlhd> launch() throws Exception {
		for (Class<?> c : new Class<?>[] {JCStorageUtil.class, JCLibsUtil.class, JCLogUtil.class, JCMediaPlayer.class, JCMscVoice.class}) {
			// Each listed class keeps its singleton in a static field, JCMscVoice under _INSTANCE;
			// nulling the field drops the previous test's instance.
			Field instance = c.getDeclaredField(c == JCMscVoice.class ? "_INSTANCE" : "INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		JCNativeCPP.calls.clear();
		// a device with free space on its storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
		return Robolectric.buildActivity(wlhd.class).setup();
	}

	public static wlhd start() throws Exception {
		wlhd activity = launch().get();
		JCNativeJava.initGame();
		idle();
		return activity;
	}

	public static String sd() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	public static boolean reached(String call) {
		return JCNativeCPP.calls.contains(call);
	}

	// runs the main looper until cond holds, for at most 20 s
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		// A final drain runs work posted after the condition turned true, and also covers a wait
		// that ran out of time, which returns without failing.
		idle();
	}

	public static File write(String path, String text) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}
}
