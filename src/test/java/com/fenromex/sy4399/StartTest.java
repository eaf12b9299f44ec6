package com.fenromex.sy4399;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: Android launches wlhd, then the engine calls initGame once it runs.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchesTheGame() throws Exception {
		Game.start();
		System.out.println("game dir: " + JCNativeJava.getGameDir());
		for (String call : JCNativeCPP.calls) {
			System.out.println("native core: " + call);
		}
		assertTrue(JCNativeCPP.calls.contains("nativeSetVersion(0.0.0)"));
		assertTrue(JCNativeCPP.calls.contains("nativeInitGameEnd()"));
	}
}
