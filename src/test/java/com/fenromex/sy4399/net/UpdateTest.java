/*
 * Runs the unzip, version check, MD5 fetch and download code against a MockWebServer on 127.0.0.1.
 * Its dispatcher serves byte arrays from the files map, honours or ignores Range headers, and can
 * fail, throttle or chunk its replies through volatile flags the tests set. Every request is
 * logged as "METHOD range" in requests, so tests can assert exactly what the client asked for and
 * in what order. Download outcomes are read from the state, percent and size that JCNativeJava
 * exposes, from the downloaded file, and for block downloads from the .lck file.
 */
package com.fenromex.sy4399.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenromex.sy4399.Game;
import com.fenromex.sy4399.JCNativeCPP;
import com.fenromex.sy4399.JCNativeJava;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Unzip, version check, MD5 fetch, update download and block download, against a local server.
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final MockWebServer server = new MockWebServer();
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Synchronized because the dispatcher adds entries on server threads while the test thread
	 * reads and clears the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * These flags are volatile because the test thread sets them while server threads read them.
	 */
	private volatile int failures = 0; // the next requests answered 500
	private volatile String failRange = null; // a range answered 500
	/**
	 * When set, replies are throttled to 1024 bytes every 10 ms, about 100 KB per second.
	 */
	private volatile boolean slow = false;
	private volatile boolean noRanges = false; // whole files, answered 200
	/**
	 * Chunked replies use 1000-byte chunks.
	 */
	private volatile boolean chunked = false; // no Content-Length

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return serve(request);
			}
		});
		// Port 0 lets the system pick a free port, which url() reads back.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		Game.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	// serves files, with Range
	private MockResponse serve(RecordedRequest request) {
		// getHeader returns null when there is no Range header, so requests logs entries such as
		// "HEAD null".
		String range = request.getHeader("Range");
		requests.add(request.getMethod() + " " + range);
		// Removes the leading slash and any query, e.g. "/update.zip?x=1" becomes "update.zip".
		byte[] body = files.get(request.getPath().replaceAll("^/|\\?.*", ""));
		if (body == null) {
			return new MockResponse().setResponseCode(404);
		}
		// Missing files return 404 before this check, so they use up no failures; with failures =
		// 2 the first two requests for an existing file get 500, and afterwards the counter falls
		// below zero and stays false.
		if (failures-- > 0 || range != null && range.equals(failRange)) {
			return new MockResponse().setResponseCode(500);
		}
		// A HEAD request gets only the length, with no body.
		if (request.getMethod().equals("HEAD")) {
			return new MockResponse().setHeader("Content-Length", body.length);
		}
		int start = 0, end = body.length - 1;
		MockResponse response = new MockResponse();
		// With noRanges set, the Range header is ignored and the whole file comes back with status
		// 200.
		if (range != null && !noRanges) {
			// Parses "bytes=a-b" or "bytes=a-"; "bytes=40000-" splits to one element, so on a
			// 100000-byte file end stays 99999 and 60000 bytes are sent.
			String[] bounds = range.substring("bytes=".length()).split("-");
			start = Integer.parseInt(bounds[0]);
			end = bounds.length > 1 ? Integer.parseInt(bounds[1]) : end;
			// A start past the end, e.g. "bytes=120000-" on 100000 bytes, gets 416, which
			// resumesAndRestartsTheDownload relies on.
			if (start >= body.length) {
				return response.setStatus("HTTP/1.1 416 Requested Range Not Satisfiable");
			}
			response.setResponseCode(206);
		}
		// Sends the inclusive range, end - start + 1 bytes.
		Buffer buffer = new Buffer().write(body, start, end - start + 1);
		if (chunked) {
			response.setChunkedBody(buffer, 1000);
		} else {
			response.setBody(buffer);
		}
		// At about 100 KB per second a 200000-byte body takes roughly two seconds, leaving time to
		// cancel mid-transfer.
		return slow ? response.throttleBody(1024, 10, TimeUnit.MILLISECONDS) : response;
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getPort() + "/" + name;
	}

	/**
	 * i * 31 alone repeats every 256 bytes; adding i / 251 shifts the pattern so that a block
	 * written at the wrong offset fails the comparison.
	 */
	private static byte[] data(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 31 + i / 251);
		}
		return data;
	}

	/**
	 * Takes alternating entry names and texts, e.g. zip("a.txt", "A") makes one entry; an odd
	 * count runs past the array end.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static File save(String path, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
		return new File(path);
	}

	private static String text(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void unzipsTheUpdate() throws Exception {
		String dest = JCNativeJava.getAssetsDir() + "unzipped/";
		File zip = save(JCNativeJava.getAssetsDir() + "u.zip", zip("a.txt", "A", "dir/b.txt", "B"));
		JCNativeJava.unzipFile(zip.getPath(), dest);
		assertEquals("A", text(dest + "a.txt"));
		assertEquals("B", text(dest + "dir/b.txt"));
		// A successful unzip leaves UPDATE_UNZIP_END, and an archive that cannot be read leaves
		// UPDATE_UNZIP_ERROR.
		assertEquals(JCOnlineUpdate.UPDATE_UNZIP_END, JCNativeJava.getDownloadState());

		File bad = save(JCNativeJava.getAssetsDir() + "bad.zip", "not a zip".getBytes());
		JCNativeJava.unzipFile(bad.getPath(), dest);
		assertEquals(JCOnlineUpdate.UPDATE_UNZIP_ERROR, JCNativeJava.getDownloadState());
	}

	@Test
	public void unzipsSelectedEntries() throws Exception {
		String dest = JCNativeJava.getAssetsDir() + "res/";
		File zip = save(JCNativeJava.getAssetsDir() + "r.zip", zip("ui/a.png", "A", "map/b.png", "B", "ui/c.png", "C"));
		// Only entries under the "ui/" prefix are extracted, keeping their paths; results are
		// checked after Game.idle.
		JCNativeJava.unzipSelectedFile(zip.getPath(), dest, "ui/");
		Game.idle();
		assertEquals("A", text(dest + "ui/a.png"));
		assertEquals("C", text(dest + "ui/c.png"));
		assertFalse(new File(dest + "map/b.png").exists());
		// Reports the last entry extracted; the unzip state is 0 on success and -1 for a bad
		// archive.
		assertEquals("ui/c.png", JCNativeJava.getUnzipInfo());
		assertTrue(Game.reached("nativeUnzipEnd()"));
		assertEquals(0, JCNativeJava.getUnzipState());

		File bad = save(JCNativeJava.getAssetsDir() + "bad.zip", "not a zip".getBytes());
		JCNativeJava.unzipSelectedFile(bad.getPath(), dest, "ui/");
		Game.idle();
		assertEquals(-1, JCNativeJava.getUnzipState());
	}

	@Test
	public void checksTheVersion() throws Exception {
		files.put("NewVersion.zip", zip("NewVersion.txt", "1.0.1"));
		// Two 500 replies, then success, make three requests, so the version fetch must retry at
		// least twice.
		failures = 2;
		JCNativeJava.check_version(url("NewVersion.zip"), "NewVersion.zip");
		String gameDir = JCNativeJava.getGameDir();
		assertEquals(3, requests.size());
		assertEquals("1.0.1", text(gameDir + "NewVersion.txt"));
		// The zip is extracted into the game dir, and the callback receives the path of the
		// extracted file.
		assertTrue(Game.reached("nativeVersionDownloadEnd(" + gameDir + "NewVersion.txt)"));

		// checkUrl is true for a served file and false for one answered 404.
		assertTrue(JCNativeJava.checkUrl(url("NewVersion.zip")));
		assertFalse(JCNativeJava.checkUrl(url("missing.txt")));
	}

	@Test
	public void versionCheckFailuresReachNoEnd() throws Exception {
		files.put("NewVersion.zip", "not a zip".getBytes());
		JCNativeJava.check_version(url("NewVersion.zip"), "NewVersion.zip");
		// a version file that can't be opened
		JCNativeJava.check_version(url("NewVersion.zip"), "missing/NewVersion.zip");
		// Only one request is made: the second call, with a target it cannot open, never reaches
		// the server, and neither call reports an end.
		assertEquals(1, requests.size());
		assertFalse(JCNativeCPP.calls.stream().anyMatch(call -> call.startsWith("nativeVersionDownloadEnd")));
	}

	@Test
	public void fetchesTheMd5() throws Exception {
		files.put("update.md5", "0123abcd\nsecond line".getBytes());
		// The first line of the MD5 file goes to callback 21; a missing file gives "-1" to
		// callback 22.
		JCOnlineUpdate.getMd5(url("update.md5"), "update.md5", 21);
		JCOnlineUpdate.getMd5(url("missing.md5"), "missing.md5", 22);
		Game.idle();
		assertTrue(Game.reached("callLuaFunctionWithString(21,0123abcd)"));
		assertTrue(Game.reached("callLuaFunctionWithString(22,-1)"));
	}

	private void downloadUpdate(String name) throws Exception {
		JCNativeJava.getDownloadState(); // Lua polls from here on
		JCOnlineUpdate.startDownloadUpdateZip(url(name), name, 1);
		// The state becomes UPDATE_PROGRESS as soon as the start call returns; the wait then lasts
		// until the state changes.
		assertEquals(JCOnlineUpdate.UPDATE_PROGRESS, JCNativeJava.getDownloadState());
		Game.waitFor(() -> JCNativeJava.getDownloadState() != JCOnlineUpdate.UPDATE_PROGRESS);
	}

	@Test
	public void downloadsTheUpdate() throws Exception {
		byte[] update = data(100000);
		files.put("update.zip", update);
		downloadUpdate("update.zip");
		assertEquals(JCOnlineUpdate.UPDATE_SUCCESS, JCNativeJava.getDownloadState());
		// A completed download reports 100 percent, the full 100000 bytes, and a path in the
		// assets dir under the given name.
		assertEquals(100, JCNativeJava.getDownloadPercent());
		assertEquals(100000, JCNativeJava.getDownloadSize());
		assertEquals(JCNativeJava.getAssetsDir() + "update.zip", JCNativeJava.getUpdateDownloadPath());
		assertArrayEquals(update, Files.readAllBytes(new File(JCNativeJava.getUpdateDownloadPath()).toPath()));
	}

	@Test
	public void resumesAndRestartsTheDownload() throws Exception {
		byte[] update = data(100000);
		files.put("update.zip", update);
		// A 40000-byte partial file already on disk makes the client resume with a single
		// "bytes=40000-" request.
		save(JCNativeJava.getAssetsDir() + "update.zip", java.util.Arrays.copyOf(update, 40000));
		downloadUpdate("update.zip");
		assertEquals("[GET bytes=40000-]", requests.toString());
		assertArrayEquals(update, Files.readAllBytes(new File(JCNativeJava.getUpdateDownloadPath()).toPath()));

		// a file longer than the server's: 416, then again from 0
		requests.clear();
		save(JCNativeJava.getAssetsDir() + "update.zip", data(120000));
		downloadUpdate("update.zip");
		// A local file of 120000 bytes is longer than the server's 100000, so the first request
		// gets 416 and the second starts from 0; the final comparison shows the file was cut back
		// to 100000 bytes.
		assertEquals("[GET bytes=120000-, GET bytes=0-]", requests.toString());
		assertEquals(JCOnlineUpdate.UPDATE_SUCCESS, JCNativeJava.getDownloadState());
		assertArrayEquals(update, Files.readAllBytes(new File(JCNativeJava.getUpdateDownloadPath()).toPath()));
	}

	@Test
	public void downloadsWithoutRangesOrLength() throws Exception {
		byte[] update = data(100000);
		files.put("update.zip", update);
		save(JCNativeJava.getAssetsDir() + "update.zip", java.util.Arrays.copyOf(update, 40000));
		// The server sends the whole file with 200 despite the 40000 local bytes, and the result
		// still equals update, so such a reply replaces the file rather than extending it.
		noRanges = true;
		downloadUpdate("update.zip");
		assertArrayEquals(update, Files.readAllBytes(new File(JCNativeJava.getUpdateDownloadPath()).toPath()));

		// Without Content-Length, a fresh download must still finish with UPDATE_SUCCESS.
		chunked = true;
		new File(JCNativeJava.getUpdateDownloadPath()).delete();
		downloadUpdate("update.zip");
		assertEquals(JCOnlineUpdate.UPDATE_SUCCESS, JCNativeJava.getDownloadState());
		assertArrayEquals(update, Files.readAllBytes(new File(JCNativeJava.getUpdateDownloadPath()).toPath()));
	}

	@Test
	public void serverErrorsEndTheDownload() throws Exception {
		files.put("update.zip", data(1000));
		// Three 500 replies make exactly three requests, after which the download stops with
		// UPDATE_ERROR and error code 1.
		failures = 3;
		downloadUpdate("update.zip");
		assertEquals(3, requests.size());
		assertEquals(JCOnlineUpdate.UPDATE_ERROR, JCNativeJava.getDownloadState());
		assertEquals(1, JCNativeJava.getDownloadErrorCode());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		files.put("update.zip", data(200000));
		slow = true;
		JCOnlineUpdate.startDownloadUpdateZip(url("update.zip"), "update.zip", 1);
		File file = new File(JCNativeJava.getUpdateDownloadPath());
		// Cancelling only once bytes have arrived tests a download that is already under way.
		Game.waitFor(() -> file.length() > 0);
		JCNativeJava.cancel_update();
		Thread.sleep(300);
		// The length staying the same across two 300 ms pauses shows writing stopped, and being
		// under 200000 shows it stopped before the end.
		long length = file.length();
		Thread.sleep(300);
		assertEquals(length, file.length());
		assertTrue(length < 200000);
		assertEquals(JCOnlineUpdate.UPDATE_CANCEL, JCNativeJava.getDownloadState());
	}

	@Test
	public void downloadsInBlocks() throws Exception {
		// 5 * BLOCK_SIZE - 100 bytes make five blocks, the last one 100 bytes short.
		byte[] data = data(5 * JCDownloadManager.BLOCK_SIZE - 100);
		files.put("big.bin", data);
		String path = JCNativeJava.getAssetsDir() + "big.bin";
		new JCDownloadManager(url("big.bin"), path, 3).download();
		assertEquals(JCOnlineUpdate.UPDATE_SUCCESS, JCNativeJava.getDownloadState());
		assertEquals(100, JCNativeJava.getDownloadPercent());
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		assertFalse(new File(path + ".lck").exists());
		assertEquals(6, requests.size());
	}

	@Test
	public void blockDownloadResumesFromItsLockFile() throws Exception {
		int block = JCDownloadManager.BLOCK_SIZE;
		byte[] data = data(5 * block - 100);
		files.put("big.bin", data);
		String path = JCNativeJava.getAssetsDir() + "big.bin";
		// Fails the third block's range; with one thread, blocks 0 and 1 finish first, so the .lck
		// file holds one byte per block with 1 for each block done.
		failRange = "bytes=" + 2 * block + "-" + (3 * block - 1);
		new JCDownloadManager(url("big.bin"), path, 1).download();
		assertEquals(JCOnlineUpdate.UPDATE_ERROR, JCNativeJava.getDownloadState());
		assertArrayEquals(new byte[] {1, 1, 0, 0, 0}, Files.readAllBytes(new File(path + ".lck").toPath()));

		requests.clear();
		failRange = null;
		new JCDownloadManager(url("big.bin"), path, 1).download();
		// Resuming asks for the length again, then only blocks 2 to 4; the last range ends at 5 *
		// block - 101, the final byte of the file.
		assertEquals("[HEAD null, GET bytes=" + 2 * block + "-" + (3 * block - 1) + ", GET bytes=" + 3 * block + "-"
				+ (4 * block - 1) + ", GET bytes=" + 4 * block + "-" + (5 * block - 101) + "]", requests.toString());
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		assertFalse(new File(path + ".lck").exists());
	}
}
