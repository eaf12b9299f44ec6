/*
 * Connects the engine activity to the game's helpers. onCreate loads the hot-updated library when
 * JCLibsUtil names one, then starts the engine, the native bridge, the battery receiver and the
 * log; onDestroy stops these in reverse. onResume re-checks the network, and the back and menu
 * keys go to Lua handlers. A static accelerometer listener forwards x,y,z to a Lua function on the
 * GL thread.
 */
package com.fenromex.sy4399;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

// the game activity, launched by Android
public class wlhd extends Cocos2dxActivity {
	private final JCGameLauncher.BatteryReceiver mBatteryReceiver = new JCGameLauncher.BatteryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a hot-updated native library is loaded before the engine starts
		JCLibsUtil libsUtil = JCLibsUtil.getInstance();
		libsUtil.init(this);
		String soPath = libsUtil.getSoPath();
		// An empty path means there is no hot-updated library, and nothing is loaded here.
		if (soPath.length() > 0) {
			System.load(soPath);
		}
		super.onCreate(savedInstanceState);
		JCNativeJava.init(this);
		JCGameLauncher.init();
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		JCLogUtil.getInstance(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JCGameLauncher.checkNetwork();
	}

	@Override
	protected void onDestroy() {
		JCLogUtil.getInstance(this).stop();
		unregisterReceiver(mBatteryReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JCGameLauncher.executeKeyEventLuaFunc(JCGameLauncher.KEY_BACK);
			// Returning true consumes the key, so the activity's default back handling does not
			// run.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			JCGameLauncher.executeKeyEventLuaFunc(JCGameLauncher.KEY_MENU);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events keep arriving while the listener is registered; this flag drops them without
			// calling Lua.
			if (!JCNativeJava.isNeedSensor()) {
				return;
			}
			// Example: values 1, 2 and 3 become "1.0,2.0,3.0".
			final String value = event.values[0] + "," + event.values[1] + "," + event.values[2];
			// Lua runs on the GL thread, so the call is posted there instead of being made on the
			// sensor thread.
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					JCNativeCPP.callLuaFunctionWithString(JCNativeJava.getSensorLuaFunc(), value);
				}
			});
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static SensorManager getSensorManager() {
		return (SensorManager) JCNativeJava.getGameActivity().getSystemService(SENSOR_SERVICE);
	}

	// the sensor rate is in ms
	public static void registeSensor() {
		SensorManager sensorManager = getSensorManager();
		// registerListener takes microseconds, so a rate of 20 ms is passed as 20000.
		sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				JCNativeJava.getSensorRate() * 1000);
	}

	public static void unRegisteSensor() {
		getSensorManager().unregisterListener(mSensorListener);
	}
}
