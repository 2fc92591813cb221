/*
 * Stand-in for the app engine (a host program that no registry serves): the device's facts: the
 * display density d and the application context e.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.res.Resources;

public class c {
	private static c instance;
	public final float d = Resources.getSystem().getDisplayMetrics().density;
	public Context e;

	public static c a() {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	void a(Context context) {
		e = context.getApplicationContext();
	}
}
