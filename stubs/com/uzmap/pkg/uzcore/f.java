/*
 * Stand-in for the app engine (a host program that no registry serves): the parent of a web view in the
 * window; it keeps the call that asked it to show the page's refresh header.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class f extends FrameLayout {
	private UZModuleContext refresh;

	public f(Context context) {
		super(context);
	}

	public void a(UZModuleContext args) {
		refresh = args;
	}

	public void c() {
		refresh = null;
	}
}
