/*
 * Robolectric tests of the module's start-up path. onAppStarted leads to an update dialog and to a
 * push registration that binds this install to the current user id. On an sw600dp (pad)
 * configuration, the registration uses the pad package and only pad update offers raise a dialog.
 * Each test begins with startFresh, which logs out and clears the shared registration id and
 * TCAgent package. The tests then wait on output or site state through the polling helpers below.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void onAppStartedOffersTheUpdateAndRegistersPush() throws Exception {
		Host host = startFresh();
		host.call("onAppStarted", "{}");
		String dialog = waitFor(host, "dialog ");
		assertEquals("dialog  [战旗升级] [新版本：更流畅的直播与聊天。] [取消] [去更新]", dialog);
		// Waits up to 2000 ms, running the host's queued work 100 ms at a time, until TCAgent
		// records the package it was initialised with.
		for (int waited = 0; TCAgent.initializedPackage == null && waited < 2000; waited += 100) {
			host.run(100);
		}
		assertEquals("com.teltaria.zhanqiAndroidPad", TCAgent.initializedPackage);
		// Before any login the binding carries uid "0", the logged-out state that startFresh set
		// up.
		JSONObject binding = waitForBinding("0");
		assertEquals("com.example.liveapp", binding.getString("package"));

		// The update button must start UpdateService with every field of the offer, plus the
		// activity's cache directory as cachedir.
		host.dialog("去更新");
		Intent started = shadowOf(host.activity.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("http://updates.example/files/update.bin", started.getStringExtra("url"));
		assertEquals("9.0.0", started.getStringExtra("version"));
		assertEquals(0, started.getIntExtra("force", -1));
		assertEquals("新版本：更流畅的直播与聊天。", started.getStringExtra("content"));
		assertEquals(host.activity.getCacheDir().toString(), started.getStringExtra("cachedir"));

		// Logging in must move the same registration id's binding to uid 3001; waitForBinding
		// fails after 5 seconds otherwise.
		host.call("onLoginSuccess", "{\"token\":\"tok-3001-xiaoming\"}");
		waitForBinding("3001");

		// The settings listener now hands a settings change to the page.
		SetupMgr.getInstance(host.activity).WriteSettingPreferences("barrage", 0f);
		assertTrue(String.join("\n", host.said()).contains("page    onGetSettingDataFromObj('{\"barrage\":false"));
		SetupMgr.getInstance(host.activity).WriteSettingPreferences("barrage", 1f);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void aPadRegistersAsThePadAppAndIsOfferedOnlyPadUpdates() throws Exception {
		Host host = startFresh();
		host.call("onAppStarted", "{}");
		assertEquals("com.example.liveappPad", waitForBinding("0").getString("package"));
		// The pad asks for type 4; the stand-in offers its phone update (type 3) to phones only.
		waitFor(host, "log     Version Check OK");
		// The check has finished by now, so any latest dialog must be a dismissed one and never a
		// fresh update offer.
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(before == null || !before.isShowing());

		// Calls the update handler directly. The type 3 offer must leave the latest dialog
		// untouched. The forced type 4 offer must show a dialog with only the update button, which
		// neither an outside touch nor Back dismisses.
		updateCheck check = new updateCheck(host.activity);
		check.update(new JSONObject("{\"type\":3,\"force\":0,\"version\":\"9.0.0\",\"content\":\"手机版\",\"url\":\"u\"}"));
		assertSame(before, ShadowDialog.getLatestDialog());

		check.update(new JSONObject("{\"type\":4,\"force\":1,\"version\":\"9.0.0\",\"content\":\"平板版\",\"url\":\"u\"}"));
		assertTrue(host.said().contains("dialog  [战旗升级] [平板版] [去更新]"));
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A new engine part for a page whose user is not logged in, on an install push has not registered yet. */
	private static Host startFresh() throws Exception {
		Host host = new Host();
		host.call("onLoginOut", "{}");
		SingletonFaceMD.regId = null;
		TCAgent.initializedPackage = null;
		// Discards the output recorded so far, so the waits only match lines produced by the
		// test's own calls.
		host.said();
		return host;
	}

	/**
	 * Each round runs 100 ms of host work and then scans only the lines recorded since the last
	 * read. A line that doesn't match is dropped and not seen again. Gives up after 50 rounds.
	 */
	private static String waitFor(Host host, String start) throws InterruptedException {
		for (int waited = 0; waited < 5000; waited += 100) {
			host.run(100);
			for (String line : host.said()) {
				if (line.startsWith(start)) {
					return line;
				}
			}
		}
		throw new AssertionError("not seen: " + start);
	}

	/**
	 * Sleeps for real between checks instead of running the host, because the binding is read from
	 * the site using the shared regId, which may still be null early on.
	 */
	private static JSONObject waitForBinding(String uid) throws Exception {
		for (int waited = 0; waited < 5000; waited += 100) {
			JSONObject binding = SingletonFaceMD.regId == null ? null : Host.site().jpushBinding(SingletonFaceMD.regId);
			if (binding != null && binding.getString("uid").equals(uid)) {
				return binding;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("push registration for uid " + uid + " not seen");
	}
}
