/*
 * Stand-in for TalkingData's TCAgent (com.tendcloud.tenddata; the analytics service is not served
 * by any registry). It sends nothing; it records what the app set up, in public static fields the
 * tests can read: the package that called init, and whether uncaught exceptions are to be
 * reported.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
	/** Whether the agent logs; the app sets it. */
	public static boolean LOG_ON = true;

	/** The package name of the app that called init, or null before init. */
	public static String initializedPackage;

	/** What the app last passed to setReportUncaughtExceptions. */
	public static boolean reportUncaughtExceptions;

	public static void init(Context context) {
		initializedPackage = context.getPackageName();
	}

	public static void setReportUncaughtExceptions(boolean report) {
		reportUncaughtExceptions = report;
	}
}
