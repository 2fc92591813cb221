/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api; the push service is not served by any
 * registry). It keeps what the real service keeps for the app, in the app's SharedPreferences
 * ("jpush_standin"): the registration id, a random id made by the first init and kept from then
 * on, and whether push is stopped. getRegistrationID is "" until init has run, as with the real
 * service before it has registered. Nothing is received.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_STOPPED = "stopped";


	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Nothing is logged here, in debug mode or not. */
	public static void setDebugMode(boolean debug) {
	}

	/** Registers the app: gives it a registration id the first time. */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(KEY_REGISTRATION_ID)) {
			String id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}
}
