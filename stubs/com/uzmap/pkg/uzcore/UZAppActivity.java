/*
 * Stand-in for the app engine (a host program that no registry serves): the activity the page and its
 * modules run in. It holds the window (a RelativeLayout) with the web view in it.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class UZAppActivity extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private l window;
	private UZWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c.a().a(this);
		window = new l(this, new UZWidgetInfo("www.streamsite.example"));
		webView = new UZWebView(0, this, window);
		window.e(webView);
		setContentView(window);
	}

	public UZWebView getWebView() {
		return webView;
	}

	/** Runs the action on the main thread after the delay in milliseconds. */
	public void runOnUiThread(Runnable action, long delayMillis) {
		handler.postDelayed(action, delayMillis);
	}

	/** The width of the area the page is shown in, in pixels. */
	public int getVisualWidth(boolean inPixels) {
		int width = window.getWidth();
		return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
	}

	public int getVisualHeight(boolean inPixels) {
		int height = window.getHeight();
		return height > 0 ? height : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && window.o()) {
			webView.a(8, null, "");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
