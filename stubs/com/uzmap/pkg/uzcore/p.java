/*
 * Stand-in for the app engine (a host program that no registry serves): the downloader: it hands a file
 * that the page starts to download to the system, which opens its URL.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;
import android.net.Uri;

public class p {
	public void a(UZAppActivity activity) {
	}

	public void a(UZAppActivity activity, String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
