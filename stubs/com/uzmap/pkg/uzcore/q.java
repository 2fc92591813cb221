/*
 * Stand-in for the app engine (a host program that no registry serves): the settings of a web view.
 */
package com.uzmap.pkg.uzcore;

import android.webkit.WebSettings;

public class q {
	private final WebSettings settings;

	public q(UZWebView webView) {
		settings = webView.getSettings();
	}

	/** res: the pages come from the app's own files. */
	public void a(boolean res) {
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(res);
	}

	/** Whether the page may be zoomed. */
	public void b(boolean flag) {
		settings.setSupportZoom(flag);
	}
}
