/*
 * Checks that getNativeSettings answers the page by loading a setNativeSettings script URL
 * carrying the cache size in bytes and the version string. The only cached file is 1500 bytes in a
 * subdirectory, so a cache value of 1500 shows that nested files are counted. The main looper is
 * idled before reading because the URL is only loaded once queued main-thread work has run.
 */
package com.dorrobex.battlestandard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSettingsTest {
	@Test
	public void getNativeSettingsGivesThePageTheCacheSizeAndVersion() throws Exception {
		UZAppActivity activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		UZWebView webView = activity.getWebView();
		zhanqiMD module = new zhanqiMD(webView);
		File sub = new File(activity.getCacheDir(), "img");
		sub.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(sub, "a.png"))) {
			out.write(new byte[1500]);
		}

		module.jsmethod_getNativeSettings(new UZModuleContext("{}", webView, "cb1"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("javascript:setNativeSettings({\"cache\":1500,\"ver\":\"v2.0.1\"})",
				shadowOf(webView).getLastLoadedUrl());
	}
}
