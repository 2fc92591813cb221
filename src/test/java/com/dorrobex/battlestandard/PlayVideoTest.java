package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
	@Test
	public void playVideoLogsIntoTheRoomsChatAsTheUser() throws Exception {
		Host host = new Host();
		int before = Host.site().chatFrames(100).size();

		host.call("playVideo", "{\"roomId\":100,\"token\":\"tok-3001-xiaoming\",\"x\":0,\"y\":0,\"h\":240}");
		List<JSONObject> frames = Host.site().chatFrames(100);
		for (int waited = 0; frames.size() == before && waited < 5000; waited += 100) {
			host.run(100);
			frames = Host.site().chatFrames(100);
		}

		JSONObject login = frames.get(before);
		assertEquals("loginreq", login.getString("cmdid"));
		assertEquals(100, login.getInt("roomid"));
		assertEquals(3001, login.getInt("uid"));
	}
}
