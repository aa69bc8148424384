// Stand-in for autobahn-android's de.tavendo.autobahn.WebSocketConnection (not served by any
// registry), handing on to org.java-websocket:Java-WebSocket. Callbacks reach the handler on the
// main thread; a ping goes out as a WebSocket ping frame carrying the given bytes, its pong reaches
// onPoneMessage; close codes reach onClose as Java-WebSocket reports them, except a handshake
// answered with HTTP 406, which reaches onClose as code 8.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;

import java.net.URI;
import java.nio.ByteBuffer;

public class WebSocketConnection {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient mClient;

	public void connect(String wsUri, final WebSocketConnectionHandler wsHandler) throws Exception {
		if (isConnected()) {
			throw new IllegalStateException("already connected");
		}
		mClient = new WebSocketClient(new URI(wsUri)) {
			@Override
			public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
				post(new Runnable() {
					public void run() {
						wsHandler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				post(new Runnable() {
					public void run() {
						wsHandler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] data = toBytes(bytes);
				post(new Runnable() {
					public void run() {
						wsHandler.onBinaryMessage(data);
					}
				});
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata f) {
				final byte[] data = toBytes(f.getPayloadData());
				post(new Runnable() {
					public void run() {
						wsHandler.onPoneMessage(data);
					}
				});
			}

			@Override
			public void onClose(int code, final String reason, boolean remote) {
				final int c = reason != null && reason.matches(".*status code received: 406\\b.*")
						? WebSocketConnectionHandler.CLOSE_NOT_ACCEPTABLE : code;
				post(new Runnable() {
					public void run() {
						wsHandler.onClose(c, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		mClient.connect();
	}

	public boolean isConnected() {
		return mClient != null && mClient.isOpen();
	}

	public void disconnect() {
		if (mClient != null) {
			mClient.close();
		}
	}

	public void sendPingMessage(byte[] payload) {
		PingFrame ping = new PingFrame();
		ping.setPayload(ByteBuffer.wrap(payload));
		mClient.sendFrame(ping);
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}

	private static byte[] toBytes(ByteBuffer buf) {
		byte[] data = new byte[buf.remaining()];
		buf.duplicate().get(data);
		return data;
	}
}
