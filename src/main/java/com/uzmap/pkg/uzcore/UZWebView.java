/*
 * A WebView subclass that sends native events to listeners registered from script, kept in t by
 * integer event code. a(d) stores a listener and starts its matching native source, such as the
 * battery receivers, the n helper, or tap or swipe detection; b(int) removes a listener and stops
 * that source; and a(int, JSONObject, String) delivers an event to whatever listener is stored for
 * it. Touch handling turns short taps and fast flings into events 11 and 14 to 17, and
 * over-scrolling to the bottom raises event 6. Many operations return early once w() is true, and
 * destroy stops each source and drops references.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

import com.uzmap.pkg.uzcore.external.layout.I;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class UZWebView extends I implements DownloadListener {
	private int d_3;
	private UZAppActivity h;

	private boolean u;
	private boolean v;
	private VelocityTracker s;
	private long o;

	/**
	 * Registered listeners keyed by event code; registering the same code again replaces the
	 * earlier entry.
	 */
	private WeakHashMap<Integer, com.uzmap.pkg.uzcore.uzmodule.a.d> t;

	private q j;
	private r l;
	private String f;
	private com.uzmap.pkg.uzcore.uzmodule.e g;
	private l k;
	private p m;

	private com.uzmap.pkg.uzcore.external.a.g n;

	/**
	 * Time of the last bottom-reached check, used by u() to throttle event 6; it starts at
	 * construction time.
	 */
	private long p = SystemClock.uptimeMillis();

	private BatteryLow r;
	private Battery q;

	private com.uzmap.pkg.uzcore.uzmodule.b i;

	private boolean w;

	private int e;

	/**
	 * Shared id counter, post-incremented per instance, so the first view gets id -1, the next 0,
	 * and so on.
	 */
	static int a = -1;

	static float b = c.a().d;

	public UZWebView(int inType, Context context, l inWin) {
		super(context);
		k = inWin;
		d_3 = inType;
		h = (UZAppActivity) context;
		t = new WeakHashMap<Integer, com.uzmap.pkg.uzcore.uzmodule.a.d>(20);
		setDownloadListener(this);
		e = a++;
	}

	public UZWebView(Context context) {
		super(context);
        // Only the three-argument constructor can build a usable view.
        throw new RuntimeException("can not access!");
	}

	protected void a() {
		setLayoutAnimation(null);
		setAnimation(null);

		// set global interface settings
		setNetworkAvailable(false);
		// Settings objects are created in order: j from the widget's res flag, then the downloader
		// m, then the client l, and finally i with the same res and domain.
		UZWidgetInfo info = getWidgetInfo();
		boolean res = info.res;
		String domain = info.getDomain();

		// setup settings
		j = new q(this);
		j.a(res);

		// setup downloader
		m = new p();
		m.a(h);
		a(m);

		// setup webclient
		if (com.uzmap.pkg.uzcore.external.d.a < Build.VERSION_CODES.HONEYCOMB) {
			l = new r();
		} else {
			l = new s();
		}

		l.a(h);
		l.a(res, domain);

		l.a(info.smartUpdate);
		a(l);

		i = new com.uzmap.pkg.uzcore.uzmodule.b();
		i.a(this, res, domain);
		if (com.uzmap.pkg.uzcore.external.d.a >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (w()) {
			return false;
		}

		boolean consume = super.onTouchEvent(ev);
		// The tracker is obtained lazily, because B() recycles it and sets it to null after each
		// fling check.
		if (s == null) {
			s = VelocityTracker.obtain();
		}
		s.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				o = SystemClock.uptimeMillis();
				z();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				A();
				// Up and cancel are always reported as consumed, whatever the superclass returned.
				consume = true;
				break;
		}

		return consume;
	}

	private void z() {
		if (!isFocused()) {
			requestFocus();
		}
	}

	private void A() {
		if (g()) {
			final int tap = ViewConfiguration.getTapTimeout();
			long now = SystemClock.uptimeMillis();
			long gap = now - o;
			// a short touch counts as a click
			if (gap <= tap) {
				a(11, null, null);
			}
		}
		// Fling detection runs only after a listener for an event from 14 to 17 has set u.
		if (f()) {
			B();
		}
	}

	private boolean B() {
		VelocityTracker tracker = s;
		// Velocities are in pixels per second, and both axes are divided by the static scale b.
		tracker.computeCurrentVelocity(1000);

		final int xVelocity = (int) (tracker.getXVelocity() / b);
		final int yVelocity = (int) (tracker.getYVelocity() / b);

		if (s != null) {
			s.recycle();
			s = null;
		}

		return a(xVelocity, yVelocity);
	}

	private boolean a(int x, int y) {
		final int absY = y < 0 ? -y : y;
		final int absX = x < 0 ? -x : x;
		final int rate = 1000;
		// The dominant axis must exceed 1000 in magnitude. Example: x = 1500, y = -300 gives absX
		// > absY and x > 1000, so J() fires 15; the y checks fail because absY is not greater than
		// absX.
		if (x > rate && absX > absY) {
			J();
		} else if (x < -rate && absX > absY) {
			I();
		}
		if (y > rate && absY > absX) {
			l();
		} else if (y < -rate && absY > absX) {
			k();
		}
		return false;
	}

	public void a(final String script) {
		if (h != null) {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					// Uses evaluateJavascript when external.d.a is at least KITKAT, and a
					// javascript: URL below that; after destroy h is null and nothing runs.
					if (com.uzmap.pkg.uzcore.external.d.a >= Build.VERSION_CODES.KITKAT) {
						evaluateJavascript(script, null);
					} else {
						loadUrl("javascript:" + script);
					}
				}
			};
			h.runOnUiThread(action, 0);
		}
	}

	public boolean a(int inType) {
		return inType == d_3;
	}

	public void a(boolean flag) {
		j.b(flag);
	}

	protected void a(UZWebView webView, final String url) {
		if (!w()) {

			if (webView.h()) {
				k.a(-1, "加载中", null, false);
			}
			if (webView.copyBackForwardList().getSize() > 0) {
				i.a();
			}

			// Starting a new page drops every registered listener.
			t.clear();

			// Only a view of type 0 passes the page to k.
			if (a(0)) {
				k.a(webView, url);
			}
		}
	}

	protected void b(UZWebView webView, final String url) {
		if (!w()) {
			k.b(webView, url);
		}
	}

	public int b() {
		return e;
	}

	public com.uzmap.pkg.uzcore.uzmodule.b c() {
		return i;
	}

	public int d() {
		return h.getVisualWidth(true);
	}

	public int e() {
		return h.getVisualHeight(true);
	}

	public boolean f() {
		return u;
	}

	public void b(boolean flag) {
		u = flag;
	}

	public boolean g() {
		return v;
	}

	public void c(boolean flag) {
		v = flag;
	}

	public void d(boolean flag) {
		w = flag;
	}

	public boolean h() {
		return w;
	}

	public int i() {
		return UZCoreUtil.pixToDip(getWidth());
	}

	public int j() {
		return UZCoreUtil.pixToDip(getHeight());
	}

	public void a(com.uzmap.pkg.uzcore.uzmodule.a.d args) {
		// Nothing is stored when args.b() is true.
		if (!args.b()) {
			switch (args.a) {
				case 4:
					G();
					break;
				case 5:
					E();
					break;
				case 8:
					// Events 8 and 9 are registered only on a type-0 view; any other view returns
					// before storing them.
					if (a(0)) {
						k.d(true);
					} else {
						return;
					}
					break;
				case 9:
					if (!a(0)) {
						return;
					}
					break;
				case 11:
					c(true);
					break;
				case 12:
					C();
					break;
				case 14:
				case 15:
				case 16:
				case 17:
					// Events 14 to 17 share the one u flag; b(int) has no case for them, so the
					// flag stays set after their removal.
					b(true);
					break;
			}
			this.t.put(args.a, args);
		}
	}

	public void b(int event) {
		com.uzmap.pkg.uzcore.uzmodule.a.d listener = this.t.remove(event);
		// Side effects are undone only when a listener was actually stored for that event.
		if (listener != null) {
			switch (event) {
				case 4:
					H();
					break;
				case 5:
					F();
					break;
				case 8:
					if (a(0)) {
						k.d(false);
					}
					break;
				case 11:
					c(false);
					break;
				case 12:
					D();
					break;
			}
		}
	}

	protected boolean a(int event, JSONObject jsonValue, String value) {
		// Returns true only when a listener exists for the event. When jsonValue is given it takes
		// precedence over the string value.
		if (t.size() == 0) {
			return false;
		}
		boolean rs = false;
		com.uzmap.pkg.uzcore.uzmodule.a.d listener = t.get(event);
		if (listener != null) {
			if (jsonValue != null) {
				listener.success(jsonValue, false);
			} else {
				listener.success(value, false, false);
			}
			rs = true;
		}
		return rs;
	}

	private void C() {
		// n is created and started only once; its callback re-enters as event 12, and the start is
		// posted to run on this view's message queue.
		if (n == null) {
			n = new com.uzmap.pkg.uzcore.external.a.g();
			n.a(new com.uzmap.pkg.uzcore.external.a.f() {
				@Override
				public void a() {
					UZWebView.this.a(12, null, null);
				}
			});
			post(new Runnable() {
				@Override
				public void run() {
					n.a();
				}
			});
		}
	}

	private void D() {
		// When n is null this only leaves it null; destroy relies on that to call D()
		// unconditionally.
		if (n != null) {
			n.b();
			b(12);
		}
		n = null;
	}

	private void E() {
		// The receiver is created once and registered on the activity for ACTION_BATTERY_CHANGED;
		// F() unregisters it and calls its a().
		if (q == null) {
			q = new Battery(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		h.registerReceiver(q, filter);
	}

	private void F() {
		// Acts only when a receiver exists, so calling this after it has already been released
		// does nothing.
		if (q != null) {
			h.unregisterReceiver(q);
			q.a();
			q = null;
		}
	}

	private void G() {
		// Same pattern as E(), but it listens for ACTION_BATTERY_LOW and is released by H().
		if (r == null) {
			r = new BatteryLow(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		h.registerReceiver(r, filter);
	}

	private void H() {
		if (r != null) {
			h.unregisterReceiver(r);
			r.a();
			r = null;
		}
	}

	private void I() {
		a(14, null, null);
	}

	private void J() {
		a(15, null, null);
	}

	protected void k() {
		a(16, null, null);
	}

	protected void l() {
		a(17, null, null);
	}

	public void a(View child, ViewGroup.LayoutParams parms, String fixed) {
		if (!w()) {
			k.a(child, parms, fixed);
		}
	}

	public void a(View child) {
		if (!w()) {
			k.a(child);
		}
	}

	protected void b(String url) {
		if (w() || TextUtils.isEmpty(url)) {
			return;
		}
		loadUrl(url);
	}

	public void c(String url) {
		if (w() || TextUtils.isEmpty(url)) {
			return;
		}
		loadUrl(url);
	}

	public void d(String inData) {
		if (w() || TextUtils.isEmpty(inData)) {
			return;
		}
		loadData(inData, "text/html", "UTF-8");
	}

	public int m() {
		return d_3;
	}

	public l n() {
		return k;
	}

	public boolean o() {
		return d_3 != 0;
	}

	public String p() {
		return w() ? null : k.n();
	}

	public String q() {
		return w() ? "" : f;
	}

	public void e(String url) {
		this.f = url;
	}

	public com.uzmap.pkg.uzcore.uzmodule.e r() {
		return w() ? null : k.q();
	}

	public void a(com.uzmap.pkg.uzcore.uzmodule.e pageParam) {
		this.g = pageParam;
	}

	public com.uzmap.pkg.uzcore.uzmodule.e s() {
		return w() ? null : g != null ? g : new com.uzmap.pkg.uzcore.uzmodule.e(null);
	}

	public UZWidgetInfo getWidgetInfo() {
		return w() ? null : k.m();
	}

	public void a(UZModuleContext args) {
		f parent = (f) getParent();
		if (parent != null) {
			parent.a(args);
		}
	}

	public void t() {
		f parent = (f) getParent();
		if (parent != null) {
			parent.c();
		}
	}

	public boolean a(Runnable action, int delayMillis) {
		// Posts on the view while it is shown, otherwise through the activity; the method always
		// returns true.
		if (isShown()) {
			postDelayed(action, delayMillis);
		} else {
			h.runOnUiThread(action, delayMillis);
		}
		return true;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		if (h()) {
			k.p();
		}
		m.a(h, url, userAgent, contentDisposition, mimetype, contentLength);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Bottom is reached either when the vertical scroll is clamped with a positive scrollY, or
		// when scrollY plus the view height equals the content height scaled by b.
		if (clampedY && scrollY > 0) {
			u();
		} else {
			int bottom = scrollY + getHeight();
			int contentHeight = (int) (getContentHeight() * b);
			if (contentHeight == bottom) {
				u();
			}
		}
	}

	protected void u() {
		long now = SystemClock.uptimeMillis();
		long span = now - p;
		p = now;
		// Event 6 fires only when more than 200 ms have passed since the previous call. p is
		// updated even when the event is suppressed: calls at 1000, 1150 and 1400 ms give spans of
		// 150 (no event) and 250 (fires).
		if (span > 200) {
			a(6, null, "");
		}
	}

	@Override
	public void destroy() {
		if (w()) {
			return;
		}
		// Each native source is stopped and the view is detached before references are cleared,
		// because D, F and H need h and t.
		x();
		D();
		F();
		H();
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		i.a(this);
		if (com.uzmap.pkg.uzcore.external.d.a >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Loads a blank page only when external.d.a is at least JELLY_BEAN_MR2.
			loadUrl("about:blank");
		}
		t.clear();
		i = null;
		k = null;
		j = null;
		h = null;
		super.destroy();
	}
}
