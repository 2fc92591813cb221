/*
 * Static wrappers that send messages to Android's Log at info, debug, error and verbose levels,
 * all under one fixed tag so the entries can be filtered together.
 */
package com.dorrobex.battlestandard;

import android.util.Log;

/**
 * Log 记录器。
 */
public class Logger {
    private static final String TAG = "BattleStandard";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message, Throwable tr) {
        Log.d(TAG, message, tr);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
