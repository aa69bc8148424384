/*
 * Stands in for HttpClient's SchemeRegistryFactory.createDefault under Robolectric: http maps to
 * port 80 with plain sockets, and https maps to port 443 with this class as its socket factory.
 * The https side takes sockets from the JVM's default SSLSocketFactory and turns on HTTPS
 * host-name checking. It connects with the connection and read timeouts from the request params
 * and completes the TLS handshake before handing the socket to HttpClient. createLayeredSocket
 * wraps a socket that is already open, for example one opened through a proxy.
 */
package com.dornetia.mojodroid.receiver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** HttpClient 4.5 can't use android-all's SSLSocketFactory, which the sandbox loads. */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory implements SchemeLayeredSocketFactory {
	@Implementation
	protected static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new ShadowSchemeRegistryFactory()));
		return registry;
	}

	public Socket createSocket(HttpParams p) throws IOException {
		SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
		SSLParameters ssl = socket.getSSLParameters();
		// The "HTTPS" endpoint identification makes the handshake check the server certificate
		// against the host name, which a bare SSLSocket does not do.
		ssl.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(ssl);
		return socket;
	}

	public Socket connectSocket(Socket s, InetSocketAddress remote, InetSocketAddress local, HttpParams p) throws IOException {
		// HttpClient may pass a socket it got from createSocket earlier; null means one is created
		// here.
		s = s != null ? s : createSocket(p);
		if (local != null) {
			s.bind(local);
		}
		// Per java.net.Socket, a timeout of 0 from the params means waiting without limit.
		s.connect(remote, HttpConnectionParams.getConnectionTimeout(p));
		s.setSoTimeout(HttpConnectionParams.getSoTimeout(p));
		((SSLSocket) s).startHandshake();
		return s;
	}

	/**
	 * Every socket this factory makes or wraps is TLS, so it always answers true.
	 */
	public boolean isSecure(Socket s) {
		return true;
	}

	public Socket createLayeredSocket(Socket s, String host, int port, HttpParams p) throws IOException {
		// Passing autoClose true means that closing the TLS socket also closes the socket it
		// wraps.
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
	}
}
