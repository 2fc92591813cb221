/*
 * Stand-in for the app engine (a host program that no registry serves): finds the app's resources by
 * name, giving 0 where the app has none of that name and type.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {
	private static int find(String name, String type) {
		Context context = c.a().e;
		return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}

	public static int getResStringID(String name) {
		return find(name, "string");
	}

	public static int getResArrayID(String name) {
		return find(name, "array");
	}

	public static int getResBoolID(String name) {
		return find(name, "bool");
	}
}
