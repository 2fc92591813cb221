/*
 * Stand-in for the app engine (a host program that no registry serves): turns the system's battery low
 * broadcast into the page's event 4.
 */
package com.uzmap.pkg.uzcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryLow extends BroadcastReceiver {
	private UZWebView webView;

	public BatteryLow(UZWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (webView != null) {
			webView.a(4, null, "");
		}
	}

	public void a() {
		webView = null;
	}
}
