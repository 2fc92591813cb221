/*
 * Stand-in for the app engine (a host program that no registry serves): the window that shows a page:
 * a RelativeLayout holding the web view (inside its parent f) and the views laid over the page.
 */
package com.uzmap.pkg.uzcore;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.uzmodule.e;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class l extends android.widget.RelativeLayout {
	private static final String TAG = "UZWindow";
	private final UZWidgetInfo widgetInfo;
	private boolean keyToPage;
	private Toast progress;

	public l(UZAppActivity activity, UZWidgetInfo widgetInfo) {
		super(activity);
		this.widgetInfo = widgetInfo;
	}

	/** Puts the web view, inside its parent, into the window and sets it up. */
	void e(UZWebView webView) {
		f parent = new f(getContext());
		parent.addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(parent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.a();
	}

	/** Shows the progress text while the page loads. */
	public void a(int style, String text, String title, boolean cancelable) {
		progress = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
		progress.show();
	}

	/** Hides the progress text. */
	public void p() {
		if (progress != null) {
			progress.cancel();
			progress = null;
		}
	}

	/** With true, the back key goes to the page (event 8) instead of closing the window. */
	public void d(boolean flag) {
		keyToPage = flag;
	}

	boolean o() {
		return keyToPage;
	}

	public void a(UZWebView webView, String url) {
		Log.d(TAG, "page started: " + url);
	}

	public void b(UZWebView webView, String url) {
		p();
		Log.d(TAG, "page finished: " + url);
	}

	public void a(View child, ViewGroup.LayoutParams params, String fixed) {
		addView(child, params);
	}

	public void a(View child) {
		removeView(child);
	}

	public String n() {
		return "root";
	}

	public e q() {
		return new e(null);
	}

	public UZWidgetInfo m() {
		return widgetInfo;
	}
}
