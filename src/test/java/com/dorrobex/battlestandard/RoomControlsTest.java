/*
 * Exercises room 100's controls after Room.enter has opened it in portrait: full screen, pause and
 * play, the definition and line menus, follow, settings, share, back and drag gestures. The
 * toolbars hide by themselves, so Room.showToolbars waits 400 ms and taps the video only when the
 * bottom toolbar is hidden. Every tap then goes through host.tap by id name. The @After step calls
 * Room.leave, which backs out of the room Room.enter recorded, so the next test starts with none
 * open.
 */
package com.dorrobex.battlestandard;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teltaria.zhanqiAndroidPad.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class RoomControlsTest {
	@After
	public void leaveTheRoom() throws Exception {
		// Room.enter keeps the host in a static field. leave sends it two back keys and clears it,
		// doing nothing when no room was entered.
		Room.leave();
	}

	@Test
	public void fullScreenFillsTheScreenInLandscapeAndTheBackKeyLeavesItThenTheRoom() throws Exception {
		Host host = Room.enter(Room.USER);
		View room = host.find("zqm_roomVideoView_main");
		int portraitHeight = -1;
		// Two rounds show that entering and leaving full screen twice restores the same portrait
		// height.
		for (int round = 0; round < 2; round++) {
			Room.showToolbars(host);
			host.tap("zqm_fullscreenView", -1);
			host.run(300);
			assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.activity.getResources().getConfiguration().orientation);
			View video = host.find("zqm_roomVideoView"), window = host.activity.getWindow().getDecorView();
			assertTrue(window.getWidth() > window.getHeight());
			// In landscape the room container matches the window's decor view, and the video
			// matches the container.
			assertEquals(asList(window.getWidth(), window.getHeight()), asList(room.getWidth(), room.getHeight()));
			assertEquals(asList(room.getWidth(), room.getHeight()), asList(video.getWidth(), video.getHeight()));
			assertTrue(Room.shown(host, "zqm_stopView") && Room.shown(host, "zqm_chatImeView"));
			// The marquee is shown in full screen only when the stored barrage setting is not
			// closed.
			boolean barrage = !SetupMgr.getInstance(host.activity).barrageIsClosed();
			assertEquals(barrage, Room.shown(host, "zqm_TextMarqueeView"));

			// In full screen the first back key only returns to portrait; the room stays open.
			host.call("onHardwareKeyBack", "{}");
			host.run(300);
			assertEquals(Configuration.ORIENTATION_PORTRAIT, host.activity.getResources().getConfiguration().orientation);
			assertFalse(Room.shown(host, "zqm_TextMarqueeView"));
			if (round == 1) {
				assertEquals(portraitHeight, room.getHeight()); // the same height after each return
			}
			portraitHeight = room.getHeight();
		}
		// Clears earlier lines, so Room.said sees only what the next back key causes.
		host.said();
		host.call("onHardwareKeyBack", "{}");
		// Outside full screen the back key leaves the room and tells the page onBtnBack().
		assertTrue(Room.said(host, "page").contains("onBtnBack()"));
	}

	@Test
	public void pausePlayAndTheDefinitionAndLineMenusHandThePlayerTheChoice() throws Exception {
		Host host = Room.enter(Room.USER);
		StretchVideoView video = (StretchVideoView) host.find("zqm_roomVideoView");
		Room.showToolbars(host);
		host.tap("zqm_fullscreenView", -1);
		host.tap("zqm_stopView", -1);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.movie_play2x, Room.icon(host, "zqm_stopView"));
		host.tap("zqm_stopView", -1);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.movie_pause2x, Room.icon(host, "zqm_stopView"));

		// The definition menu's choice re-hands the stream at the 800 rate. The line menu's choice
		// gives a stream path under flv/ with no rate suffix.
		host.tap("zqm_SelectHDView", -1);
		host.tap("defin_DHD_text", -1); // 标清
		assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/100_star_800.flv", video.getLastVideoURI().toString());
		host.tap("zqm_SelectLineView", -1);
		host.tap("defin_HHD_text", -1); // 线路 5
		assertEquals("http://lxhdl.cdn.streamsite.example/zqlive/flv/100_star", video.getLastVideoURI().toString());
	}

	@Test
	public void followAndUnfollowPostToTheSiteWithAToastAndTheIcon() throws Exception {
		Host host = Room.enter(Room.USER);
		// Whether user 3001 follows host 2001 on the site. Two rounds flip it twice, ending as it
		// began.
		boolean following = Host.site().follows("3001").contains("2001");
		for (int i = 0; i < 2; i++) {
			Room.showToolbars(host);
			host.tap("zqm_followView", -1);
			// The follow call is asynchronous, so this waits up to 3000 ms for the site's list to
			// change.
			for (int waited = 0; Host.site().follows("3001").contains("2001") == following && waited < 3000; waited += 100) {
				host.run(100);
			}
			host.run(200);
			following = !following;
			assertEquals(following, Host.site().follows("3001").contains("2001"));
			assertEquals(following ? "已经订阅" : "取消订阅", ShadowToast.getTextOfLatestToast());
			assertEquals(following ? R.drawable.movie_follow2x : R.drawable.movie_unfollow2x, Room.icon(host, "zqm_followView"));
		}
	}

	@Test
	public void settingsShareAndBackFromTheToolbars() throws Exception {
		Host host = Room.enter(Room.USER);
		// Opens the chat input, so the back button's check below can confirm zqm_editText1 is
		// gone.
		host.call("showInputView", "{\"x\":0,\"y\":0,\"w\":0,\"h\":48}");
		Room.showToolbars(host);
		host.tap("zqm_setupView", -1);
		// In portrait the settings button only asks the page to open its settings window.
		assertEquals(asList("onOpenWin('settings')"), Room.said(host, "page"));
		host.tap("zqm_fullscreenView", -1);
		host.tap("zqm_setupView", -1); // in full screen: the settings popup
		assertTrue(Room.shown(host, "zqm_fss_frame"));
		host.tap("zqm_fss_SoftDecBnt", -1); // unchanged: the popup just closes
		assertFalse(Room.shown(host, "zqm_fss_frame"));

		host.call("onHardwareKeyBack", "{}");
		Room.showToolbars(host);
		host.said();
		host.tap("zqm_shareView", -1);
		// org.json escapes the slashes in bpic, so the expected argument spells them as \/.
		assertEquals(asList("onShareBtnPressed(" + JSONObject.quote("{\"domain\":\"star\",\"title\":\"星际联赛 周末决赛\","
				+ "\"bpic\":\"http:\\/\\/www.streamsite.example\\/img\\/100.jpg\"}") + ")"), Room.said(host, "page"));

		host.tap("zqm_backView", -1);
		assertEquals(asList("onBtnBack()"), Room.said(host, "page"));
		// The back button removes both the room view and the chat input.
		assertFalse(Room.shown(host, "zqm_roomVideoView_main") || Room.shown(host, "zqm_editText1"));
		int frames = Host.site().chatFrames(100).size();
		host.call("sendMsgToServ", "{\"msg\":\"还在吗\"}"); // the chat is closed
		host.run(300);
		// After leaving, a chat message from the page reaches the site no more, so the frame count
		// stays the same.
		assertEquals(frames, Host.site().chatFrames(100).size());
	}

	@Test
	public void dragsInFullScreenSetBrightnessAndVolumeAndTheToolbarsHideByThemselves() throws Exception {
		Host host = Room.enter(Room.USER);
		Room.showToolbars(host);
		host.tap("zqm_fullscreenView", -1);
		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Worked numbers: a 60 px drag down on the left lowers brightness by 20 from 255. That
		// gives 235/255, about 0.922, as the window's screenBrightness.
		drag(host, 100, 200, 260); // left half, down 60 px: brightness 255 - 20
		assertEquals(235 / 255f, host.activity.getWindow().getAttributes().screenBrightness, 0.001f);
		drag(host, 400, 200, 140); // right half, up 60 px: volume + 2
		assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		assertTrue(Room.shown(host, "zqm_bottomToolbar"));
		// With no further touch, the toolbar is hidden 5000 ms later.
		host.run(5000);
		assertFalse(Room.shown(host, "zqm_bottomToolbar"));
	}

	/** Presses the video, holds it (a drag, not a tap) and drags it from y to toY. */
	private static void drag(Host host, float x, float y, float toY) throws Exception {
		View video = host.find("zqm_roomVideoView");
		host.run(400); // apart from an earlier tap: no double tap
		long down = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 340 ms hold between down and move is what makes this a drag rather than a tap.
		host.run(340);
		long now = SystemClock.uptimeMillis();
		// Move and up share one time and position, so the whole travel from y to toY happens in a
		// single step.
		video.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, toY, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, toY, 0));
		host.run(50);
	}
}
