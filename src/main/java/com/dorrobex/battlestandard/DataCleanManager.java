package com.dorrobex.battlestandard;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The size of the app's cache, as SingletonEventMD reports it to the page. The cache counted is
 * the app's own cache directory (Context.getCacheDir()), the one clearCurrentCache empties.
 */
public class DataCleanManager {

	/** Bytes held by the files under the app's cache directory, sub-directories included. */
	public static long getAppCacheSize(Context context) {
		return getFolderSize(context.getCacheDir());
	}

	private static long getFolderSize(File dir) {
		long size = 0;
		File[] children = dir.listFiles();
		if (children == null) {
			return 0;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				size += getFolderSize(child);
			} else {
				size += child.length();
			}
		}
		return size;
	}

	/**
	 * A byte count as text: below 1024 in bytes ("512B"), above in KB, MB, GB or TB with at most
	 * two decimals and no trailing zeros ("1.5KB", "2MB").
	 */
	public static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		BigDecimal result = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return result.toPlainString() + units[unit];
	}
}
