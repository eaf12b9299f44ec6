/*
 * Extracts zip archives into a folder entry by entry through unzipEntry, using one read buffer per
 * call whose size adjustBuffSize picks from the device memory class. The three entry points differ
 * in what they report. upZipFile reports nothing. upZipFileWithCPPBack drives JCOnlineUpdate's
 * state and percent. upZipSelectedFileWithCppBack extracts only matching entries, names each one
 * to JCNativeJava, and then posts an end message to its handler.
 */
package com.fenromex.sy4399;

import android.app.ActivityManager;
import android.content.Context;

import com.fenromex.sy4399.net.JCOnlineUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class JCZipUtils {
	private static int BUFF_SIZE = 1024 * 1024;

	// a smaller unzip buffer on devices with a small memory class
	public static void adjustBuffSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// Example: a memory class of 48 MB falls in the middle band and gets a 512 KB buffer; the
		// size only affects unzip calls made after this one.
		if (memoryClass >= 64) {
			BUFF_SIZE = 1024 * 1024;
		} else if (memoryClass >= 32) {
			BUFF_SIZE = 512 * 1024;
		} else {
			BUFF_SIZE = 256 * 1024;
		}
	}

	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		byte[] buffer = new byte[BUFF_SIZE];
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				unzipEntry(zf, entries.nextElement(), folderPath, buffer);
			}
		} finally {
			zf.close();
		}
	}

	// the update package: unzip state and percent go to JCOnlineUpdate
	public static void upZipFileWithCPPBack(File zipFile, String folderPath) throws ZipException, IOException {
		JCOnlineUpdate update = JCOnlineUpdate.getInstance();
		update.setState(JCOnlineUpdate.UPDATE_UNZIP_BEGIN);
		update.setPercent(0);
		ZipFile zf = new ZipFile(zipFile);
		byte[] buffer = new byte[BUFF_SIZE];
		try {
			int total = zf.size();
			int done = 0;
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				unzipEntry(zf, entries.nextElement(), folderPath, buffer);
				done++;
				// The percent counts entries, not bytes: with 7 entries, after the third it is 300
				// / 7 = 42. The loop only runs when there are entries, so total is at least 1
				// here.
				update.setPercent(done * 100 / total);
			}
		} finally {
			zf.close();
		}
		update.setState(JCOnlineUpdate.UPDATE_UNZIP_END);
	}

	// only the entries whose name contains nameContains
	public static void upZipSelectedFileWithCppBack(File zipFile, String folderPath, String nameContains)
			throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		byte[] buffer = new byte[BUFF_SIZE];
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				// The match is a substring test on the full entry name, so the key "res/" also
				// matches "a/res/x.png".
				if (entry.getName().contains(nameContains)) {
					JCNativeJava.setUnzipInfo(entry.getName());
					unzipEntry(zf, entry, folderPath, buffer);
				}
			}
		} finally {
			zf.close();
		}
		// This is reached only after every matching entry was written; an exception skips the
		// message and propagates to the caller.
		JCNativeJava.jni_handler.sendEmptyMessage(JCNativeJava.JNI_CPP_UNZIPASSETS_END);
	}

	private static void unzipEntry(ZipFile zf, ZipEntry entry, String folderPath, byte[] buffer) throws IOException {
		File desFile = new File(folderPath, entry.getName());
		if (entry.isDirectory()) {
			desFile.mkdirs();
			return;
		}
		File parent = desFile.getParentFile();
		// A file entry can come before its directory entry, or have none at all, so the whole
		// parent chain is created here.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = zf.getInputStream(entry);
		OutputStream out = new FileOutputStream(desFile);
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}
}
