/*
 * Starts UpdateService as the update dialog's intent would and follows its notification until the
 * download ends in failure. download() polls notification 0 for up to 5000 ms for the failure
 * text, then checks its title and that the service stopped itself. In the first test the offered
 * file is downloaded in full, is not writable by others, and starts no install activity. A missing
 * file leaves the target empty. A restart without an intent returns START_NOT_STICKY and stops the
 * service.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltaria.zhanqiAndroidPad.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.ModuleExample.Host;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	@Test
	public void theOfferedFileIsDownloadedAndRefusedAsItIsNotSignedAsTheApp() throws Exception {
		Host host = new Host();
		File dir = new File(host.activity.getCacheDir(), "update");
		Notification notification = download(host, "http://updates.example/files/update.bin", dir);

		// The service names the file from the version extra, so version 9.0.0 gives
		// BattleStandard.9.0.0.apk.
		File apk = new File(dir, "BattleStandard.9.0.0.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/sitestandin/update.bin").toPath()), Files.readAllBytes(apk.toPath()));
		assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		View shown = notification.contentView.apply(host.activity, null);
		String title = ((TextView) shown.findViewById(R.id.notificationTitle)).getText().toString();
		// The custom content view's title keeps the last progress text, a percentage.
		assertTrue(title, title.matches("战旗直播更新正在下载:\\d+%"));
		// No activity was started, so the downloaded file was never opened for installing.
		assertNull(shadowOf((Application) host.activity.getApplicationContext()).getNextStartedActivity());
	}

	@Test
	public void aMissingFileEndsInFailure() throws Exception {
		Host host = new Host();
		File dir = new File(host.activity.getCacheDir(), "update");
		download(host, "http://updates.example/files/missing.apk", dir);
		// length() returns 0 for an empty file or one never created, so either passes.
		assertEquals(0, new File(dir, "BattleStandard.9.0.0.apk").length());
	}

	@Test
	public void aRestartWithoutAnIntentStopsTheService() {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Robolectric passes a null intent, as Android does for a restarted sticky service.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Starts the service as Android does with the update dialog's intent; returns its notification once failed and stopped. */
	private static Notification download(Host host, String url, File dir) throws Exception {
		Intent intent = new Intent(host.activity, UpdateService.class).putExtra("url", url)
				.putExtra("version", "9.0.0").putExtra("force", 0).putExtra("content", "新版本")
				.putExtra("cachedir", dir.toString());
		// startCommand(0, 1) delivers the intent once, with start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int waited = 0; waited < 5000; waited += 100) {
			host.run(100);
			Notification notification = shadowOf(manager).getNotification(0);
			if ("下载失败".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				assertEquals("战旗TV 9.0.0", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
				assertTrue(shadowOf(service).isStoppedBySelf());
				return notification;
			}
		}
		throw new AssertionError("the download did not end in 下载失败");
	}
}
