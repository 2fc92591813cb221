/*
 * Robolectric tests of the live room's chat path in room 100. The test site announces frames, and
 * the module forwards the ones it keeps to the page as onRecvChatMsg, puts the online count into a
 * view, and reacts to server errors. In full screen it draws chat as rows of a MarqueeView
 * barrage. Outgoing messages and gifts are checked by counting the site's recorded chat frames
 * before a call and reading the next frame of the expected cmdid after that count. Room supplies
 * started, watch, next, awaitSaid and leave, and each test leaves the room at its end.
 */
package com.dorrobex.battlestandard;

import static com.dorrobex.battlestandard.Room.awaitSaid;
import static com.dorrobex.battlestandard.Room.leave;
import static com.dorrobex.battlestandard.Room.next;
import static com.dorrobex.battlestandard.Room.roomView;
import static com.dorrobex.battlestandard.Room.started;
import static com.dorrobex.battlestandard.Room.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Token that watch uses to enter as logged-in user 3001; an empty token enters as a guest.
	 */
	private static final String XIAOMING = "tok-3001-xiaoming";

	@Test
	public void chatGiftsFansLevelsAndEventsReachThePageWhole() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		// Two of these frames must be dropped. Frame 2 is gift 6 announced for room 999. Frame 5
		// is a fans level of 9, below 10. Gift 8 passes even though its room is 999.
		String[] frames = {
				"{\"cmdid\":\"chatmessage\",\"fromname\":\"路人\",\"fromuid\":3009,\"content\":\"主播 加油 run\",\"toid\":0}",
				"{\"cmdid\":\"Gift.Use\",\"data\":{\"id\":6,\"roomid\":100,\"count\":1,\"fromname\":\"路人\"}}",
				"{\"cmdid\":\"Gift.Use\",\"data\":{\"id\":6,\"roomid\":999,\"count\":1,\"fromname\":\"路人\"}}",
				"{\"cmdid\":\"Gift.Use\",\"data\":{\"id\":8,\"roomid\":999,\"count\":2,\"fromname\":\"路人\"}}",
				"{\"cmdid\":\"givegift\",\"data\":{\"fromname\":\"路人\",\"name\":\"火箭\",\"count\":1}}",
				"{\"cmdid\":\"notefanslevel\",\"data\":{\"fromname\":\"路人\",\"fanslevel\":9}}",
				"{\"cmdid\":\"notefanslevel\",\"data\":{\"fromname\":\"路人\",\"fanslevel\":12}}",
				"{\"cmdid\":\"active_come_santa\",\"data\":{\"name\":\"圣诞老人\"}}"};
		// awaitSaid collects the host output into log until the text of the last frame appears in
		// it.
		List<String> log = new ArrayList<String>();
		for (String frame : frames) {
			Host.site().announce(100, new JSONObject(frame));
		}
		awaitSaid(host, log, "active_come_santa");

		List<String> page = new ArrayList<String>();
		for (String line : log) {
			if (line.startsWith("page") && line.contains("onRecvChatMsg(")) {
				// 14 is the length of "onRecvChatMsg(", so the substring is the quoted argument up
				// to the last ')'. Wrapping it in brackets lets JSONArray parse it as a string
				// literal and undo its escapes, which gives back the frame text exactly as
				// announced.
				String quoted = line.substring(line.indexOf("onRecvChatMsg(") + 14, line.lastIndexOf(')'));
				page.add(new JSONArray("[" + quoted + "]").getString(0));
			}
		}
		// gift 6 only for this room; fans levels from 10 up
		assertEquals(Arrays.asList(frames[0], frames[1], frames[3], frames[4], frames[6], frames[7]), page);
		leave(host);
	}

	@Test
	public void getucSetsTheOnlineCountAndError59LogsInAgainAsAGuest() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		Host.site().announce(100, new JSONObject("{\"cmdid\":\"getuc\",\"count\":4321}"));
		// Gives the module 300 ms to put getuc's count into the online counter view.
		host.run(300);
		assertEquals("4321", ((TextView) roomView(host, "zqm_avatarOnline")).getText().toString());

		// Error code 59 must make the module send a fresh loginreq as guest uid 0 and show the
		// toast.
		int before = Host.site().chatFrames(100).size();
		Host.site().announce(100, new JSONObject("{\"cmdid\":\"error\",\"code\":59}"));
		JSONObject login = next(host, 100, before, "loginreq");
		assertEquals(0, login.getInt("uid"));
		assertEquals("您的帐号已在别处登录。", ShadowToast.getTextOfLatestToast());
		leave(host);
	}

	@Test
	public void chatScrollsAsBarrageInFullScreenWithSystemMessagesInTheTopRow() throws Exception {
		Host host = started();
		// Sends a system message and then a chat. Once the chat text has reached the page, the
		// barrage is drawn for 40 frames so both have scrolled into view.
		MarqueeView barrage = inFullScreenAfter(host, "弹幕来了", "{\"cmdid\":\"sysmsg\",\"content\":\"系统公告\"}",
				"{\"cmdid\":\"chatmessage\",\"fromname\":\"路人\",\"content\":\"弹幕来了\"}");
		assertTrue(barrage.getVisible());
		Bitmap screen = Bitmap.createBitmap(barrage.getWidth(), barrage.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 40; frame++) { // what the display does for each frame
			screen.eraseColor(Color.BLACK);
			barrage.draw(new Canvas(screen));
		}
		// Rows lie two text sizes apart and each band is the font size plus 3 pixels tall. With a
		// text size of 20, rows are 40 pixels apart, row 0's band starts 43 pixels below the text
		// origin, and row 1's starts 83 pixels below it.
		int row = (int) (barrage.getTextSize() * 2), height = (int) barrage.getfontSize() + 3;
		int top = barrage.getTextPosOrigin() + row + 3;
		assertTrue(shows(screen, top, height, 0xFFFFFF00)); // row 0: the system message in yellow
		assertTrue(shows(screen, top + row, height, Color.WHITE)); // row 1: the chat
		// Row 1 holds only the white chat; the yellow system message stays in row 0.
		assertFalse(shows(screen, top + row, height, 0xFFFFFF00));
		leave(host);
	}

	@Test
	public void aChatMessageWaitsUntilABarrageRowHasRoom() throws Exception {
		Host host = started();
		String[] chat = new String[5];
		for (int i = 1; i <= 5; i++) {
			chat[i - 1] = "{\"cmdid\":\"chatmessage\",\"fromname\":\"路人\",\"content\":\"弹幕" + i + "\"}";
		}
		MarqueeView barrage = inFullScreenAfter(host, "弹幕5", chat);

		// rows 1 to 4 take the first four, one a frame; the fifth follows the first in row 1
		Bitmap screen = Bitmap.createBitmap(barrage.getWidth(), barrage.getHeight(), Bitmap.Config.ARGB_8888);
		int row = (int) (barrage.getTextSize() * 2), height = (int) barrage.getfontSize() + 3;
		int top = barrage.getTextPosOrigin() + row + 3;
		// Draws at least 10 frames, then keeps drawing, for at most 1000 frames, while any of rows
		// 2 to 4 shows white. The loop stops once the chats in those rows have scrolled off, and
		// row 1 must still show white then.
		for (int frame = 0; frame < 10 || frame < 1000 && rowsShow(screen, top + 2 * row, row, height, 3); frame++) {
			screen.eraseColor(Color.BLACK);
			barrage.draw(new Canvas(screen));
		}
		assertTrue(shows(screen, top + row, height, Color.WHITE)); // the fifth is still on its way
		leave(host);
	}

	@Test
	public void sendMsgToServAndTheInputViewSendAChatMessage() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		int before = Host.site().chatFrames(100).size();
		// The same chatmessage frame must result from each sending path: the page call, typing in
		// the input view, and the send button after the emoticon pan is opened.
		host.call("sendMsgToServ", "{\"msg\":\"大家好\"}");
		assertEquals("大家好", next(host, 100, before, "chatmessage").getString("content"));

		host.call("showInputView", "{\"x\":0,\"y\":0,\"w\":320,\"h\":60}");
		before = Host.site().chatFrames(100).size();
		host.type("zqm_editText1", "加油");
		assertEquals("加油", next(host, 100, before, "chatmessage").getString("content"));

		host.tap("zqm_emotImage", -1);
		((EditText) host.find("zqm_editText1")).setText("666");
		before = Host.site().chatFrames(100).size();
		host.tap("zqm_senderImage", -1);
		assertEquals("666", next(host, 100, before, "chatmessage").getString("content"));
		leave(host);
	}

	@Test
	public void aGuestIsSentToLogInInsteadOfChatting() throws Exception {
		Host host = started();
		// An empty token enters as a guest, and the chat login frame carries uid 0.
		assertEquals(0, watch(host, 100, "").getInt("uid"));
		int before = Host.site().chatFrames(100).size();
		List<String> log = new ArrayList<String>();
		host.call("sendMsgToServ", "{\"msg\":\"大家好\"}");
		// A guest's page message must open the login window instead of being sent.
		awaitSaid(host, log, "onOpenWin('login')");

		// Entering full screen and touching the chat input there must only toast. After leaving
		// full screen, typing into the input view must open the landing window.
		press(host, "zqm_fullscreenView");
		press(host, "zqm_chatImeView");
		assertEquals("请登录后发言", ShadowToast.getTextOfLatestToast());
		press(host, "zqm_fullscreenView");
		host.call("showInputView", "{\"x\":0,\"y\":0,\"w\":320,\"h\":60}");
		host.type("zqm_editText1", "你好");
		awaitSaid(host, log, "onOpenWin('landing')");
		// With a 200 ms limit, next returns null when no chatmessage frame arrives, proving the
		// guest sent nothing.
		assertNull(next(host, 100, before, "chatmessage", 200));
		leave(host);
	}

	@Test
	public void sendGiftToAnchorSendsGiftUseWithPidAndCount() throws Exception {
		Host host = started();
		watch(host, 100, XIAOMING);
		int before = Host.site().chatFrames(100).size();
		// The gift id arrives as a string and must be sent as the numeric pid, with count passed
		// through.
		host.call("sendGiftToAnchor", "{\"gift\":\"6\",\"count\":3}");
		JSONObject gift = next(host, 100, before, "Gift.Use");
		assertEquals(6, gift.getInt("pid"));
		assertEquals(3, gift.getInt("count"));

		before = Host.site().chatFrames(100).size();
		// Because the non-numeric gift sends nothing, the first Gift.Use after before must be gift
		// 8.
		host.call("sendGiftToAnchor", "{\"gift\":\"rocket\",\"count\":1}"); // not a gift id: nothing is sent
		host.call("sendGiftToAnchor", "{\"gift\":8,\"count\":1}");
		assertEquals(8, next(host, 100, before, "Gift.Use").getInt("pid"));
		leave(host);
	}

	/** Touches that control of the room view, showing its toolbars first when they are hidden. */
	private static void press(Host host, String idName) throws Exception {
		// Tapping the main video view brings up the hidden toolbars, so the following tap reaches
		// a visible control. The 100 ms run lets the tap's work finish before the caller checks
		// anything.
		if (!roomView(host, idName).isShown()) {
			host.tap("zqm_roomVideoView_main", -1);
		}
		host.tap(idName, -1);
		host.run(100);
	}

	/** Watches room 100 in full screen, where the site sends those frames; the barrage once the page has the text. */
	private static MarqueeView inFullScreenAfter(Host host, String text, String... frames) throws Exception {
		watch(host, 100, XIAOMING);
		// Lets 200 ms of host work pass after entering full screen before announcing, then waits
		// until text shows up in the page output.
		press(host, "zqm_fullscreenView");
		host.run(200);
		for (String frame : frames) {
			Host.site().announce(100, new JSONObject(frame));
		}
		awaitSaid(host, new ArrayList<String>(), text);
		return (MarqueeView) host.find("zqm_TextMarqueeView");
	}

	/** Whether some of that many rows from top (each row apart) shows white. */
	private static boolean rowsShow(Bitmap screen, int top, int row, int height, int rows) {
		for (int i = 0; i < rows; i++) {
			if (shows(screen, top + row * i, height, Color.WHITE)) {
				return true;
			}
		}
		return false;
	}

	/** Whether some pixel in that band of rows has that colour. */
	private static boolean shows(Bitmap screen, int top, int height, int color) {
		// Clamps the band to the bitmap's height, so a band past the bottom is empty. Only exact
		// ARGB matches count, so blended edge pixels are ignored.
		for (int y = top; y < Math.min(top + height, screen.getHeight()); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (screen.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}
}
