/*
 * Stand-in for the app engine (a host program that no registry serves): the base of a module created for
 * a web view. It is registered with the web view's module manager, which calls onClean() when
 * the page's modules are cleaned.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
		webView.c().a(this);
	}

	public UZAppActivity getContext() {
		return (UZAppActivity) webView.getContext();
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		webView.a(view, params, null);
	}

	public void removeViewFromCurWindow(View view) {
		webView.a(view);
	}

	protected void onClean() {
	}
}
