package com.dorrobex.battlestandard;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The screen brightness of the activity's window, 0–255, as RoomVideoView's brightness gesture
 * reads and sets it. Only the window changes; the system setting is left alone.
 */
public class BrightControl {

	/**
	 * The window's brightness if it has one set, else the system's brightness setting (255 when the
	 * setting is absent).
	 */
	public static int GetLightness(Activity activity) {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		if (brightness >= 0) {
			return Math.round(brightness * 255);
		}
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Sets the window's brightness to value / 255. */
	public static void SetLightness(Activity activity, int value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
