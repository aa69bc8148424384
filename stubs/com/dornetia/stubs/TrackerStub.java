// Stand-in for the Airpush install tracker (https://api.airpush.com/track/) that AirpushReceiver
// posts the install referrer's guid to. Not a rebuild of that service: it accepts the POST over
// HTTPS on this machine and keeps each request's form fields. The host name reaches it through
// -Djdk.net.hosts.file; its key is the self-signed certificate in tracker-keystore.p12 beside
// this file (clients trust it through tracker-truststore.p12; both passwords "changeit").
package com.dornetia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TrackerStub {
	public static final String HOST = "api.airpush.com";
	private final HttpsServer server;
	private final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();

	/** Serves https://api.airpush.com:port/track/ with the key in the given PKCS12 key store. */
	public TrackerStub(String keyStoreFile, char[] password, int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStoreFile);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/track/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					posts.add(parseForm(readBody(exchange.getRequestBody())));
					status = 200;
				}
				byte[] answer = (status == 200 ? "OK" : "").getBytes("UTF-8");
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	/** Form fields of every POST received so far, oldest first. */
	public List<Map<String, String>> posts() {
		return posts;
	}

	public void stop() {
		server.stop(0);
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}
}
