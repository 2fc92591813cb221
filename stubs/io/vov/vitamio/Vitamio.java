/*
 * Stand-in for Vitamio's Vitamio class (io.vov.vitamio; the video renderer is not served by any
 * registry). The real one unpacks its native decoder libraries from a raw resource into the app's
 * data directory once; this one unpacks the raw resource it is handed the same way (into
 * <dataDir>/libs/) and decodes nothing with it.
 */
package io.vov.vitamio;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Vitamio {
	private static File libFile(Context ctx) {
		return new File(new File(ctx.getApplicationInfo().dataDir, "libs"), "libarm");
	}

	/** Whether the libraries were unpacked into this app's data directory. */
	public static boolean isInitialized(Context ctx) {
		return libFile(ctx).exists();
	}

	/** Unpacks the raw resource rawId into the app's data directory; false if it cannot. */
	public static boolean initialize(Context ctx, int rawId) {
		File lib = libFile(ctx);
		lib.getParentFile().mkdirs();
		try (InputStream in = ctx.getResources().openRawResource(rawId)) {
			Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Resources.NotFoundException e) {
			return false;
		} catch (IOException e) {
			lib.delete();
			return false;
		}
	}
}
