/*
 * Drives the app's web view inside a Robolectric activity. It checks how page listeners, each
 * registered by event number and callback id, turn broadcasts, keys, sensor readings, scrolls and
 * touches into scripts for the page. Scripts are read back from the "UZPage" log tag, so the
 * helper idles the main looper before reading and keeps a running count of entries already
 * returned. Gestures are timed on the paused looper clock, and the last tests cover overlays, page
 * loads, downloads and teardown.
 */
package com.uzmap.pkg.uzcore;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dorrobex.battlestandard.zhanqiMD;
import com.uzmap.pkg.uzcore.uzmodule.a.d;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class UZWebViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private UZAppActivity activity;
	private UZWebView webView;
	/**
	 * This counts the "UZPage" entries already returned by scripts(). JUnit builds a new instance
	 * for each test, so the count starts at 0 every time.
	 */
	private int seen;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the web view exists
		// before any test uses it.
		activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		webView = activity.getWebView();
	}

	private void listen(int event, String callbackId) {
		webView.a(new d(event, webView, callbackId));
	}

	private void idleFor(long ms) {
		// Advances the paused main-looper clock by ms and runs whatever falls due in that time.
		// Every gap and hold time below is made this way.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The scripts the page was given since the last call. */
	private List<String> scripts() {
		// Idling first runs the scripts posted to the main thread, so they are logged before the
		// entries are read.
		shadowOf(getMainLooper()).idle();
		List<String> all = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UZPage")) {
			all.add(item.msg);
		}
		// Entries before index seen were returned by an earlier call. For example, with 3 entries
		// logged and seen at 1, it returns the last two and sets seen to 3.
		List<String> fresh = new ArrayList<String>(all.subList(seen, all.size()));
		seen = all.size();
		return fresh;
	}

	private void touch(int action, long down, float x, float y) {
		// The down time stays fixed for the whole gesture while the event time is the current
		// clock. A gesture's length is therefore the clock time idled between its events.
		webView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A press held for ms on the clock. */
	private void tap(long ms) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 100, 100);
		idleFor(ms);
		touch(MotionEvent.ACTION_UP, down, 100, 100);
	}

	/** A drag by (dx, dy) pixels over 200 ms (longer than a tap), in steps of 10 ms. */
	private void swipe(float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 200, 200);
		// There are twenty moves, each 10 ms later and one twentieth further along. At t = 100 a
		// 600 px drag is at x = 200 + 600 * 100 / 200 = 500.
		for (int t = 10; t <= 200; t += 10) {
			idleFor(10);
			touch(MotionEvent.ACTION_MOVE, down, 200 + dx * t / 200, 200 + dy * t / 200);
		}
		touch(MotionEvent.ACTION_UP, down, 200 + dx, 200 + dy);
	}

	@Test
	public void scriptRunsInThePageOnTheMainThread() throws Exception {
		// The call is made off the main thread, and nothing is evaluated until the main looper
		// runs what that call posted.
		Thread worker = new Thread(() -> webView.a("page.update(1)"));
		worker.start();
		worker.join();
		assertNull(shadowOf(webView).getLastEvaluatedJavascript());

		shadowOf(getMainLooper()).idle();
		assertEquals("page.update(1)", shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void batteryBroadcastsReachTheirListenersUntilRemoved() {
		listen(5, "bat");
		listen(4, "low");
		// A level of 30 on a scale of 200 should reach the page as 15, which is 30 * 100 / 200,
		// the level in percent. The USB plug should reach it as isPlugged true.
		Intent status = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		app.sendStickyBroadcast(status);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		assertEquals(asList("uzCallback(\"bat\",{\"level\":15,\"isPlugged\":true})", "uzCallback(\"low\",\"\")"),
				scripts());

		webView.b(5);
		webView.b(4);
		app.sendStickyBroadcast(status);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		assertEquals(emptyList(), scripts());
	}

	@Test
	public void backKeyGoesToThePageWhileListened() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		listen(8, "back");
		// While a back listener is registered, onKeyDown reports the key as handled and sends the
		// callback with an empty payload.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(asList("uzCallback(\"back\",\"\")"), scripts());

		webView.b(8);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(emptyList(), scripts());
	}

	@Test
	public void shakeOfTheDeviceReachesItsListenerUntilRemoved() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		listen(12, "shake");
		// starts the watcher (posted) and takes the clock past the watcher's 500 ms gap
		idleFor(1000);
		float[] shake = {30f, 0f, 0f};
		// An x reading of 30 is expected to count as a shake, and its script is expected without
		// any further idling.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
		assertEquals(asList("uzCallback(\"shake\",\"\")"), scripts());

		webView.b(12);
		// The test idles again to let the listener removal run before checking that no sensor
		// listener is left.
		idleFor(1000);
		assertEquals(emptyList(), shadowOf(sensors).getListeners());
	}

	@Test
	public void scrollToTheBottomReachesItsListener() {
		listen(6, "end");
		// This wait comes first because, as the next test shows, a hit right after registering
		// does not fire.
		idleFor(300);
		webView.onOverScrolled(0, 40, false, true);
		assertEquals(asList("uzCallback(\"end\",\"\")"), scripts());
	}

	@Test
	public void scrollHitsFireOnlyAfterMoreThan200msWithoutAHit() {
		listen(6, "end");
		// Each gap is the time since the previous hit, and only gaps over 200 ms fire. A hit that
		// does not fire still restarts the count: 150 then 150 is 300 ms since the last firing
		// hit, yet neither fires. A gap of exactly 200 fires nothing either.
		long[] gaps = {0, 201, 150, 150, 200, 201};
		int[] fired = {0, 1, 0, 0, 0, 1};
		for (int i = 0; i < gaps.length; i++) {
			idleFor(gaps[i]);
			webView.u();
			assertEquals("hit " + i, fired[i], scripts().size());
		}
	}

	@Test
	public void aPressUpToTheTapTimeoutIsATap() {
		int timeout = ViewConfiguration.getTapTimeout();
		listen(11, "tap");
		// A press held for exactly the tap timeout counts as a tap; one millisecond longer does
		// not.
		tap(timeout);
		assertEquals(asList("uzCallback(\"tap\",\"\")"), scripts());
		tap(timeout + 1);
		assertEquals(emptyList(), scripts());
	}

	@Test
	public void fastSwipesFireByTheirDominantDirection() {
		listen(14, "left");
		listen(15, "right");
		listen(16, "up");
		listen(17, "down");
		// 600 px in 200 ms is 3000 px/s; 180 px is 900 px/s, too slow
		float[][] drags = {{600, 120}, {-600, 0}, {0, -600}, {40, 600}, {600, 600}, {180, 0}};
		// Each drag fires by the larger of its two moves, so (600, 120) gives right and (40, 600)
		// gives down. The equal moves (600, 600) fire nothing, and so does the slow 180 px drag.
		String[] events = {"right", "left", "up", "down", null, null};
		for (int i = 0; i < drags.length; i++) {
			swipe(drags[i][0], drags[i][1]);
			List<String> expected = events[i] == null ? emptyList()
					: asList("uzCallback(\"" + events[i] + "\",\"\")");
			assertEquals("drag " + i, expected, scripts());
		}
	}

	@Test
	public void aListenerReplacesTheOneBeforeAndRemovalStopsIt() {
		listen(11, "first");
		// The second registration for 11 replaces the first, so one tap yields only "second".
		listen(11, "second");
		d ended = new d(15, webView, "ended");
		ended.interrupt();
		// This listener is interrupted before it is added and is expected never to fire: the 600
		// px right swipe below adds no script.
		webView.a(ended);
		tap(10);
		swipe(600, 0);
		assertEquals(asList("uzCallback(\"second\",\"\")"), scripts());

		webView.b(11);
		tap(10);
		assertEquals(emptyList(), scripts());
	}

	@Test
	public void viewsAreLaidOverThePageAndPageLoadsReachTheWindow() {
		View overlay = new View(activity);
		// Once added with its layout params, the overlay's parent is the view that n() returns.
		// a(overlay) then takes it off again.
		webView.a(overlay, new RelativeLayout.LayoutParams(10, 10), null);
		assertEquals(webView.n(), overlay.getParent());
		webView.a(overlay);
		assertNull(overlay.getParent());

		listen(11, "tap");
		// Makes the shadow run the client's page-started and page-finished callbacks on the next
		// loadUrl. The window logs those callbacks under "UZWindow".
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://www.streamsite.example/room.html");
		shadowOf(getMainLooper()).idle();
		List<String> window = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UZWindow")) {
			window.add(item.msg);
		}
		assertEquals(asList("page started: http://www.streamsite.example/room.html",
				"page finished: http://www.streamsite.example/room.html"), window);
		// the new page drops the listeners of the page before
		tap(10);
		assertEquals(emptyList(), scripts());
	}

	@Test
	public void aDownloadIsHandedToTheSystem() {
		String url = "http://www.streamsite.example/app.apk";
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment",
				"application/vnd.android.package-archive", 2048);
		// A download is expected to start a view activity whose data is the download URL.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}

	@Test
	public void destroyStopsReceiversAndWatcherDetachesAndCleansModules() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Built on the web view so that its clean-up log line can be checked after destroy.
		new zhanqiMD(webView);
		listen(4, "low");
		listen(5, "bat");
		listen(12, "shake");
		// Runs the posted registrations so that there are receivers and a sensor listener for
		// destroy to remove.
		shadowOf(getMainLooper()).idle();

		webView.destroy();
		// After destroy, neither battery broadcast has a receiver, no sensor listener remains and
		// the view has left its parent.
		assertEquals(emptyList(), shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		assertEquals(emptyList(), shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_LOW)));
		assertEquals(emptyList(), shadowOf(sensors).getListeners());
		assertNull(webView.getParent());
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BattleStandard")) {
			logged.add(item.msg);
		}
		assertTrue(logged.contains("流程:EventMD, onMDClean."));
	}
}
