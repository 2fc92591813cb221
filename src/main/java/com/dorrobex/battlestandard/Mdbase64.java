package com.dorrobex.battlestandard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 as the site's room JSON uses it: the flashvars fields "Servers" and "cdns" carry JSON
 * text encoded in base64 (SingletonFaceMD.Channel).
 */
public class Mdbase64 {

	/** The UTF-8 text that the base64 string encodes. */
	public static String decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
