/*
 * Stand-in for the app engine (a host program that no registry serves): the web client: it tells the web
 * view when a page starts and finishes loading.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class r extends WebViewClient {
	public void a(UZAppActivity activity) {
	}

	public void a(boolean res, String domain) {
	}

	public void a(boolean smartUpdate) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		UZWebView webView = (UZWebView) view;
		webView.a(webView, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		UZWebView webView = (UZWebView) view;
		webView.b(webView, url);
	}
}
