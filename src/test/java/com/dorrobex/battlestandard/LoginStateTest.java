/*
 * Tests how login state changes reach the chat connection in room 100. After onLoginSuccess or
 * onLoginOut nothing is sent until the page reports onBackToLiveScene, which then sends one
 * loginreq with the new uid. onTokenUpdated logs in at once. Comparing the site's frame counts
 * before and after each call shows whether a login frame went out.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;

import com.teltaria.zhanqiAndroidPad.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {
	@After
	public void leaveTheRoom() throws Exception {
		Room.leave();
	}

	@Test
	public void loginThenBackToTheRoomReloadsTheViewerAndLogsIntoChatAsThatUser() throws Exception {
		Host host = Room.enter("");
		int next = Host.site().chatFrames(100).size();

		host.call("onLoginSuccess", "{\"token\":\"tok-3002-xiaohong\"}");
		host.run(300);
		assertEquals(next, Host.site().chatFrames(100).size()); // not before the page is back
		host.call("onBackToLiveScene", "{}");
		JSONObject login = Room.framesFrom(host, next).get(0);
		// The token's user, 3002, must appear as both uid and gid of the first frame sent after
		// the return.
		assertEquals("loginreq 3002 3002", login.getString("cmdid") + " " + login.getInt("uid") + " " + login.getInt("gid"));
		Room.showToolbars(host);
		assertEquals(R.drawable.movie_follow2x, Room.icon(host, "zqm_followView")); // 小红 follows the anchor

		next = Host.site().chatFrames(100).size();
		// A second return with no login change must send no frame within 500 ms.
		host.call("onBackToLiveScene", "{}"); // nothing changed since
		host.run(500);
		assertEquals(next, Host.site().chatFrames(100).size());
	}

	@Test
	public void logoutThenBackLogsInAsAGuestAndANewTokenLogsInAtOnce() throws Exception {
		Host host = Room.enter(Room.USER);
		int next = Host.site().chatFrames(100).size();

		host.call("onLoginOut", "{}");
		host.call("onBackToLiveScene", "{}");
		JSONObject guest = Room.framesFrom(host, next).get(0);
		// After logout, the return logs the chat in as guest uid 0.
		assertEquals("loginreq 0", guest.getString("cmdid") + " " + guest.getInt("uid"));
		host.run(300);

		next = Host.site().chatFrames(100).size();
		// A new token logs in as its user immediately, with no onBackToLiveScene needed.
		host.call("onTokenUpdated", "{\"token\":\"tok-3001-xiaoming\"}");
		JSONObject user = Room.framesFrom(host, next).get(0);
		assertEquals("loginreq 3001", user.getString("cmdid") + " " + user.getInt("uid"));
	}
}
