/*
 * Stand-in for the app engine (a host program that no registry serves): the parameters a page is opened with.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class e {
	public final JSONObject a;

	public e(JSONObject params) {
		a = params != null ? params : new JSONObject();
	}
}
