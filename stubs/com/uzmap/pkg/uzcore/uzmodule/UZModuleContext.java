/*
 * Stand-in for the app engine (a host program that no registry serves): one call of the page's
 * script to a module: it carries the call's JSON arguments and hands results back to the page's
 * callback, as the script uzCallback(callbackId, result).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject args;
	private final UZWebView webView;
	private final String callbackId;
	private boolean interrupted;

	public UZModuleContext(String jsonArgs, UZWebView webView, String callbackId) {
		JSONObject parsed;
		try {
			parsed = new JSONObject(jsonArgs == null || jsonArgs.isEmpty() ? "{}" : jsonArgs);
		} catch (JSONException e) {
			throw new IllegalArgumentException("arguments are not a JSON object: " + jsonArgs, e);
		}
		this.args = parsed;
		this.webView = webView;
		this.callbackId = callbackId;
	}

	public String optString(String name) {
		return args.optString(name);
	}

	public int optInt(String name) {
		return args.optInt(name);
	}

	public double optDouble(String name) {
		return args.optDouble(name);
	}

	public void success(JSONObject ret, boolean delete) {
		callback(ret.toString());
	}

	public void success(String value, boolean isJson, boolean delete) {
		callback(isJson ? value : JSONObject.quote(value));
	}

	/** The module is done with this call. */
	public void interrupt() {
		interrupted = true;
	}

	protected boolean isInterrupted() {
		return interrupted;
	}

	private void callback(String value) {
		if (webView != null && callbackId != null) {
			webView.a("uzCallback(" + JSONObject.quote(callbackId) + "," + value + ")");
		}
	}
}
