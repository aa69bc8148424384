/*
 * Accepts client connections on the server's socket in a loop and runs each one as a SocketHandler
 * in the server's thread pool.
 */
package com.dornetia.mojodroid.proxy;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class ProxyServerHandler implements Runnable {

	final ProxyServer server;

	ProxyServerHandler(ProxyServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket socket = server.mServer.accept();

				// Handle each client connection in the thread pool
				server.mSocketPool.execute(new SocketHandler(server, socket));
			}
		} catch (SocketException e) {
			// Reached when stop closes the server socket.
			Log.d(server.tag, "ServerSocket closed!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
