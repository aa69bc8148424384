/*
 * Tests the older cache proxy that GlobalVariables.startProxyServer runs on a local port,
 * addressed as an HTTP proxy in front of GameServerStub. setUp mounts external storage, seeds one
 * file inside the cache folder and secret.js beside it in the app folder; tearDown stops the proxy
 * and GameServerStub. Cached paths are answered from disk, and missing cacheable ones are fetched
 * and stored. clearCurrentPageCache reports how many files it deleted.
 */
package com.dornetia.mojodroid.proxy;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.util.GlobalVariables;
import com.dornetia.stubs.GameServerStub;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
	GameServerStub stub;
	File appDir;
	File cache;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConfigurationManager.getInstance().init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
		cache = new File(appDir, ConfigurationManager.getInstance().getCacheFolderName());
		new File(cache, "images").mkdirs();
		Files.writeString(new File(cache, "images/cached.png").toPath(), "CACHED PNG");
		Files.writeString(new File(appDir, "secret.js").toPath(), "SECRET");
		stub = new GameServerStub(new File("stubs/gameserver-www"));
		stub.start();
		GlobalVariables.startProxyServer(context, 400);
	}

	@After
	public void tearDown() {
		GlobalVariables.stopProxyServer();
		stub.stop();
	}

	// The old proxy is addressed as an HTTP proxy: absolute request target, Host line second
	static String get(String path) throws Exception {
		try (Socket s = new Socket("localhost", GlobalVariables.getProxyServerPort())) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(("GET http://game-server.example" + path
					+ " HTTP/1.1\r\nHost: game-server.example\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	// Whether this process still holds the file open
	static boolean isOpen(File f) throws Exception {
		// Each entry in /proc/self/fd is a link to a file the process has open; canonical paths
		// resolve the links for comparison, which works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(f.getCanonicalPath()))
				return true;
		return false;
	}

	@Test
	public void servesCachesRelaysAndClearsCurrentPage() throws Exception {
		String resp = get("/images/cached.png");
		// The body right after the blank line with nothing following it, and no request reaching
		// GameServerStub, show the answer came from the cache.
		assertTrue(resp, resp.startsWith("HTTP/1.1 200") && resp.endsWith("\r\n\r\nCACHED PNG"));
		assertNull(stub.lastRequest("/images/cached.png"));
		assertFalse(isOpen(new File(cache, "images/cached.png")));

		// A miss is fetched from the backend, written to the cache folder and its file closed
		// afterwards.
		resp = get("/min/homeJs.js");
		assertTrue(resp, resp.endsWith("var home={ready:true};\n"));
		assertFalse(isOpen(new File(cache, "min/homeJs.js")));
		assertEquals("var home={ready:true};\n", Files.readString(new File(cache, "min/homeJs.js").toPath()));

		resp = get("/mobile/page/version");
		assertTrue(resp, resp.endsWith("ki=stubkey,home=1,homeCss=1,homeJs=1"));
		assertNotNull(stub.lastRequest("/mobile/page/version"));

		// 2 counts the seeded image and the newly stored homeJs.js; the version answer was not
		// stored.
		assertEquals(2, ProxyServer.clearCurrentPageCache());
		assertFalse(new File(cache, "images/cached.png").exists());
		assertFalse(new File(cache, "min/homeJs.js").exists());
	}

	@Test
	public void refusesPathLeavingCacheFolder() throws Exception {
		// The .. would leave the cache folder: the proxy answers 404, the file is untouched and
		// nothing is cached, so the clear count is 0.
		String resp = get("/../secret.js");
		assertFalse(resp, resp.contains("SECRET"));
		assertTrue(resp, resp.startsWith("HTTP/1.1 404"));
		assertEquals("SECRET", Files.readString(new File(appDir, "secret.js").toPath()));
		assertEquals(0, ProxyServer.clearCurrentPageCache());
	}

	@Test
	public void keepsNoCacheFileOfABodyCutByTheTimeout() throws Exception {
		// Frees port 80 so this socket can answer in its place.
		stub.stop();
		try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("game-server.example"))) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					// Content-Length says 10 bytes, but only the 4 of half arrive before the
					// sleep.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nhalf".getBytes());
					Thread.sleep(1000); // the rest comes after the proxy's timeout
				} catch (Exception e) {
				}
			}).start();
			assertTrue(get("/min/slow.js").endsWith("half"));
		}
		// The client still gets the partial body, but no cache file is left for it.
		assertFalse(new File(cache, "min/slow.js").exists());
	}
}
