/*
 * Stand-in for the app engine (a host program that no registry serves): the module manager of a web view:
 * it keeps the modules created for the page and cleans them when the page changes or the web
 * view is destroyed.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import java.util.ArrayList;
import java.util.List;

public class b {
	private final List<UZModule> modules = new ArrayList<UZModule>();
	private UZWebView webView;

	public void a(UZWebView webView, boolean res, String domain) {
		this.webView = webView;
	}

	void a(UZModule module) {
		modules.add(module);
	}

	/** A new page starts: the modules of the page before are cleaned. */
	public void a() {
		List<UZModule> old = new ArrayList<UZModule>(modules);
		modules.clear();
		for (UZModule module : old) {
			module.onClean();
		}
	}

	/** The web view is destroyed: its modules are cleaned. */
	public void a(UZWebView destroyed) {
		if (destroyed == webView) {
			a();
		}
	}
}
