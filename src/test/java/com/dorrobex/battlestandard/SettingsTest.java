/*
 * Checks how settings travel between the page and the module. onGetSettingDataFromWeb stores them
 * in SetupMgr and stops or resumes JPush. A change in the full-screen settings popup is stored,
 * reported back to the page as onGetSettingDataFromObj, and may hand the player the stream again.
 * The barrage button changes SetupMgr's barrage flag without telling the page. Other tests cover
 * barrage position and row count. Tests that change settings send Room.settings(1) again in
 * finally, the values Room.started and Room.enter use.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltaria.zhanqiAndroidPad.R;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void leaveTheRoom() throws Exception {
		Room.leave();
	}

	@Test
	public void settingsFromThePageAreStoredAndStopOrResumePush() throws Exception {
		Host host = new Host();
		host.call("onAppStarted", "{}");
		host.call("onGetSettingDataFromWeb", "{\"barrage\":false,\"lookBack\":true,\"push\":false,\"decode\":1,"
				+ "\"size\":2,\"pos\":1,\"definition\":0,\"model\":1,\"opacity\":0.5}");

		SetupMgr setup = SetupMgr.getInstance(host.activity);
		// The flags are inverted as stored. barrage false reads as barrageIsClosed true, lookBack
		// true as lookBackIsClosed false, push false as pushIsClosed true, and decode 1 as
		// hardware. The other five values are stored as sent. Joining all nine into one string
		// shows every value when any one differs.
		assertEquals("[true, false, true, true, 2, 1, 0, 1, 0.5]", "[" + setup.barrageIsClosed() + ", "
				+ setup.lookBackIsClosed() + ", " + setup.pushIsClosed() + ", " + setup.decodeIsHardware() + ", "
				+ setup.getBarrageFontLevel() + ", " + setup.getBarrageLocation() + ", " + setup.getDefinitionLevel()
				+ ", " + setup.getStartModel() + ", " + setup.getBarrageOpacityLevel() + "]");
		// push false stops JPush; settings(1), with push true, resumes it.
		assertTrue(JPushInterface.isPushStopped(host.activity));

		host.call("onGetSettingDataFromWeb", Room.settings(1));
		assertFalse(JPushInterface.isPushStopped(host.activity));
		assertEquals(1, setup.getDefinitionLevel());
	}

	@Test
	public void aChangeInTheFullScreenPopupIsStoredToldToThePageAndReplays() throws Exception {
		Host host = Room.enter(Room.USER);
		StretchVideoView video = (StretchVideoView) host.find("zqm_roomVideoView");
		Room.showToolbars(host);
		host.tap("zqm_fullscreenView", -1);
		try {
			JSONObject told = told(popup(host, "zqm_fss_GenerHDBnt"));
			// The report carries nine keys, the same fields the page sends.
			assertEquals(9, told.length());
			assertEquals(2, told.getInt("definition"));
			assertEquals(2, SetupMgr.getInstance(host.activity).getDefinitionLevel());
			assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/100_star_800.flv", video.getLastVideoURI().toString());

			List<String> said = popup(host, "zqm_fss_HardDecBnt");
			assertEquals(1, told(said).getInt("decode"));
			// Lines are their kind padded to 8 characters, so "video" plus three spaces precedes
			// the action. Switching decoding hands the player the current stream again.
			assertTrue(said.contains("video   play " + video.getLastVideoURI())); // handed the stream again

			assertFalse(told(popup(host, "zqm_fss_MarqSchBnt")).getBoolean("barrage"));
			assertTrue(SetupMgr.getInstance(host.activity).barrageIsClosed());
			// Switching the barrage off in the popup is stored and hides the marquee at once.
			assertFalse(Room.shown(host, "zqm_TextMarqueeView"));
		} finally {
			host.call("onGetSettingDataFromWeb", Room.settings(1));
		}
	}

	@Test
	public void theBarrageButtonSwitchesTheBarrageForThisSessionOnly() throws Exception {
		Host host = Room.enter(Room.USER);
		Room.showToolbars(host);
		host.tap("zqm_fullscreenView", -1);
		host.said();

		host.tap("zqm_marqueeSetView", -1);
		assertTrue(SetupMgr.getInstance(host.activity).barrageIsClosed());
		assertFalse(Room.shown(host, "zqm_TextMarqueeView"));
		assertEquals(R.drawable.movie_subtitle_off2x, Room.icon(host, "zqm_marqueeSetView"));
		// The page is told nothing, unlike a change in the popup.
		assertTrue(Room.said(host, "page").isEmpty()); // not stored by the page
		host.tap("zqm_marqueeSetView", -1);
		assertTrue(Room.shown(host, "zqm_TextMarqueeView"));
		assertEquals(R.drawable.movie_subtitle_on2x, Room.icon(host, "zqm_marqueeSetView"));
	}

	@Test
	public void aBarrageInTheLowerHalfStartsThereInFullScreen() throws Exception {
		Host host = Room.enter(Room.USER);
		try {
			host.call("onGetSettingDataFromWeb", Room.settings(1).replace("\"pos\":0", "\"pos\":2"));
			Room.showToolbars(host);
			host.tap("zqm_fullscreenView", -1);
			host.run(300);
			int height = host.activity.getWindowManager().getDefaultDisplay().getHeight(); // in landscape
			// With pos 2 the barrage text starts at half the landscape display height.
			assertEquals(height / 2, ((MarqueeView) host.find("zqm_TextMarqueeView")).getTextPosOrigin());
		} finally {
			host.call("onGetSettingDataFromWeb", Room.settings(1));
		}
	}

	@Test
	public void theBarragePositionFromThePageMovesTheBarrageInFullScreen() throws Exception {
		Host host = Room.enter(Room.USER); // the barrage at the top: six rows
		try {
			Room.showToolbars(host);
			host.tap("zqm_fullscreenView", -1);
			MarqueeView barrage = (MarqueeView) host.find("zqm_TextMarqueeView");
			// pos 0 gives six rows and pos 1 four, applied to the shown marquee without
			// re-entering the room.
			assertEquals(6, barrage.getTextMaxRow());
			host.call("onGetSettingDataFromWeb", Room.settings(1).replace("\"pos\":0", "\"pos\":1"));
			assertEquals(4, barrage.getTextMaxRow());
		} finally {
			host.call("onGetSettingDataFromWeb", Room.settings(1));
		}
	}

	@Test
	public void aRoomLeftNoLongerHearsTheBarrageButton() throws Exception {
		Host host = Room.started();
		Room.watch(host, 100, Room.USER);
		int heard = barrageButtonHeard(host);
		Room.watch(host, 100, Room.USER); // leaves the room and enters it again
		// An equal count after re-entering shows that only the current room view logs the button's
		// changes.
		assertEquals(heard, barrageButtonHeard(host));
		Room.leave(host);
	}

	/** How many room views log the barrage setting as the barrage button switches it off and on. */
	private static int barrageButtonHeard(Host host) throws Exception {
		// Waits so showToolbars' own 400 ms gap keeps the next tap from forming a double tap with
		// the previous one.
		host.run(1000);
		Room.showToolbars(host);
		host.tap("zqm_fullscreenView", -1);
		host.said();
		host.tap("zqm_marqueeSetView", -1);
		host.tap("zqm_marqueeSetView", -1);
		host.run(100);
		int heard = 0;
		// Switching off then on logs once per listening room view per switch, and all such lines
		// are counted.
		for (String line : Room.said(host, "log")) {
			heard += line.startsWith("弹幕通知") ? 1 : 0;
		}
		return heard;
	}

	/** Opens the settings popup from the toolbar, presses that control in it; what the module said. */
	private static List<String> popup(Host host, String control) throws Exception {
		Room.showToolbars(host);
		host.tap("zqm_setupView", -1);
		// Clears the lines from opening the popup, so the result holds only what the control
		// caused.
		host.said();
		host.tap(control, -1);
		return host.said();
	}

	/** The last settings the module sent to the page (onGetSettingDataFromObj). */
	private static JSONObject told(List<String> said) throws Exception {
		String last = null;
		for (String line : said) {
			// The prefix is 33 characters: "page" padded to 8, then onGetSettingDataFromObj('.
			// Dropping the trailing two characters removes "')". Only the last matching line is
			// kept.
			last = line.startsWith("page    onGetSettingDataFromObj('") ? line.substring(33, line.length() - 2) : last;
		}
		return new JSONObject(last);
	}
}
