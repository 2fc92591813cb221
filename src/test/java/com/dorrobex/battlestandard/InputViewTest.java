/*
 * Robolectric tests of the chat input view that showInputView opens. They cover the emoticon pan
 * inserting and deleting smileys, the gift button toggling the page's gift frame, and a guest
 * being redirected. Each test enters room 100 through Room.enter with the user token or an empty
 * one for a guest. The @After hook leaves the room again, so the next test starts outside it.
 */
package com.dorrobex.battlestandard;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.teltaria.zhanqiAndroidPad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class InputViewTest {
	@After
	public void leaveTheRoom() throws Exception {
		Room.leave();
	}

	private static final String INPUT = "{\"x\":0,\"y\":0,\"w\":0,\"h\":48}";

	@Test
	public void emoticonPanInsertsSmileysAsImagesAndDeletesThemWhole() throws Exception {
		Host host = Room.enter(Room.USER);
		host.call("showInputView", INPUT);
		host.tap("zqm_emotImage", -1);

		ViewPager pager = (ViewPager) host.find("zq_vp_expression");
		// 31 smileys at 20 a page need 2 pages, and the pager shows one dot per page.
		assertEquals(2, pager.getAdapter().getCount()); // 31 smileys, 20 a page
		assertEquals(2, ((ViewGroup) host.find("zq_llyt_point")).getChildCount());
		// While the pan is open, the emoticon button shows the keyboard icon.
		assertEquals(R.drawable.btn_keyboard2x, Room.icon(host, "zqm_emotImage"));
		EditText edit = (EditText) host.find("zqm_editText1");
		edit.setText("ab");
		edit.setSelection(2);
		GridView page = (GridView) pager.getChildAt(0);
		// Item 0 inserts its code text at the cursor and shows it through a single ImageSpan.
		page.performItemClick(null, 0, 0);
		assertEquals("ab[微笑]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		page.performItemClick(null, 20, 0); // the delete key: the whole smiley
		assertEquals("ab", edit.getText().toString());
		page.performItemClick(null, 20, 0); // then one character
		assertEquals("a", edit.getText().toString());

		host.tap("zqm_emotImage", -1); // the keyboard icon closes the pan
		assertFalse(Room.shown(host, "zq_vp_expression"));
		assertEquals(R.drawable.emots2x, Room.icon(host, "zqm_emotImage"));
	}

	@Test
	public void giftButtonOpensAndClosesTheGiftFrameAndThePageMayCloseIt() throws Exception {
		Host host = Room.enter(Room.USER);
		host.call("showInputView", INPUT);
		host.tap("zqm_emotImage", -1);

		// The button alternates between opening and closing the frame. The page's closeGiftFrame
		// resets it, so after taps open, close, open, page close and tap, the page has seen two
		// onGiftBtnPressed.
		host.tap("zqm_giftImage", -1); // closes the emoticon pan and opens the gift frame
		assertFalse(Room.shown(host, "zq_vp_expression"));
		assertEquals(asList("onGiftBtnPressed()"), Room.said(host, "page"));
		host.tap("zqm_giftImage", -1);
		assertEquals(asList("closeGiftFrame()"), Room.said(host, "page"));
		host.tap("zqm_giftImage", -1);
		host.call("closeGiftFrame", "{}"); // the page closed it: the next press opens it again
		host.tap("zqm_giftImage", -1);
		assertEquals(asList("onGiftBtnPressed()", "onGiftBtnPressed()"), Room.said(host, "page"));
	}

	@Test
	public void guestsGiftButtonOpensTheLandingWindowInPortraitElseAToast() throws Exception {
		// An empty token enters as a guest, whose gift button redirects instead of opening the
		// frame.
		Host host = Room.enter("");
		host.call("showInputView", INPUT);

		host.tap("zqm_giftImage", -1);
		assertEquals(asList("onOpenWin('landing')"), Room.said(host, "page"));
		host.tap("zqm_giftImage", -1); // closes the frame state only
		// In landscape the same guest press shows a toast instead of the landing window.
		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		host.tap("zqm_giftImage", -1);
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
	}
}
