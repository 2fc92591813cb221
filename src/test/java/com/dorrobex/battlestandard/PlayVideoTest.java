/*
 * Drives the module's playVideo call under Robolectric and checks what a room shows, which stream
 * the Vitamio player is handed and what the site's chat receives. Each test starts a Host with
 * Room.started and enters a room with Room.watch. Room.watch first leaves any open room, then
 * waits for the loginreq frame on that room's chat. Views are read through Room.roomView and the
 * stream through Room.video. Chat frames pile up per room on the shared Host.site(), so assertions
 * compare counts taken before and after a call. Each test ends with Room.leave(host), two back-key
 * calls, so no room stays open.
 */
package com.dorrobex.battlestandard;

import static com.dorrobex.battlestandard.Room.awaitSaid;
import static com.dorrobex.battlestandard.Room.leave;
import static com.dorrobex.battlestandard.Room.next;
import static com.dorrobex.battlestandard.Room.roomView;
import static com.dorrobex.battlestandard.Room.settings;
import static com.dorrobex.battlestandard.Room.started;
import static com.dorrobex.battlestandard.Room.video;
import static com.dorrobex.battlestandard.Room.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vov.vitamio.widget.VideoView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
	/**
	 * The login assertions below expect uid and gid 3001 for this token.
	 */
	private static final String XIAOMING = "tok-3001-xiaoming";

	@Test
	public void playVideoShowsTheRoomPlaysItsStreamAndLogsIntoItsChat() throws Exception {
		Host host = started();
		List<String> log = new ArrayList<String>();
		// The loginreq frame room 100's chat received; null if none arrived within 5000 ms of host
		// runs.
		JSONObject login = watch(host, 100, XIAOMING);

		assertEquals(100, login.getInt("roomid"));
		assertEquals(100, login.getInt("chatroomid"));
		assertEquals(3001, login.getInt("uid"));
		assertEquals(3001, login.getInt("gid"));
		assertTrue(login.getString("sid").length() > 0);
		assertEquals("android", login.getString("fhost"));
		// The expected text is the page call with its JSON argument string-escaped by
		// JSONObject.quote. Each awaitSaid rescans the whole log from its start, so the two calls
		// would pass in either order.
		awaitSaid(host, log, "getRoomInfo(" + JSONObject.quote("{\"fansTitle\":\"星迷\",\"nickname\":\"星辰\"}") + ")");
		awaitSaid(host, log, "onSelfGidBack(" + JSONObject.quote("{\"gid\":\"3001\"}") + ")");
		assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/100_star_1200.flv", video(host).toString());

		// The video view's parent is the container placed by playVideo's x, y and h; watch sends y
		// 40 and h 240.
		View room = (View) roomView(host, "zqm_roomVideoView_main").getParent();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) room.getLayoutParams();
		assertEquals(40, at.topMargin);
		assertEquals(host.activity.getResources().getDisplayMetrics().widthPixels, at.width);
		// The height is h plus SingletonFaceMD.HeigthModify, so 240 plus that offset.
		assertEquals(240 + SingletonFaceMD.HeigthModify, at.height);
		assertEquals("星际联赛 周末决赛", ((TextView) roomView(host, "zqm_titleTextView")).getText().toString());
		assertEquals("星辰", ((TextView) roomView(host, "zqm_avatarName")).getText().toString());
		Bitmap avatar = null;
		// The avatar loads asynchronously, so this polls every 100 ms for up to 5000 ms until the
		// image view holds a BitmapDrawable. If none arrives, avatar stays null and the next line
		// throws.
		for (int waited = 0; avatar == null && waited < 5000; waited += 100) {
			host.run(100);
			Object shown = ((ImageView) roomView(host, "zqm_avatarImage")).getDrawable();
			avatar = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
		}
		// The unsigned shift by 24 keeps only the alpha byte: a fully transparent corner and an
		// opaque centre.
		assertEquals(0, avatar.getPixel(0, 0) >>> 24);
		assertEquals(0xff, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2) >>> 24);
		// getuc: the viewers of the room's data and those in its chat now
		assertTrue(Integer.parseInt(((TextView) roomView(host, "zqm_avatarOnline")).getText().toString()) > 1200);
		leave(host);
	}

	@Test
	public void aRoomNamingOneChatServerAndThreeRatesWithQuotesInItsNamesIsPlayedAndJoined() throws Exception {
		Host host = started();
		List<String> log = new ArrayList<String>();
		JSONObject login = watch(host, 103, XIAOMING);

		assertNotNull(login);
		assertEquals(103, login.getInt("chatroomid"));
		awaitSaid(host, log, "getRoomInfo(" + JSONObject.quote("{\"fansTitle\":\"夜'谈\",\"nickname\":\"O'Neil\"}") + ")");
		assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/103_talk_1200.flv", video(host).toString());
		leave(host);
	}

	@Test
	public void theSameRoomAgainDoesNothingAndAnotherRoomLeavesTheFirst() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		View first = roomView(host, "zqm_roomVideoView_main");
		// Frames counted before a second identical playVideo, which must add none and keep the
		// same view instance.
		int frames = Host.site().chatFrames(100).size();

		host.call("playVideo", "{\"roomId\":100,\"token\":\"" + XIAOMING + "\",\"x\":0,\"y\":40,\"h\":240}");
		host.run(500);
		assertEquals(frames, Host.site().chatFrames(100).size());
		assertSame(first, roomView(host, "zqm_roomVideoView_main"));

		int before = Host.site().chatFrames(101).size();
		host.call("playVideo", "{\"roomId\":101,\"token\":\"" + XIAOMING + "\",\"x\":0,\"y\":40,\"h\":240}");
		assertNotNull(next(host, 101, before, "loginreq"));
		// first.getParent() is the old room's container; a null parent above it shows that
		// container was removed.
		assertNull(first.getParent().getParent());
		// Room 101's stream has no rate suffix and no load host, unlike room 100's.
		assertEquals("http://wshdl.cdn.streamsite.example/zqlive/101_chess.flv", video(host).toString());
		leave(host);
	}

	@Test
	public void aLineStartingWith1Or2CarriesTheKeyAndTime() throws Exception {
		Host host = started();
		watch(host, 102, XIAOMING);

		Uri uri = video(host);
		// The query is stripped before comparing, because t and k change with time.
		assertEquals("http://dlhdl.load.cdn.streamsite.example/zqlive/102_radio_1024", uri.toString().replaceFirst("\\?.*", ""));
		String t = uri.getQueryParameter("t");
		// t is the current Unix time in seconds written in hex, and must be within 10 s of now.
		assertTrue(Math.abs(Long.parseLong(t, 16) - System.currentTimeMillis() / 1000) < 10);
		// k is the MD5 of the sign-key string, the stream path without extension, and t. %032x of
		// a positive BigInteger pads it to 32 hex digits.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("YOUR_CDN_SIGN_KEY/zqlive/102_radio" + t).getBytes());
		assertEquals(String.format("%032x", new BigInteger(1, md5)), uri.getQueryParameter("k"));
		leave(host);
	}

	@Test
	public void theStoredDefinitionPicksTheRateAndOneOutOfRangeFallsBackToHigh() throws Exception {
		Host host = started();
		try {
			// Definition 2 selects the 800 rate. Definition 7 lies outside the known levels and
			// yields 1200, the rate definition 1 gives in the first test.
			host.call("onGetSettingDataFromWeb", settings(2));
			watch(host, 100, XIAOMING);
			assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/100_star_800.flv", video(host).toString());

			host.call("onGetSettingDataFromWeb", settings(7));
			watch(host, 100, XIAOMING);
			assertEquals("http://wshdl.load.cdn.streamsite.example/zqlive/100_star_1200.flv", video(host).toString());
		} finally {
			leave(host);
		}
	}

	@Test
	public void streamErrorsRetryThreeTimesThenTellToCheckTheNetwork() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		Uri stream = video(host);
		VideoView player = (VideoView) roomView(host, "zqm_roomVideoView");

		List<String> toasts = new ArrayList<String>();
		for (int error = 0; error < 4; error++) {
			// Each bad URI makes the player report an error. run(20) lets the module's error
			// handling post its toast.
			player.setVideoURI(Uri.parse("unreachable"), null); // the player cannot open it
			host.run(20);
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		// The first and third errors give the retry toast; index 1 is not checked.
		assertEquals("视频流获取失败，正在重试，请确保网络已经连接", toasts.get(0));
		assertEquals("视频流获取失败，正在重试，请确保网络已经连接", toasts.get(2));
		// The fourth error, after three retries, asks the user to check the network instead.
		assertEquals("视频流获取失败，请检查网络连接", toasts.get(3));
		// Within 600 ms the module has handed the player the room's own stream again, replacing
		// the bad URI.
		host.run(600);
		assertEquals(stream, video(host));
		leave(host);
	}

	@Test
	public void aSecondRoomSendsTickEvery20Seconds() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		leave(host);
		int before = Host.site().chatFrames(100).size();
		watch(host, 100, XIAOMING);
		long start = System.currentTimeMillis();

		JSONObject tick = next(host, 100, before, "tick", 25000);
		assertNotNull(tick);
		// The gap is measured with System.currentTimeMillis across the wait, so the tick must not
		// arrive before about 20 s.
		assertTrue(System.currentTimeMillis() - start > 19000);
		leave(host);
	}
}
