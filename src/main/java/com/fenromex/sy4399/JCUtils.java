/*
 * Runs UI and system actions on the game activity that JCNativeJava holds. These are modal dialogs
 * whose buttons report back to Lua function ids through JCNativeJava.luaCallBack, a scaled
 * screenshot written to a file, a plain-text clipboard copy, and an install intent for an APK
 * path. Both showDialogAlert forms build on createDialog for the title, message and positive
 * button; the four-argument form adds a cancel button.
 */
package com.fenromex.sy4399;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.example.rlsz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCUtils {
	private static final String TAG = "cocos2d-x debug info";

	public static void reportError(String msg) {
		Log.e(TAG, msg);
	}

	public static void showDialogAlert(String title, String message, final int okFunc) {
		createDialog(title, message, okFunc).create().show();
	}

	public static void showDialogAlert(String title, String message, final int okFunc, final int cancelFunc) {
		AlertDialog.Builder builder = createDialog(title, message, okFunc);
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JCNativeJava.luaCallBack(cancelFunc, "cancel");
			}
		});
		builder.create().show();
	}

	private static AlertDialog.Builder createDialog(String title, String message, final int okFunc) {
		// Not cancelable, so back presses and outside touches do not dismiss it, and the player
		// leaves it through a button that calls its Lua id.
		return new AlertDialog.Builder(JCNativeJava.getGameActivity())
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					JCNativeJava.luaCallBack(okFunc, "ok");
				}
			});
	}

	// draws the game window into a w x h bitmap, saved as PNG or JPEG by the path's ending
	public static void screenShot(int w, int h, String filePath, int luaFuncId) {
		View view = JCNativeJava.getGameActivity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Maps the view's full size onto the bitmap; for example, a 400x300 window drawn into
		// 40x30 gets factors of 0.1 and 0.1. A view that has not been laid out has zero size, so
		// it is drawn unscaled rather than with infinite factors.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			canvas.scale((float) w / view.getWidth(), (float) h / view.getHeight());
		}
		view.draw(canvas);
		// The test ignores case, so ".PNG" also selects PNG; every other ending, including none,
		// gives JPEG at quality 90.
		Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			bitmap.compress(format, 90, out);
			out.close();
		} catch (IOException e) {
			reportError("screenShot failed: " + e.getMessage());
			return;
		} finally {
			bitmap.recycle();
		}
		JCNativeJava.luaCallBack(luaFuncId, filePath);
	}

	public static void setClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) JCNativeJava.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void openApkFile(String path) {
		Activity activity = JCNativeJava.getGameActivity();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
