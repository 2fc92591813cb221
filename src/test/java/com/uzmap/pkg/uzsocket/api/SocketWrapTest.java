/*
 * Opens a SocketWrap to a local java_websocket server that echoes text, then checks the open,
 * message, close and error callbacks and whether write succeeds. Callbacks are queued as strings
 * of the form "kind tag [message]". The tests poll that queue with a timeout because the callbacks
 * arrive asynchronously.
 */
package com.uzmap.pkg.uzsocket.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketWrapTest {
	private WebSocketServer server;
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final WrapListener listener = new WrapListener() {
		public void onOpen(String tag) {
			events.add("open " + tag);
		}

		public void onClose(String tag) {
			events.add("close " + tag);
		}

		public void onMessage(String tag, String message) {
			events.add("message " + tag + " " + message);
		}

		public void onError(String tag) {
			events.add("error " + tag);
		}
	};

	/** Echoes each message; "fail" makes it close with 1011 (internal error). */
	@Before
	public void startServer() throws Exception {
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onMessage(WebSocket conn, String message) {
				if (message.equals("fail")) {
					conn.close(1011, "server failed");
				} else {
					conn.send("echo " + message);
				}
			}

			public void onError(WebSocket conn, Exception ex) {
			}

			public void onStart() {
			}
		};
		server.setReuseAddr(true);
		server.start();
		// start() returns before the port is bound, so this waits up to 100 × 50 ms = 5 s for a
		// port other than 0.
		for (int i = 0; i < 100 && server.getPort() == 0; i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void stopServer() throws Exception {
		// Waits up to 1000 ms for open connections to close.
		server.stop(1000);
	}

	private SocketWrap openWrap() throws Exception {
		SocketWrap wrap = new SocketWrap(new URI("ws://127.0.0.1:" + server.getPort()));
		wrap.setWrapListener(listener);
		wrap.setTimeout(5000);
		wrap.open();
		// The wrap is handed back only after its open event has arrived.
		assertEquals("open " + wrap.getTag(), events.poll(10, TimeUnit.SECONDS));
		return wrap;
	}

	@Test
	public void opensSendsReceivesAndCloses() throws Exception {
		SocketWrap wrap = openWrap();
		assertTrue(wrap.write("hi"));
		assertEquals("message " + wrap.getTag() + " echo hi", events.poll(10, TimeUnit.SECONDS));
		wrap.close();
		assertEquals("close " + wrap.getTag(), events.poll(10, TimeUnit.SECONDS));
		// Once the wrap is closed, write returns false.
		assertFalse(wrap.write("again"));
	}

	@Test
	public void closeCodeAboveNormalIsReportedAsError() throws Exception {
		SocketWrap wrap = openWrap();
		wrap.write("fail");
		// A close with code 1011 reaches the listener as an error, not as a close, and after it
		// the wrap no longer writes.
		assertEquals("error " + wrap.getTag(), events.poll(10, TimeUnit.SECONDS));
		assertFalse(wrap.write("after"));
	}
}
