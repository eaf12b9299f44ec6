/*
 * Robolectric tests of the launch, the init and the calls the engine makes, each starting through
 * Game so singletons and recorded native calls begin empty. Native calls are checked as strings in
 * JCNativeCPP.calls, such as "callLuaFunctionWithString(5,ok)", so the expected text must match
 * how the bridge records a call. Network state is faked by setOffline on the shadow connectivity
 * manager. Dialogs are read through ShadowAlertDialog and clicked, and Game.idle runs the posted
 * work before each check.
 */
package com.fenromex.sy4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

// The game's start and the calls its Lua and engine make.
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Returns only the first line, or null for an empty file; the tests use it for version files
	 * and copied libraries.
	 */
	private static String firstLine(File file) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		return line;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Offline means no active network at all; online is a connected Wi-Fi network, which
	 * PhoneTools reports as "WIFI".
	 */
	private static void setOffline(boolean offline) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void startsTheGame() throws Exception {
		// This test calls launch only, without initGame. The activity must already be registered
		// with JCNativeJava, the battery receiver registered, and the log file created by
		// onCreate.
		wlhd activity = Game.launch().get();
		assertSame(activity, JCNativeJava.getGameActivity());
		assertSame(activity, JCNativeJava.getGameContext());
		assertEquals(Game.PACKAGE, JCNativeJava.getMyPackageName());
		assertEquals("1.0.0", JCNativeJava.getVersionName());
		assertNotNull(JCTimeUtil.getInstance());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver() instanceof JCGameLauncher.BatteryReceiver));
		assertTrue(new File(activity.getExternalCacheDir(), "wlhd_log.txt").exists());
		// A fresh device has no hot-updated library, so onCreate loads nothing extra.
		assertEquals("", JCLibsUtil.getInstance().getSoPath());
	}

	@Test
	public void initialisesTheGame() throws Exception {
		String gameDir = Game.sd() + Game.PACKAGE + "/";
		// Leftover .zip and .md5 files in assets are expected to be removed at init, while other
		// files stay.
		Game.write(gameDir + "assets/old.zip", "zip");
		Game.write(gameDir + "assets/old.md5", "md5");
		Game.write(gameDir + "assets/keep.txt", "keep");
		Game.start();
		assertEquals(gameDir, JCNativeJava.getGameDir());
		for (String dir : new String[] {"Record", "assets", "dump"}) {
			assertTrue(dir, new File(gameDir + dir).isDirectory());
		}
		assertFalse(new File(gameDir + "assets/old.zip").exists());
		assertFalse(new File(gameDir + "assets/old.md5").exists());
		assertTrue(new File(gameDir + "assets/keep.txt").exists());
		// Without a version.txt, init writes 0.0.0 and passes that version to native code.
		assertEquals("0.0.0", firstLine(new File(gameDir + "version.txt")));
		assertTrue(Game.reached("nativeSetVersion(0.0.0)"));
		assertTrue(Game.reached("nativeSetSDCardPath(" + gameDir + ")"));
		// The 4000 comes from the storage stats that Game.launch registers.
		assertTrue(Game.reached("nativeSetSDCardFreeSize(4000)"));
		assertTrue(Game.reached("nativeSetAssetsPath(" + gameDir + "assets/)"));
		assertTrue(Game.reached("nativeInitGameEnd()"));
		assertTrue(JCNativeJava.isInstall());
		assertFalse(JCNativeJava.isNoNetLimit());
		SharedPreferences prefs = app().getSharedPreferences(Game.PACKAGE, 0);
		assertEquals(gameDir + "assets/", prefs.getString("assets_dir", ""));
		// Init stores a login time, so the stored value must be positive after start.
		assertTrue(prefs.getLong("login_time", 0) > 0);
	}

	@Test
	public void initReadsTheVersionAndFlags() throws Exception {
		String gameDir = Game.sd() + Game.PACKAGE + "/";
		// The trailing newline must be dropped: the expected call carries 1.2.3 alone.
		Game.write(gameDir + "version.txt", "1.2.3\n");
		// Four empty marker files, three in the game dir and rlsztest in the storage root, must
		// together turn on all four flags checked below.
		for (String flag : new String[] {"NoNetLimit", "GMW", "VersionTest"}) {
			Game.write(gameDir + flag, "");
		}
		Game.write(Game.sd() + "rlsztest", "");
		Game.start();
		assertTrue(Game.reached("nativeSetVersion(1.2.3)"));
		assertTrue(JCNativeJava.isNoNetLimit() && JCNativeJava.isShowGMW() && JCNativeJava.isVersionTest()
				&& JCNativeJava.isNoServerLimit());
	}

	@Test
	public void gameDirPrefersANumberedDirHoldingItsVersion() throws Exception {
		String base = Game.sd() + Game.PACKAGE;
		Game.write(base + "/stale.txt", "");
		new File(base + "1").mkdirs();
		Game.write(base + "3/version.txt", "2.0.0");
		Game.write(base + "4/version.txt", "3.0.0");
		Game.start();
		assertEquals(base + "3/", JCNativeJava.getGameDir());
		assertFalse(new File(base).exists());
		assertTrue(Game.reached("nativeSetVersion(2.0.0)"));
	}

	@Test
	public void checksTheNetwork() throws Exception {
		wlhd activity = Game.start();
		setOffline(false);
		// The two ids are the ok and quit Lua functions; when online, ok must be called and then
		// released.
		JCGameLauncher.checkNetwork(5, 6);
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(5,ok)"));
		assertTrue(Game.reached("releaseLuaFunction(5)"));

		setOffline(true);
		JCGameLauncher.checkNetwork(7, 8);
		Game.idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.example.rlsz.R.string.net_detect_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(com.example.rlsz.R.string.net_detect_failed), shadowOf(dialog).getMessage().toString());
		// The negative button is quit: it calls 8 with "quit", and 7 is never called.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(8,quit)"));
		assertFalse(Game.reached("callLuaFunctionWithString(7,ok)"));
	}

	@Test
	public void networkDialogButtons() throws Exception {
		wlhd activity = Game.start();
		setOffline(true);
		JCGameLauncher.checkNetwork(7, 8);
		Game.idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.example.rlsz.R.string.net_detect_setting), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The positive button must start the system Settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Retry while still offline asks again; once online it closes
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Game.idle();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Retry must show a new dialog object, not the same one again.
		assertFalse(again == dialog);
		setOffline(false);
		again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Game.idle();
		assertFalse(again.isShowing());
		assertTrue(Game.reached("callLuaFunctionWithString(7,ok)") && Game.reached("releaseLuaFunction(7)"));
		assertFalse(Game.reached("callLuaFunctionWithString(8,quit)"));

		// the re-check on resume, e.g. back from Settings
		setOffline(true);
		// A second launch goes through onResume, whose network check must show the dialog while
		// offline.
		Game.launch();
		Game.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backAndMenuKeys() throws Exception {
		wlhd activity = Game.start();
		// Ids 9 and 10 are registered per key, and the key's name string is what Lua receives.
		JCGameLauncher.setKeyEventLuaFunc(JCGameLauncher.KEY_BACK, 9);
		JCGameLauncher.setKeyEventLuaFunc(JCGameLauncher.KEY_MENU, 10);
		// onKeyDown must return true for back, so the activity's own back handling is skipped.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(9,KEY_BACK)"));
		assertTrue(Game.reached("callLuaFunctionWithString(10,KEY_MENU)"));
	}

	@Test
	public void exitReleaseAndRestart() throws Exception {
		Game.start();
		JCGameLauncher.setExitGameLuaFunc(11);
		// exitGame must hand over to the registered Lua function with "ExitGame".
		JCNativeJava.exitGame();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(11,ExitGame)"));

		File record = Game.write(JCNativeJava.getRecordDir() + "LocalRecord1.amr", "amr");
		// The update state is set to 1 before release; afterwards getDownloadState must read 3,
		// and the recorded voice file must be gone.
		com.fenromex.sy4399.net.JCOnlineUpdate.getInstance().setState(1);
		JCNativeJava.releaseGame();
		Game.idle();
		assertFalse(record.exists());
		assertEquals(3, JCNativeJava.getDownloadState());

		// restartGame must schedule an alarm whose intent targets wlhd and then kill the process,
		// both checked through shadows.
		JCNativeJava.restartGame();
		Game.idle();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(wlhd.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator is set before start so that getMobileInfo(6) can map it to a carrier
		// name.
		shadowOf(tm).setSimOperator("46000");
		setOffline(false);
		wlhd activity = Game.start();
		// getMobileInfo takes an index: 1 and 4 give "android", 2 the release, 3 the model, 5
		// width*height, 6 the carrier, 7 the network type, 8 empty, and 0 an IPv4 address.
		assertEquals("android", JCNativeJava.getMobileInfo(1));
		assertEquals(Build.VERSION.RELEASE, JCNativeJava.getMobileInfo(2));
		assertEquals(Build.MODEL, JCNativeJava.getMobileInfo(3));
		assertEquals("android", JCNativeJava.getMobileInfo(4));
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth() + "*" + display.getHeight(), JCNativeJava.getMobileInfo(5));
		assertEquals("China Mobile", JCNativeJava.getMobileInfo(6));
		assertEquals("WIFI", JCNativeJava.getMobileInfo(7));
		assertEquals("", JCNativeJava.getMobileInfo(8));
		assertTrue(JCNativeJava.getMobileInfo(0).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertEquals(4399, JCNativeJava.getSDKValue());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), JCNativeJava.getSysCalendarElement(Calendar.YEAR));
		assertTrue(JCNativeJava.getSysDateAndTime().matches("\\d{14}"));
		assertEquals(Game.sd(), JCNativeJava.getSDPath());
		assertTrue(JCNativeJava.getRomPath().endsWith("/app_" + Game.PACKAGE + "/"));
		// This is the same 4000 as in the init test, from the registered storage stats.
		assertEquals(4000, JCStorageUtil.getSDCardMemSize());
		android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-55);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The level is the raw RSSI value: -55 in gives -55 out.
		assertEquals(-55, JCGameLauncher.getWifiLevel());
		// on mobile data Wi-Fi has no address: the interface's IPv4 address
		assertFalse(JCNativeJava.getMobileInfo(0).equals("0.0.0.0"));
		// Once Wi-Fi has an address, getIpAddress must return it as a dotted string.
		shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("192.168.1.7"));
		assertEquals("192.168.1.7", JCGameLauncher.getIpAddress());
	}

	@Test
	public void simOperatorNames() throws Exception {
		Game.start();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Each row pairs an operator code with the expected name; an unknown code comes back
		// unchanged, and an empty one gives N/A.
		String[][] cases = {{"46002", "China Mobile"}, {"46007", "China Mobile"}, {"46001", "China Unicom"},
				{"46003", "China TeleCom"}, {"31026", "31026"}, {"", "N/A"}};
		for (String[] c : cases) {
			shadowOf(tm).setSimOperator(c[0]);
			assertEquals(c[1], JCGameLauncher.getNetOperator());
		}
	}

	@Test
	public void battery() throws Exception {
		Game.start();
		JCGameLauncher.setBatteryLuaFunc(12);
		// Level 30 of scale 60 is 30 * 100 / 60 = 50 percent, which must be pushed to Lua function
		// 12 and returned by getBattery.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60);
		app().sendStickyBroadcast(battery);
		Game.idle();
		assertEquals(50, JCGameLauncher.getBattery());
		assertTrue(Game.reached("callLuaFunctionWithString(12,50)"));
	}

	@Test
	public void accelerometer() throws Exception {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before start so that getDefaultSensor finds it when
		// listening begins.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Game.start();
		JCNativeJava.setSensorListener(13);
		// The rate is 20 ms, which registeSensor passes on as 20000 microseconds.
		JCNativeJava.setSensorRate(20);
		JCNativeJava.startSensorlistening();
		assertEquals(1, shadowOf(sm).getListeners().size());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1f, 2f, 3f}).build());
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(13,1.0,2.0,3.0)"));
		JCNativeJava.stopSensorListening();
		// Stopping must remove the one listener that starting added.
		assertEquals(0, shadowOf(sm).getListeners().size());
	}

	@Test
	public void luaCallbacksAndDialogs() throws Exception {
		Game.start();
		// The two-argument form calls the function and then releases it; passing false keeps the
		// function for later calls.
		JCNativeJava.luaCallBack(14, "a");
		JCNativeJava.luaCallBack(15, "b", false);
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(14,a)") && Game.reached("releaseLuaFunction(14)"));
		assertTrue(Game.reached("callLuaFunctionWithString(15,b)"));
		assertFalse(Game.reached("releaseLuaFunction(15)"));

		JCNativeJava.showDialogAlert("title", "message", 16);
		Game.idle();
		AlertDialog ok = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("message", shadowOf(ok).getMessage().toString());
		// The one-button form calls 16 with "ok" from its positive button.
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(16,ok)"));

		JCNativeJava.showDialogAlert("title", "message", 17, 18);
		Game.idle();
		AlertDialog okCancel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		okCancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(18,cancel)"));
		assertFalse(Game.reached("callLuaFunctionWithString(17,ok)"));
	}

	@Test
	public void clipboard() throws Exception {
		Game.start();
		// The copy is posted, so the looper is drained before the clipboard is read.
		JCNativeJava.setClipData("hello");
		Game.idle();
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void screenshot() throws Exception {
		Game.start();
		String path = JCNativeJava.getGameDir() + "shot.png";
		// A 40x30 PNG must be written at the given path whatever the window size, and the path
		// must be passed to Lua function 19.
		JCNativeJava.getScreenShot(40, 30, path, 19);
		Game.idle();
		BufferedImage image = ImageIO.read(new File(path));
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		assertTrue(Game.reached("callLuaFunctionWithString(19," + path + ")"));
	}

	@Test
	public void files() throws Exception {
		Game.start();
		String dir = JCNativeJava.getAssetsDir();
		File a = Game.write(dir + "res_a.png", "a");
		File b = Game.write(dir + "res_b.png", "b");
		File c = Game.write(dir + "other.png", "c");
		// isFileExit and delete_file each take one path, while deleteSelectFile removes every file
		// under the dir whose path contains the key, here res_a and res_b.
		assertTrue(JCNativeJava.isFileExit(a.getPath()));
		JCNativeJava.delete_file(c.getPath());
		assertFalse(JCNativeJava.isFileExit(c.getPath()));
		JCNativeJava.deleteSelectFile(dir, "res_");
		Game.idle();
		assertFalse(a.exists() || b.exists());
		// the key is matched on the whole path: one in the dir's own path takes every child
		File d = Game.write(dir + "d.png", "d");
		JCNativeJava.deleteSelectFile(dir, "assets");
		Game.idle();
		assertFalse(d.exists());
	}

	@Test
	public void hotUpdatedNativeLibrary() throws Exception {
		wlhd activity = Game.start();
		JCLibsUtil libs = JCLibsUtil.getInstance();
		String soDir = JCNativeJava.getAssetsDir();
		// the APK's version 1.0.0 is newer than libVer.txt: no library from the game dir
		Game.write(soDir + "libVer.txt", "0.9.0");
		Game.write(soDir + "lib_0_9_0.so", "old");
		assertTrue(libs.init(activity));
		assertEquals("", libs.getSoPath());
		// An empty libVer.txt also yields no library.
		Game.write(soDir + "libVer.txt", "");
		assertTrue(libs.init(activity));
		assertEquals("", libs.getSoPath());

		// 1.2.3 is newer than the APK's 1.0.0, so its library is copied into a lib dir and that
		// path is returned; the copy's text shows it is the right file.
		Game.write(soDir + "libVer.txt", "1.2.3");
		Game.write(soDir + "lib_1_2_3.so", "so 1.2.3");
		assertTrue(libs.init(activity));
		assertTrue(libs.getSoPath().endsWith("/lib/lib_1_2_3.so"));
		assertEquals("so 1.2.3", firstLine(new File(libs.getSoPath())));

		// new_libVer.txt names a library that takes over: 1.2.10 beats 1.2.3 because the parts are
		// compared as numbers, not as text.
		Game.write(soDir + "new_libVer.txt", "1.2.10");
		Game.write(soDir + "lib_1_2_10.so", "so 1.2.10");
		assertTrue(libs.init(activity));
		assertTrue(libs.getSoPath().endsWith("/lib/lib_1_2_10.so"));

		// A version whose library file is missing makes init return false and leaves no library
		// path.
		Game.write(soDir + "new_libVer.txt", "1.3.0");
		assertFalse(libs.init(activity));
		assertEquals("", libs.getSoPath());
		// a copy that fails leaves nothing that a later start takes for the library
		new File(soDir + "lib_1_3_0.so").mkdir();
		assertFalse(libs.init(activity));
		assertFalse(libs.init(activity));
		assertEquals("", libs.getSoPath());
	}

	@Test
	public void versionCompare() throws Exception {
		JCLibsUtil libs = JCLibsUtil.getInstance();
		// Parts are compared as numbers from the left: 10 beats 9 in the third part, and 2 loses
		// to 10 in the second.
		JCLibsUtil.JCVersion v = libs.new JCVersion("1.2.10");
		assertEquals(JCLibsUtil.JCVersion.BIGGER, v.compare(libs.new JCVersion("1.2.9")));
		assertEquals(JCLibsUtil.JCVersion.SMALLER, v.compare(libs.new JCVersion("1.10.0")));
		// The three-int constructor must equal the parsed string form.
		assertEquals(JCLibsUtil.JCVersion.EQUAL, v.compare(libs.new JCVersion(1, 2, 10)));
	}

	@Test
	public void openUrlAndInstallApk() throws Exception {
		wlhd activity = Game.start();
		// The path becomes a file: URI with the package-archive MIME type on an ACTION_VIEW
		// intent.
		JCNativeJava.installApk("/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file:///sdcard/update.apk", intent.getData().toString());
	}

	@Test
	public void weixinKeyAndLuaLog() throws Exception {
		Game.start();
		// weixin_setkey must store the id in Config, and log must write the Lua text under its log
		// tag.
		JCNativeJava.weixin_setkey("wx123");
		assertEquals("wx123", Config.getWeiXinAppId());
		JCNativeJava.log("from lua");
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("cocos2d-x debug-info").stream()
				.anyMatch(l -> l.msg.equals("from lua")));
	}
}
