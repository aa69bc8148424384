package com.dornetia.mojodroid.proxy;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornetia.mojodroid.config.ConfigurationManager;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherHelper;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.stubs.GameServerStub;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleProxyTest {
	static final File WWW = new File("stubs/gameserver-www");
	GameServerStub stub;
	SimpleProxy proxy;
	Launcher launcher;

	record Resp(int code, String type, String location, String body) {}

	@Before
	public void setUp() throws Exception {
		if (Launcher.proxy != null) { // a proxy another test's Launcher left on the port
			Launcher.proxy.shutdown();
			Launcher.proxy = null;
		}
		launcher = Robolectric.buildActivity(Launcher.class).get();
		Launcher.instance = launcher;
		ConfigurationManager.getInstance().init();
		CommonFunction.ki = null;
		CommonFunction.remotePageVersions = null;
		stub = new GameServerStub(WWW);
		stub.start();
	}

	@After
	public void tearDown() {
		stub.stop();
		if (proxy != null)
			proxy.shutdown();
	}

	void startLauncherProxy() {
		proxy = LauncherHelper.createProxyServer(launcher);
		proxy.start();
	}

	static Resp fetch(int port, String method, String path, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		if (body != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		return new Resp(code, con.getContentType(), con.getHeaderField("Location"), text);
	}

	// Sends raw bytes, optionally half-closes, and returns everything the proxy answers before closing
	static String raw(String request, boolean halfClose) throws IOException {
		try (Socket s = new Socket("localhost", 8080)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			if (halfClose)
				s.shutdownOutput();
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	static String file(String path) throws IOException {
		return Files.readString(new File(WWW, path).toPath(), StandardCharsets.ISO_8859_1);
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test
	public void getForwardsCachesAndFollowsPageVersions() throws Exception {
		startLauncherProxy();
		File cache = new File(launcher.mExternalCachePath);
		assertTrue(cache.getPath().endsWith("Android/data/" + launcher.getPackageName() + "/mojocache"));

		Resp r = fetch(8080, "GET", "/images/logo.png", null);
		assertEquals(200, r.code());
		assertEquals(file("images/logo.png"), r.body());
		File logo = new File(cache, "images/logo.png");
		for (int i = 0; i < 100 && !logo.exists(); i++)
			Thread.sleep(20); // the proxy stores the file once the body is sent
		assertEquals(file("images/logo.png"), Files.readString(logo.toPath(), StandardCharsets.ISO_8859_1));
		assertEquals(Launcher.channel, stub.lastRequest("/images/logo.png").header("Channel"));

		// userJs and auth never come from the cache
		write(new File(cache, "mojo/mobile/home/userJs.js"), "stale");
		write(new File(cache, "auth/login.js"), "stale");
		stub.setAnswer("/mojo/mobile/home/userJs.js", "fresh user");
		stub.setAnswer("/auth/login.js", "fresh auth");
		assertEquals("fresh user", fetch(8080, "GET", "/mojo/mobile/home/userJs.js", null).body());
		assertEquals("fresh auth", fetch(8080, "GET", "/auth/login.js", null).body());

		// An outdated page module goes to the backend, then is marked updated
		CommonFunction.remotePageVersions = new HashMap();
		CommonFunction.remotePageVersions.put("homeCss", "2");
		launcher.getSharedPreferences("page_version", Context.MODE_PRIVATE).edit().putString("homeCss", "1").commit();
		write(new File(cache, "mojo/min/serve/g/homeCss/lm/2"), "stale css");
		assertEquals(file("min/homeCss.css"), fetch(8080, "GET", "/mojo/min/serve/g/homeCss/lm/2?v=0.1", null).body());
		SharedPreferences versions = launcher.getSharedPreferences("page_version", Context.MODE_PRIVATE);
		for (int i = 0; i < 100 && !versions.getString("homeCss", "").equals("2"); i++)
			Thread.sleep(20); // marked once the response is sent
		assertEquals("2", versions.getString("homeCss", ""));

		// With the stand-in stopped, cached files are served from the cache folder
		stub.stop();
		r = fetch(8080, "GET", "/images/logo.png", null);
		assertEquals("image/png", r.type());
		assertEquals(file("images/logo.png"), r.body());
		r = fetch(8080, "GET", "/mojo/min/serve/g/homeCss/lm/2?v=0.1", null);
		assertEquals(file("min/homeCss.css"), r.body());
		assertEquals("text/css", r.type());
	}

	@Test
	public void postHeadAndSignedAjaxReachBackend() throws Exception {
		startLauncherProxy();
		assertEquals("ok", fetch(8080, "POST", "/mobile/notify/online", "id=1&action=login").body());
		assertEquals("id=1&action=login", stub.lastRequest("notify_online_relurl").bodyText());

		// No Content-Length: the body runs to the end of the stream
		String resp = raw("POST /mobile/iap/sync HTTP/1.1\r\nHost: localhost:8080\r\n\r\nsku=9", true);
		assertTrue(resp, resp.startsWith("HTTP/1.1 200") && resp.contains("ok"));
		assertEquals("sku=9", stub.lastRequest("iap_rm_sync_relurl").bodyText());
		// A lower-case Content-Length is honoured while the client keeps the connection open
		resp = raw("POST /mobile/gcm/regist HTTP/1.1\r\nHost: localhost\r\ncontent-length: 6\r\n\r\nuser=5", false);
		assertTrue(resp, resp.contains("ok"));
		assertEquals("user=5", stub.lastRequest("gcm_relurl").bodyText());

		assertEquals(200, fetch(8080, "HEAD", "/images/logo.png", null).code());
		assertEquals("HEAD", stub.lastRequest("/images/logo.png").method);

		stub.setAnswer("/ajax/act", "done");
		fetch(8080, "GET", "/ajax/act", null);
		assertNull(stub.lastRequest("/ajax/act").header("signature"));
		CommonFunction.ki = "stubkey";
		assertEquals("done", fetch(8080, "GET", "/ajax/act", null).body());
		assertTrue(stub.lastRequest("/ajax/act").header("signature").contains("ajax"));
	}

	@Test
	public void redirectsToBackendAndCdnPrefix() throws Exception {
		proxy = new SimpleProxy(8081, "game-server.example", 80, "/cdn/", "http://game-server.example/static/",
				"game-server.example", Files.createTempDirectory("cache").toFile(), null, null, null);
		proxy.start();
		stub.setRedirect("/go", "http://game-server.example/mojo/mobile/home?from=go");
		assertEquals("http://localhost:8081/mojo/mobile/home?from=go", fetch(8081, "GET", "/go", null).location());
		stub.setRedirect("/away", "http://elsewhere.example/x");
		assertEquals("http://elsewhere.example/x", fetch(8081, "GET", "/away", null).location());

		stub.setAnswer("/static/lib.js", "cdn body");
		assertEquals("cdn body", fetch(8081, "GET", "/cdn/lib.js", null).body());
		assertEquals("game-server.example", stub.lastRequest("/static/lib.js").header("Host"));

		// An error answer keeps its body
		Resp r = fetch(8081, "GET", "/missing.html", null);
		assertEquals(404, r.code());
		assertEquals("not found", r.body());
	}

	@Test
	public void mainServesStandaloneWithItsCacheFolder() throws Exception {
		File dir = new File("/sdcard/Android/data/com.dornetia.mojodroid/cache");
		File cached = new File(dir, ",min,homeJs.js");
		SimpleProxy.main(new String[] { "game-server.example" });
		try {
			assertEquals(file("min/homeJs.js"), fetch(8080, "GET", "/min/homeJs.js", null).body());
			stub.stop();
			assertEquals(file("min/homeJs.js"), fetch(8080, "GET", "/min/homeJs.js", null).body());
			assertTrue(cached.exists());
		} finally {
			cached.delete();
			for (File d = dir; d.delete(); d = d.getParentFile())
				; // removes the folders main made, up to the first one still in use
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof SimpleProxy)
					((SimpleProxy) t).shutdown();
		}
	}

	@Test
	public void badRequestsAreDroppedWithoutHarm() throws Exception {
		startLauncherProxy();
		// head that never completes, unknown method, a head larger than the buffer, no request at all
		assertEquals("", raw("GET /bad.png HTTP/1.1\r\nHost: localhost\r\n", true));
		assertEquals("", raw("BREW /bad.png HTTP/1.1\r\nHost: localhost\r\n\r\n", true));
		String head = "GET /bad.png HTTP/1.1\r\nX-Long: ";
		assertEquals("", raw(head + "a".repeat(8 * 1024 - head.length()), false));
		assertEquals("", raw("\u0001\u0002\r\n\r\n", true));
		assertNull(stub.lastRequest("/bad.png"));
		assertEquals(200, fetch(8080, "GET", "/images/logo.png", null).code());
	}
}
