// Stand-in for the push server (push-server.example) whose URLs RedPushResourceInternal names; the
// real server is not rebuilt. An HTTP front (com.sun.net.httpserver) answers the time, the server
// list (a JSON array of "host:port" strings), the polling URL (the messages queued for a device, as
// a JSON array) and the device URL (keeps every body it receives); it answers the WebSocket path with
// HTTP 406 (not accepted: poll instead). The WebSocket endpoint itself is a Java-WebSocket server on
// its own port, named in the server list; a device in polling mode is given the HTTP front instead.
// Start: java com.dornetia.stubs.PushServerStub [host] [httpPort] [wsPort]; then each line
// "<uuid> <message>" typed on standard input is pushed to that device.
package com.dornetia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServerStub {
	public static final String WS_PATH = "/gaas-pns-connection/v1/websocket/";

	private final String host;
	private final int httpPort;
	private final int wsPort;
	private HttpServer http;
	private WebSocketServer ws;

	/** Milliseconds added to this machine's clock in the time answer. */
	public volatile long clockSkew = 0;
	/** When set, the server list names the HTTP front, which refuses WebSocket with 406. */
	public volatile boolean pollingMode = false;
	/** Bodies received on the device URL, in order. */
	public final List<String> devices = Collections.synchronizedList(new ArrayList<String>());
	public final AtomicInteger connections = new AtomicInteger();
	public final AtomicInteger pings = new AtomicInteger();

	private final Map<String, WebSocket> sockets = new HashMap<String, WebSocket>();
	private final Map<String, List<String>> queued = new HashMap<String, List<String>>();

	public PushServerStub(String host, int httpPort, int wsPort) {
		this.host = host;
		this.httpPort = httpPort;
		this.wsPort = wsPort;
	}

	public static void main(String[] args) throws Exception {
		PushServerStub server = new PushServerStub(args.length > 0 ? args[0] : "127.0.0.2",
				args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? Integer.parseInt(args[2]) : 8887);
		server.start();
		System.out.println("push server stand-in on " + server.host + ":" + server.httpPort + ", WebSocket :" + server.wsPort);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			int sp = line.indexOf(' ');
			if (sp > 0) {
				server.push(line.substring(0, sp), line.substring(sp + 1));
			}
		}
	}

	public void start() throws IOException, InterruptedException {
		final CountDownLatch started = new CountDownLatch(1);
		ws = new WebSocketServer(new InetSocketAddress(host, wsPort)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				String path = handshake.getResourceDescriptor();
				if (!path.startsWith(WS_PATH)) {
					conn.close(1008, "unknown path");
					return;
				}
				String uuid = path.substring(WS_PATH.length());
				conn.setAttachment(uuid);
				connections.incrementAndGet();
				List<String> waiting;
				synchronized (PushServerStub.this) {
					sockets.put(uuid, conn);
					waiting = queued.remove(uuid);
				}
				for (int i = 0; waiting != null && i < waiting.size(); i++) {
					conn.send(waiting.get(i));
				}
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				synchronized (PushServerStub.this) {
					if (sockets.get(conn.<String>getAttachment()) == conn) {
						sockets.remove(conn.<String>getAttachment());
					}
				}
			}

			@Override
			public void onWebsocketPing(WebSocket conn, Framedata f) {
				pings.incrementAndGet();
				super.onWebsocketPing(conn, f);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		if (!started.await(10, TimeUnit.SECONDS)) {
			throw new IOException("WebSocket port " + wsPort + " did not open");
		}
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		http.start();
	}

	public void stop() throws InterruptedException {
		if (http != null) {
			http.stop(0);
		}
		if (ws != null) {
			ws.stop(1000);
		}
	}

	/** Sends the message over the device's open WebSocket, or keeps it for its next poll or connection. */
	public synchronized void push(String uuid, String message) {
		WebSocket conn = sockets.get(uuid);
		if (conn != null && conn.isOpen()) {
			conn.send(message);
		} else {
			if (!queued.containsKey(uuid)) {
				queued.put(uuid, new ArrayList<String>());
			}
			queued.get(uuid).add(message);
		}
	}

	/** Closes the device's WebSocket from the server's side. */
	public synchronized void drop(String uuid) {
		WebSocket conn = sockets.remove(uuid);
		if (conn != null) {
			conn.close(1001, "going away");
		}
	}

	public synchronized boolean isConnected(String uuid) {
		WebSocket conn = sockets.get(uuid);
		return conn != null && conn.isOpen();
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = readAll(ex.getRequestBody());
		int code = 200;
		String out;
		if (path.equals("/gaas-pns-loadbalance/api/v1/time")) {
			out = String.valueOf(System.currentTimeMillis() + clockSkew);
		} else if (path.startsWith("/gaas-pns-loadbalance/api/v1/server/")) {
			out = toJson(Collections.singletonList(host + ":" + (pollingMode ? httpPort : wsPort)));
		} else if (path.startsWith("/gaas-pns-conection/api/v1/message/")) {
			String uuid = path.substring(path.lastIndexOf('/') + 1);
			List<String> messages;
			synchronized (this) {
				messages = queued.remove(uuid);
			}
			out = toJson(messages == null ? Collections.<String>emptyList() : messages);
		} else if (path.equals("/rpns/api/device") && "POST".equals(ex.getRequestMethod())) {
			devices.add(body);
			out = "ok";
		} else if (path.startsWith(WS_PATH)) {
			code = 406;
			out = "Not Acceptable";
		} else {
			code = 404;
			out = "Not Found";
		}
		byte[] bytes = out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	/** A JSON array of the given strings. */
	static String toJson(List<String> items) {
		StringBuilder sb = new StringBuilder("[");
		for (String item : items) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"');
			for (char c : item.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.append(']').toString();
	}
}
