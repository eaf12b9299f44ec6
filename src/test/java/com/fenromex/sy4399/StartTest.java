package com.fenromex.sy4399;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The start: Android launches wlhd, then the engine calls initGame once it runs.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchesTheGame() {
		Robolectric.buildActivity(wlhd.class).setup();
		JCNativeJava.initGame();
		ShadowLooper.idleMainLooper();
		System.out.println("game dir: " + JCNativeJava.getGameDir());
		for (String call : JCNativeCPP.calls) {
			System.out.println("native core: " + call);
		}
		assertTrue(JCNativeCPP.calls.contains("nativeSetVersion(0.0.0)"));
		assertTrue(JCNativeCPP.calls.contains("nativeInitGameEnd()"));
	}
}
