/*
 * Stand-in for the game's native core (engine, game C++ and Lua in libcocos2dcpp.so), which the Java side
 * reaches through JNI. Each call is logged and kept, its name and arguments, in one list that a run reads
 * to see what reached the game.
 */
package com.fenromex.sy4399;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JCNativeCPP {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void reach(String call) {
		Log.i("JCNativeCPP", call);
		calls.add(call);
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		reach("callLuaFunctionWithString(" + luaFunctionId + "," + value + ")");
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		reach("releaseLuaFunction(" + luaFunctionId + ")");
	}

	public static void nativeSetVersion(String version) {
		reach("nativeSetVersion(" + version + ")");
	}

	public static void nativeSetSDCardPath(String path) {
		reach("nativeSetSDCardPath(" + path + ")");
	}

	public static void nativeSetSDCardFreeSize(int size) {
		reach("nativeSetSDCardFreeSize(" + size + ")");
	}

	public static void nativeSetAppDataPath(String path) {
		reach("nativeSetAppDataPath(" + path + ")");
	}

	public static void nativeSetAppDataFreeSize(int size) {
		reach("nativeSetAppDataFreeSize(" + size + ")");
	}

	public static void nativeSetAssetsPath(String path) {
		reach("nativeSetAssetsPath(" + path + ")");
	}

	public static void nativeInitGameEnd() {
		reach("nativeInitGameEnd()");
	}

	public static void nativeSetInitState(int state) {
		reach("nativeSetInitState(" + state + ")");
	}

	public static void nativeUnzipEnd() {
		reach("nativeUnzipEnd()");
	}

	public static void nativeRecordMIC(int db) {
		reach("nativeRecordMIC(" + db + ")");
	}

	public static void nativeVersionDownloadEnd(String path) {
		reach("nativeVersionDownloadEnd(" + path + ")");
	}
}
