package com.uzmap.pkg.uzsocket.handshake;

import org.java_websocket.handshake.ServerHandshake;

/** The server's opening handshake, as SocketClient.onOpen receives it. */
public class Handshake {
	public final ServerHandshake server;

	public Handshake(ServerHandshake server) {
		this.server = server;
	}
}
