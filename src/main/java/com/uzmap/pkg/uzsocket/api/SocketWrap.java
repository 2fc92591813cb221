/*
 * Wraps a WebSocket client so that callers open it, send text and close it through one object.
 * Events come back through a WrapListener and carry a hex tag that identifies this wrapper. The
 * inner client logs each event and forwards it to the listener held by the outer instance. Events
 * are dropped while no listener is set.
 */
package com.uzmap.pkg.uzsocket.api;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzsocket.client.SocketClient;

import java.net.URI;

import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class SocketWrap {

	private SocketWrapClient mSocket;
	private WrapListener mListener;
	private String mTag;

	public SocketWrap(URI url) {
		mSocket = new SocketWrapClient(url);
	}

	public void open() {
		if (mSocket != null && !mSocket.isOpen()) {
			mSocket.connect();
		}
	}

	public void close() {
		if (mSocket != null) {
			if (mSocket.isOpen()) {
				mSocket.close();
				// Dropping the client makes later open, write and setTimeout calls do nothing, so
				// a new SocketWrap is needed to reconnect.
				mSocket = null;
			}
		}
	}

	public boolean write(String text) {
		// Returns false without sending when the client is gone or not open; true only means the
		// text was passed to send.
		boolean ret = false;
		if (mSocket != null && mSocket.isOpen()) {
			mSocket.send(text);
			ret = true;
		}
		return ret;
	}

	public void setTimeout(int timeout) {
		if (mSocket != null) {
			mSocket.setConnectTimeout(timeout);
		}
	}

	public void setWrapListener(WrapListener listener) {
		mListener = listener;
	}

	public String getTag() {
		if (mTag != null) {
			return mTag;
		}

		// Computed once and cached, so every event from this wrapper carries the same tag; for
		// example, hashCode 255 gives "ff".
		mTag = Integer.toHexString(hashCode());

		return mTag;
	}

	class SocketWrapClient extends SocketClient {

		public SocketWrapClient(URI serverUri) {
			super(serverUri);
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			UZCoreUtil.logd("SocketWrap onOpen");
			if (mListener != null) {
				mListener.onOpen(getTag());
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			UZCoreUtil.logd("SocketWrap onClose: " + code + " , " + reason + " , " + remote);
			if(mListener == null) {
			    return;
            }
			// close codes above 1000 (normal closure) are reported as errors
			if (code > CloseFrame.NORMAL) {
				mListener.onError(getTag());
			} else {
				mListener.onClose(getTag());
			}
		}

		@Override
		public void onError(Exception ex) {
			UZCoreUtil.logd("SocketWrap onError: " + ex.getMessage());
			if (mListener != null) {
				mListener.onError(getTag());
			}
		}

		@Override
		public void onMessage(String message) {
			UZCoreUtil.logd("SocketWrap onMessage: " + message);
			if (mListener != null) {
				mListener.onMessage(getTag(), message);
			}
		}

	}
}
