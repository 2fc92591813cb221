/*
 * Robolectric tests of smaller page-facing calls: cache clearing, the mobile-network dialog, order
 * encryption, logged notices and the gift button's state. Most drive the module through Host.call
 * and compare the host's output lines from said(), which returns only what was recorded since the
 * previous read. started() dismisses the update dialog raised by the start-up check, so any later
 * dialog belongs to the test.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class PageUtilitiesTest {
	@Test
	public void clearCurrentCacheDeletesTheCachedFilesAndTheWebViewDatabases() throws Exception {
		Host host = started();
		File cached = write(new File(host.activity.getCacheDir(), "img/a.png"));
		File later = write(new File(host.activity.getCacheDir(), "later.tmp"));
		// Dated an hour ahead, this file must survive the clearing while the older cached file is
		// deleted.
		later.setLastModified(System.currentTimeMillis() + 3600000);
		write(host.activity.getDatabasePath("webview.db"));
		write(host.activity.getDatabasePath("webviewCache.db"));

		host.call("clearCurrentCache", "{}");

		assertFalse(cached.exists());
		assertTrue(later.exists());
		// Every database file must be gone afterwards, not only the two web view ones written
		// here.
		assertEquals(Arrays.asList(), Arrays.asList(host.activity.databaseList()));
	}

	@Test
	public void theMobileNetworkDialogGoesOnOrLeavesTheRoom() throws Exception {
		Host host = started();
		host.call("showNonWifiDialog", "{}");
		assertTrue(host.said().contains("dialog  [直播TV] [您正在使用2G/3G网络，继续播放会产生流量费用，是否继续？] [No] [Yes]"));
		// Yes only closes the dialog and records nothing. No returns the activity to portrait,
		// calls the page's onBtnBack and logs destroy.
		host.dialog("Yes");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(), host.said());

		host.call("showNonWifiDialog", "{}");
		host.said();
		host.dialog("No");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		assertEquals(Arrays.asList("page    onBtnBack()", "log     流程: destroy"), host.said());
	}

	@Test
	public void getEncryptedGivesTheOrderEncodedWithTheKey() throws Exception {
		Host host = new Host();
		String json = new JSONObject().put("askid", "a1").put("amount", 10f).put("payFrom", "app").toString();
		String data = encrypted(host, "{\"askid\":\"a1\",\"amount\":\"10\",\"payFrom\":\"app\"}");

		// The result must be Base64 of the same length as the compact JSON encoded directly, e.g.
		// 50 characters give (50 + 2) / 3 * 4 = 68. It must still differ from that plain encoding
		// and change when askid changes.
		assertTrue(data.matches("[A-Za-z0-9+/]*=*"));
		assertEquals((json.length() + 2) / 3 * 4, data.length());
		assertNotEquals(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), data);
		assertNotEquals(data, encrypted(host, "{\"askid\":\"a2\",\"amount\":\"10\",\"payFrom\":\"app\"}"));
	}

	@Test
	public void thePagesNoticesAreLoggedAndCleaningReachesTheEventModule() throws Exception {
		Host host = new Host();
		host.call("printLog", "{\"msg\":\"hello\"}");
		host.call("trackEvent", "{}");
		host.call("orientationDidChanged", "{}");
		host.call("onPayForProduct", "{\"product\":\"gold\",\"count\":2}");
		host.call("onAppDestroyed", "{}");
		// Destroying the controller runs the modules' cleanup, which adds the last two log lines:
		// zhanqiMD's onClean and then EventMD's.
		host.controller.destroy();

		assertEquals(Arrays.asList("log     流程: EventMD, printLog:hello", "log     流程: EventMD, trackEvent.",
				"log     流程: EventMD, orientationDidChanged", "log     流程:EventMD, onPayForProduct.",
				"log     流程:EventMD, onAppDestroyed.", "log     zhanqiMD onClean.", "log     流程:EventMD, onMDClean."),
				host.said());
	}

	@Test
	public void closeGiftFrameResetsTheInputViewsGiftState() throws Exception {
		Host host = new Host();
		host.call("onLoginOut", "{}");
		host.call("showInputView", "{\"x\":0,\"y\":0,\"h\":120}");
		host.said();
		host.tap("zqm_giftImage", -1);
		List<String> opened = host.said();

		host.call("closeGiftFrame", "{}");
		host.said();
		host.tap("zqm_giftImage", -1);
		// Without the reset the second press would close the frame: the page would get closeGiftFrame().
		assertEquals(opened, host.said());
	}

	/** The engine's part once the page has told the module that the app started (and put off the update). */
	private static Host started() throws Exception {
		Host host = new Host();
		host.call("onAppStarted", "{}");
		// Runs the host in 100 ms steps for up to 5 seconds until the update dialog shows, then
		// cancels it.
		for (int waited = 0; !String.join("\n", host.said()).contains("dialog  [战旗升级]"); waited += 100) {
			assertTrue(waited < 5000);
			host.run(100);
		}
		host.dialog("取消");
		return host;
	}

	/**
	 * Creates the parent directories first and then writes 100 bytes.
	 */
	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[100]);
		}
		return file;
	}

	private static String encrypted(Host host, String args) throws Exception {
		host.call("getEncrypted", args);
		for (String line : host.said()) {
			if (line.startsWith("success ")) {
				// The result is the JSON between the line's first comma and its last character,
				// and its data field is returned.
				return new JSONObject(line.substring(line.indexOf(',') + 1, line.length() - 1)).getString("data");
			}
		}
		throw new AssertionError("no result");
	}
}
