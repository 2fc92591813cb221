/*
 * Stand-in for the app engine (a host program that no registry serves): a listener that the page's
 * script registers for the event numbered a; each event reaches its callback.
 */
package com.uzmap.pkg.uzcore.uzmodule.a;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class d extends UZModuleContext {
	public final int a;

	public d(int event, UZWebView webView, String callbackId) {
		super("{}", webView, callbackId);
		a = event;
	}

	/** True once the listener's call has ended: it is then not registered. */
	public boolean b() {
		return isInterrupted();
	}
}
