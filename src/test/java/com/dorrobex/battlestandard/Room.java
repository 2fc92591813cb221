package com.dorrobex.battlestandard;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

import example.ModuleExample.Host;

/** The page's way into room 100 for the room tests, and what they read off the screen. */
final class Room {
	static final String USER = "tok-3001-xiaoming";
	private static Host current;

	/**
	 * A new engine part on a phone held in portrait; the page starts the app, sends its settings,
	 * leaves a room another test may have left open and plays room 100; returns once the chat has
	 * the login and the toolbars have hidden themselves.
	 */
	static Host enter(String token) throws Exception {
		Host host = new Host();
		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		host.call("onAppStarted", "{}");
		host.call("onGetSettingDataFromWeb", settings(1));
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
			leave(current);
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

	/** The engine's part for a page that has started: onAppStarted, then the viewer's settings. */
	static Host started() throws Exception {
		Host host = new Host();
		host.call("onAppStarted", "{}");
		host.call("onGetSettingDataFromWeb", settings(1));
		return host;
	}

	static String settings(int definition) {
		return "{\"barrage\":true,\"lookBack\":false,\"push\":true,\"decode\":0,\"size\":1,\"pos\":0,\"definition\":"
				+ definition + ",\"model\":0,\"opacity\":1}";
	}

	/** Leaves the room that is open, if any, as the page's back key does (full screen first). */
	static void leave(Host host) throws Exception {
		host.call("onHardwareKeyBack", "{}");
		host.call("onHardwareKeyBack", "{}");
	}

	/** Leaves any room, plays that one with that token, and gives the loginreq its chat receives. */
	static JSONObject watch(Host host, int room, String token) throws Exception {
		leave(host);
		int before = Host.site().chatFrames(room).size();
		host.call("playVideo", "{\"roomId\":" + room + ",\"token\":\"" + token + "\",\"x\":0,\"y\":40,\"h\":240}");
		return next(host, room, before, "loginreq");
	}

	static JSONObject next(Host host, int room, int from, String cmdid) throws Exception {
		return next(host, room, from, cmdid, 5000);
	}

	/** The first frame of that command the room's chat receives after its first `from` frames. */
	static JSONObject next(Host host, int room, int from, String cmdid, int bound) throws Exception {
		for (int waited = 0; waited < bound; waited += 100) {
			List<JSONObject> frames = Host.site().chatFrames(room);
			for (JSONObject frame : frames.subList(from, frames.size())) {
				if (cmdid.equals(frame.optString("cmdid"))) {
					return frame;
				}
			}
			host.run(100);
		}
		return null;
	}

	/** Waits for a line of what the module did that holds that text, keeping every line in the log. */
	static String awaitSaid(Host host, List<String> log, String text) throws Exception {
		for (int waited = 0, seen = 0; waited < 5000; waited += 100, host.run(100)) {
			log.addAll(host.said());
			for (; seen < log.size(); seen++) {
				if (log.get(seen).contains(text)) {
					return log.get(seen);
				}
			}
		}
		throw new AssertionError("not seen: " + text + " in " + log);
	}

	/** The view of that id name in the room view, shown or not. */
	static View roomView(Host host, String idName) {
		View main = host.find("zqm_roomVideoView_main");
		return main.findViewById(host.activity.getResources().getIdentifier(idName, "id", host.activity.getPackageName()));
	}

	static Uri video(Host host) {
		return ((VideoView) roomView(host, "zqm_roomVideoView")).getLastVideoURI();
	}
}
