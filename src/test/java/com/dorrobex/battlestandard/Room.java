package com.dorrobex.battlestandard;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

import example.ModuleExample.Host;

/** The page's way into room 100 for the room tests, and what they read off the screen. */
final class Room {
	static final String USER = "tok-3001-xiaoming";
	private static Host current;
	static final String SETTINGS = "{\"barrage\":true,\"lookBack\":false,\"push\":true,\"decode\":0,\"size\":1,"
			+ "\"pos\":0,\"definition\":1,\"model\":0,\"opacity\":1}";

	/**
	 * A new engine part on a phone held in portrait; the page starts the app, sends its settings,
	 * leaves a room another test may have left open and plays room 100; returns once the chat has
	 * the login and the toolbars have hidden themselves.
	 */
	static Host enter(String token) throws Exception {
		Host host = new Host();
		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		host.call("onAppStarted", "{}");
		host.call("onGetSettingDataFromWeb", SETTINGS);
		current = host;
		leave();
		current = host;
		int before = Host.site().chatFrames(100).size();
		host.call("playVideo", "{\"roomId\":100,\"token\":\"" + token + "\",\"x\":0,\"y\":0,\"h\":240}");
		for (int waited = 0; Host.site().chatFrames(100).size() == before && waited < 5000; waited += 100) {
			host.run(100);
		}
		host.run(1000);
		host.said();
		return host;
	}

	/** The page's back key, twice: out of full screen, then out of the room (for the next test). */
	static void leave() throws Exception {
		if (current != null) {
			current.call("onHardwareKeyBack", "{}");
			current.call("onHardwareKeyBack", "{}");
			current = null;
		}
	}

	/** The chat frames room 100 received from index on. */
	static List<JSONObject> framesFrom(Host host, int index) throws Exception {
		for (int waited = 0; Host.site().chatFrames(100).size() <= index && waited < 5000; waited += 100) {
			host.run(100);
		}
		return Host.site().chatFrames(100).subList(index, Host.site().chatFrames(100).size());
	}

	/** The lines of that kind ("page", "toast", "video" …) the module said since the last look. */
	static List<String> said(Host host, String kind) {
		List<String> lines = new ArrayList<String>();
		for (String line : host.said()) {
			if (line.startsWith(kind + " ")) {
				lines.add(line.substring(8));
			}
		}
		return lines;
	}

	static boolean shown(Host host, String idName) {
		try {
			return host.find(idName) != null;
		} catch (IllegalStateException none) {
			return false;
		}
	}

	/** The drawable resource an image view shows. */
	static int icon(Host host, String idName) {
		return Shadows.shadowOf(((ImageView) host.find(idName)).getDrawable()).getCreatedFromResId();
	}

	/** Shows the toolbars by a tap on the video (apart from an earlier tap, so no double tap). */
	static void showToolbars(Host host) throws Exception {
		host.run(400);
		if (!shown(host, "zqm_bottomToolbar")) {
			host.tap("zqm_roomVideoView_main", -1);
		}
	}
}
