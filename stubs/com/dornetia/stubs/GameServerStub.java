/*
 * Stand-in for the game's server (not rebuilt here). It listens on the host and port that
 * config.properties names (backend_url's host, game_server_port) and
 * - answers the server calls that config.properties names (client version check, page versions,
 *   notify online, push id, recharge sync, menu URL fetch, ...) with the text it is started with:
 *   answers.properties in its folder (key = a setting name such as page_version_check_relurl, or a
 *   path starting with "/"; value = the body), or setAnswer/setRedirect;
 * - serves pages, scripts, styles and images from its folder: /a/b is the file a/b, a/b.html or
 *   a/b/index.html; a minified group /mojo/min/serve/g/<group>/lm/<version> (as PreloadManager asks
 *   for it) is min/<group>.css for groups ending in Css and min/<group>.js for groups ending in Js;
 *   anything else is 404, as is a path that leaves the folder;
 * - records every request (method, path, query, headers, body) for tests.
 * Start: main(folder) (default stubs/gameserver-www), or new GameServerStub(folder).start()/stop().
 */
package com.dornetia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServerStub {

	/** One request as the stand-in received it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		/** First value of each header, looked up without regard to case. */
		public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final byte[] body;

		Request(String method, String path, String query, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String header(String name) {
			return headers.get(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query);
		}
	}

	private static final String CONFIG = "/com/dornetia/mojodroid/config/config.properties";

	private final File www;
	private final Properties config = new Properties();
	// path -> {status, Location or null, body}
	private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private HttpServer server;
	private ExecutorService executor;

	public GameServerStub(File www) throws IOException {
		this.www = www.getCanonicalFile();
		InputStream in = GameServerStub.class.getResourceAsStream(CONFIG);
		if (in == null)
			throw new IOException(CONFIG + " is not on the class path");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		File file = new File(this.www, "answers.properties");
		if (file.exists()) {
			Properties initial = new Properties();
			FileInputStream fin = new FileInputStream(file);
			try {
				initial.load(fin);
			} finally {
				fin.close();
			}
			for (String key : initial.stringPropertyNames())
				setAnswer(key, initial.getProperty(key));
		}
	}

	/** The path a setting of config.properties names, or the argument itself when it is a path. */
	public String path(String keyOrPath) {
		if (keyOrPath.startsWith("/"))
			return keyOrPath;
		String path = config.getProperty(keyOrPath);
		if (path == null || !path.startsWith("/"))
			throw new IllegalArgumentException("no path setting " + keyOrPath);
		return path;
	}

	/** Answers requests for the path (or the path a setting names) with 200 and the body. */
	public void setAnswer(String keyOrPath, String body) {
		answers.put(path(keyOrPath), new Object[] { 200, null, body });
	}

	/** Answers requests for the path (or the path a setting names) with a 302 to location. */
	public void setRedirect(String keyOrPath, String location) {
		answers.put(path(keyOrPath), new Object[] { 302, location, "" });
	}

	public List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The last request received for the path (or the path a setting names), or null. */
	public Request lastRequest(String keyOrPath) {
		String path = path(keyOrPath);
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.equals(path))
				return requests.get(i);
		}
		return null;
	}

	public void clearRequests() {
		requests.clear();
	}

	public String host() {
		return URI.create(config.getProperty("backend_url")).getHost();
	}

	public int port() {
		return Integer.parseInt(config.getProperty("game_server_port").trim());
	}

	public synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host()), port()), 16);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath() == null ? "/" : uri.getPath();
		Request request = new Request(exchange.getRequestMethod(), path, uri.getRawQuery(),
				readAll(exchange.getRequestBody()));
		Iterator<Map.Entry<String, List<String>>> it = exchange.getRequestHeaders().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> e = it.next();
			if (!e.getValue().isEmpty())
				request.headers.put(e.getKey(), e.getValue().get(0));
		}
		requests.add(request);

		Object[] answer = answers.get(path);
		if (answer != null) {
			if (answer[1] != null)
				exchange.getResponseHeaders().set("Location", (String) answer[1]);
			send(exchange, ((Integer) answer[0]).intValue(), "text/plain; charset=utf-8",
					((String) answer[2]).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = find(path);
		if (file == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			send(exchange, 200, contentType(file.getName()), readAll(in));
		} finally {
			in.close();
		}
	}

	private File find(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length == 8 && path.startsWith("/mojo/min/serve/g/") && "lm".equals(parts[6])) {
			String group = parts[5];
			path = "/min/" + group + (group.endsWith("Css") ? ".css" : group.endsWith("Js") ? ".js" : "");
		}
		String[] candidates = { path, path + ".html", path + "/index.html" };
		for (int i = 0; i < candidates.length; i++) {
			File f = new File(www, candidates[i]).getCanonicalFile();
			if (!f.getPath().startsWith(www.getPath() + File.separator))
				return null; // leaves the folder
			if (f.isFile() && !f.getName().equals("answers.properties"))
				return f;
		}
		return null;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("html"))
			return "text/html; charset=utf-8";
		if (ext.equals("js"))
			return "application/x-javascript";
		if (ext.equals("css"))
			return "text/css";
		if (ext.equals("png") || ext.equals("gif"))
			return "image/" + ext;
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean noBody = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
		if (!noBody) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		GameServerStub stub = new GameServerStub(new File(args.length > 0 ? args[0] : "stubs/gameserver-www"));
		stub.start();
		System.out.println("Game server stand-in on http://" + stub.host() + ":" + stub.port() + "/ serving "
				+ stub.www);
	}
}
