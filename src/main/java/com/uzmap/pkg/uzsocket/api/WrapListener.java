/*
 * Callbacks for socket events, each given the wrapper's hex tag.
 */
package com.uzmap.pkg.uzsocket.api;

public interface WrapListener {
	void onOpen(String tag);

	void onClose(String tag);

	void onMessage(String tag, String message);

	void onError(String tag);
}
