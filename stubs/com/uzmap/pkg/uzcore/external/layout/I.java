/*
 * Stand-in for the app engine (a host program that no registry serves): the WebView base of the engine's
 * web view. There is no script engine here: each script sent to the page is logged under the
 * tag UZPage, where a host (the example) reads it.
 */
package com.uzmap.pkg.uzcore.external.layout;

import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.p;
import com.uzmap.pkg.uzcore.r;

public class I extends WebView {
	private boolean destroyed;

	public I(Context context) {
		super(context);
	}

	/** True once the web view is being destroyed. */
	protected boolean w() {
		return destroyed;
	}

	protected void x() {
		destroyed = true;
		stopLoading();
	}

	/** The web view hands its downloads to the downloader itself (onDownloadStart). */
	protected void a(p downloader) {
	}

	protected void a(r client) {
		setWebViewClient(client);
	}

	@Override
	public void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			Log.i("UZPage", url.substring("javascript:".length()));
		}
		super.loadUrl(url);
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		Log.i("UZPage", script);
		super.evaluateJavascript(script, resultCallback);
	}
}
