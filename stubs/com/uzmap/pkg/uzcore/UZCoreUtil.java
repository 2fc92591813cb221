/*
 * Stand-in for the app engine's UZCoreUtil (the engine is a host program and is not served by any
 * registry): the cookie store shared by the engine's HTTP tasks, its log and dip conversion.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;
import android.util.Log;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

public class UZCoreUtil {
	private static final CookieStore COOKIES = new CookieManager().getCookieStore();

	/** The cookies stored for the URL, as a Cookie header value ("a=1; b=2"), or null. */
	public static String getCookie(String url) {
		StringBuilder header = new StringBuilder();
		for (HttpCookie cookie : COOKIES.get(URI.create(url))) {
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return header.length() == 0 ? null : header.toString();
	}

	/** Stores the cookies of a Set-Cookie header value received from the URL. */
	public static void setCookie(String url, String setCookie) {
		URI uri = URI.create(url);
		try {
			for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
				COOKIES.add(uri, cookie);
			}
		} catch (IllegalArgumentException e) {
			logd("bad cookie from " + url + ": " + setCookie);
		}
	}

	public static void logd(String msg) {
		Log.d("UZCoreUtil", msg);
	}

	public static int pixToDip(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
