/*
 * Stand-in for the app engine (a host program that no registry serves): turns the system's battery status
 * broadcasts into the page's event 5, with the level in percent and whether it is plugged in.
 */
package com.uzmap.pkg.uzcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Battery extends BroadcastReceiver {
	private UZWebView webView;

	public Battery(UZWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (webView == null) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		JSONObject status = new JSONObject();
		try {
			status.put("level", scale > 0 ? level * 100 / scale : level);
			status.put("isPlugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		webView.a(5, status, null);
	}

	public void a() {
		webView = null;
	}
}
