package com.uzmap.pkg.uzsocket.client;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket client on org.java-websocket. Each connect() opens a new connection, so a closed
 * client can connect again. The callbacks come on the connection's own thread.
 */
public abstract class SocketClient {
	private final URI uri;
	private int connectTimeout;
	private WebSocketClient client;

	public SocketClient(URI uri) {
		this.uri = uri;
	}

	/** Applies to later connect() calls; milliseconds, 0 waits as long as the system allows. */
	public void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	/** Starts connecting in the background; onOpen or onError tells the outcome. */
	public void connect() {
		client = new WebSocketClient(uri, new Draft_6455(), null, connectTimeout) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				SocketClient.this.onOpen(handshake);
			}

			@Override
			public void onMessage(String message) {
				SocketClient.this.onMessage(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				SocketClient.this.onClose(code, reason, remote);
			}

			@Override
			public void onError(Exception ex) {
				SocketClient.this.onError(ex);
			}
		};
		client.connect();
	}

	public boolean isOpen() {
		return client != null && client.isOpen();
	}

	/** Starts a normal close (code 1000); onClose follows. */
	public void close() {
		client.close();
	}

	public void send(String text) {
		client.send(text);
	}

	public abstract void onOpen(ServerHandshake handshake);

	public abstract void onClose(int code, String reason, boolean remote);

	public abstract void onError(Exception ex);

	public abstract void onMessage(String message);
}
