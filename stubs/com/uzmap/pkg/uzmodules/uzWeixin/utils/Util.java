/*
 * Stand-in for the app engine's WeChat module helper Util (com.uzmap.pkg.uzmodules.uzWeixin.utils;
 * the engine is a host program and is not served by any registry): the WeChat app id the app is
 * configured with, read from the application's meta-data "wx_appid" in the manifest
 * (<meta-data android:name="wx_appid" android:value="..."/>). null when it is not there.
 */
package com.uzmap.pkg.uzmodules.uzWeixin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {
	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("wx_appid");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
