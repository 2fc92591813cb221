/*
 * Stand-in for the app engine (a host program that no registry serves): the platform's SDK level.
 */
package com.uzmap.pkg.uzcore.external;

import android.os.Build;

public class d {
	public static final int a = Build.VERSION.SDK_INT;
}
