// Stand-in for autobahn-android's de.tavendo.autobahn.WebSocketConnectionHandler (not served by any
// registry): the callbacks that WebSocketConnection delivers, each doing nothing unless overridden.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

	/** Code given to onClose when the server answers the opening handshake with HTTP 406. */
	public static final int CLOSE_NOT_ACCEPTABLE = 8;

	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}

	public void onPoneMessage(byte[] payload) {
	}
}
