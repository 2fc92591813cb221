/*
 * The example: it plays the app engine's and the page's part for zhanqiMD under Robolectric, with
 * the site stand-in (stubs/sitestandin) serving the site and the chat. It is no test: it runs the
 * calls file named by -Dcalls, one step a line (see README), on the device that -Dqualifiers
 * names, and prints what the module does. Tests use its Host to build the engine's part the same way.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.battlestandard.zhanqiMD;
import com.teltaria.zhanqiAndroidPad.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import sitestandin.SiteStandIn;

/**
 * Runs under Robolectric with native graphics, so draw() in screen() produces real pixels for
 * frames and shots. The Config line puts PostedNotifications in place of the stock notification
 * manager shadow for every Host built here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ModuleExample.PostedNotifications.class)
public class ModuleExample {
	@Test
	public void run() throws Exception {
		// Without -Dcalls the method returns at once, so an ordinary test run passes without doing
		// anything.
		String calls = System.getProperty("calls");
		if (calls == null) {
			return;
		}
		String qualifiers = System.getProperty("qualifiers");
		if (qualifiers != null) {
			// The qualifiers are set before the Host is built, because the activity takes its
			// configuration when it is set up.
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		Host host = new Host();
		// Each line that is not blank and does not start with # is handled in turn. It is echoed
		// after "> " and run trimmed, then everything said() gathered during it is printed,
		// indented by two spaces.
		for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);
				host.step(line.trim());
				for (String said : host.said()) {
					System.out.println("  " + said);
				}
			}
		}
	}

	/** The engine's part: the activity with its window and web view, and zhanqiMD for the page. */
	public static class Host {
		private static SiteStandIn site;
		public final ActivityController<UZAppActivity> controller;
		public final UZAppActivity activity;
		public final UZWebView webView;
		public final zhanqiMD module;
		/**
		 * logsRead, toastsRead and dialogSeen are baselines: said() reports only the logs, toasts
		 * and dialogs that came after them.
		 */
		private int logsRead;
		private int toastsRead;
		private Dialog dialogSeen;
		/**
		 * Counts the calls made, so each one gets its own callback id.
		 */
		private int callbacks;
		/**
		 * The SurfaceViews that have been given surfaceCreated and not yet surfaceDestroyed.
		 */
		private final Set<SurfaceView> surfaces = new HashSet<SurfaceView>();
		/**
		 * Keyed by identity, so each recorded start intent is run once. Two starts with alike
		 * intents are still both run.
		 */
		private final Set<Intent> servicesStarted = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
		/** Broadcasts received and properties read since the last look. */
		private final List<String> events = new ArrayList<String>();

		public Host() throws Exception {
			if (site == null) {
				site = SiteStandIn.start("stubs/sitestandin/site-data.json");
			}
			// The baselines are taken before the activity is built. What an earlier Host left is
			// skipped, while this activity's own start-up output is reported by the first said().
			logsRead = ShadowLog.getLogs().size();
			toastsRead = ShadowToast.shownToastCount();
			dialogSeen = ShadowDialog.getLatestDialog();
			// setup() takes the activity through create, start, post-create, resume and visible,
			// so its window and web view exist when the module is made on them.
			controller = Robolectric.buildActivity(UZAppActivity.class).setup();
			activity = controller.get();
			webView = activity.getWebView();
			module = new zhanqiMD(webView);
			// Listens on the application context for the package's ".weixinshare" action. Each
			// broadcast adds a line with its action and extras to events, which the next said()
			// prints.
			activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					events.add("broadcast " + intent.getAction() + " " + intent.getExtras());
				}
			}, new IntentFilter(activity.getPackageName() + ".weixinshare"), Context.RECEIVER_NOT_EXPORTED);
		}

		public static SiteStandIn site() {
			return site;
		}

		/** Runs one step of a calls file. */
		public void step(String line) throws Exception {
			// The first word picks the step and the rest is its argument. For example, "tap list
			// 3" taps item 3 of the view with id list, and "wait 500" draws frames for 500 ms. An
			// unknown word such as "open" calls jsmethod_open with the rest as JSON, or with "{}"
			// when nothing follows.
			String[] words = line.split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			switch (words[0]) {
				case "wait":
					frames(Long.parseLong(rest));
					break;
				case "tap":
					String[] target = rest.split(" ");
					// Without an item number, -1 is passed, which taps the view itself.
					tap(target[0], target.length > 1 ? Integer.parseInt(target[1]) : -1);
					break;
				case "swipe":
					String[] across = rest.split(" ");
					// The second word picks the direction: "left" swipes left, and any other word
					// swipes right.
					swipe(across[0], across[1].equals("left"));
					break;
				case "get":
					// Calls the module's public no-argument jsget_ method of that name by
					// reflection and queues its result. So "get x" prints "get     x = " followed
					// by the value at the next said().
					events.add("get     " + rest + " = " + zhanqiMD.class.getMethod("jsget_" + rest).invoke(module));
					break;
				case "close":
					// Runs the lifecycle in Android's order (pause, stop, destroy), then lets the
					// work they post run.
					controller.pause().stop().destroy();
					settle();
					break;
				case "site":
					String[] frame = rest.split(" ", 2);
					site.announce(Integer.parseInt(frame[0]), new JSONObject(frame[1]));
					settle();
					break;
				case "weixin":
					weixin(new JSONObject(rest));
					break;
				case "type":
					String[] field = rest.split(" ", 2);
					type(field[0], field[1]);
					break;
				case "dialog":
					dialog(rest);
					break;
				case "shot":
					shot(rest);
					break;
				default:
					call(words[0], rest.isEmpty() ? "{}" : rest);
			}
		}

		/** The page calls jsmethod_&lt;method&gt; with these JSON arguments. */
		public void call(String method, String json) throws Exception {
			// Each call gets a fresh context whose callback id counts up: cb1 for the first call,
			// cb2 for the next. This lets results be matched to calls.
			UZModuleContext context = new UZModuleContext(json, webView, "cb" + ++callbacks);
			// The method must be public and take one UZModuleContext. An exception it throws
			// reaches the caller wrapped in InvocationTargetException.
			zhanqiMD.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
			settle();
		}

		/** Lets the main looper, the timers and the network run for that long. */
		public void run(long millis) throws InterruptedException {
			// Real time and the looper's clock advance together in 10 ms slices. Background
			// threads get wall time while timers posted on the main looper fire in step. The
			// do-while runs at least one slice even for 0.
			long end = System.currentTimeMillis() + millis;
			do {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				// After each slice, the device's part is played in order: orientation first, since
				// a configuration change can change views, then surfaces, then started services.
				turnToRequestedOrientation();
				makeSurfaces();
				startServices();
			} while (System.currentTimeMillis() < end);
		}

		/** Lets that time pass as on a screen: the window and its popups are drawn once a frame. */
		private void frames(long millis) throws InterruptedException {
			// 16 ms slices give about 60 frames a second. screen() draws each frame into a bitmap
			// that is thrown away, so views run their drawing code as they would on a display.
			long end = System.currentTimeMillis() + millis;
			do {
				run(16);
				screen();
			} while (System.currentTimeMillis() < end);
		}

		/** Touches the view of that id (or its n-th item) with a press and a release at its centre. */
		public void tap(String idName, int item) throws InterruptedException {
			View view = find(idName);
			if (item >= 0) {
				AdapterView<?> list = null;
				// Of the AdapterViews inside the view, the last one in tree order with a visible
				// rectangle is used. An AdapterView nested inside another is not searched, because
				// collect stops at a match.
				for (AdapterView<?> shown : collect(view, AdapterView.class, new ArrayList<AdapterView>())) {
					list = shown.getGlobalVisibleRect(new Rect()) ? shown : list;
				}
				if (list == null) {
					throw new IllegalStateException("no list or grid shown in " + idName);
				}
				// Children are indexed from the first visible position, so item 7, with position 5
				// first on screen, is child 2.
				View child = list.getChildAt(item - list.getFirstVisiblePosition());
				list.performItemClick(child, item, list.getItemIdAtPosition(item));
			} else if (view.getWidth() == 0 || view.getHeight() == 0) {
				view.performClick();
			} else {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				// The centre is taken in window coordinates, which are the root's own. A view at
				// (100, 40) sized 200 by 60 is touched at (200, 70).
				float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
				long down = SystemClock.uptimeMillis();
				View root = view.getRootView();
				// Press and release happen at the same point 50 ms apart, well within the
				// long-press timeout, so the view sees a click.
				root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
				root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
			settle();
		}

		/** Drags a finger across the view of that id, to the left or to the right. */
		public void swipe(String idName, boolean left) throws InterruptedException {
			View view = find(idName);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			float y = at[1] + view.getHeight() / 2f;
			// A left swipe runs from 90% to 10% of the width, and a right swipe the other way. A
			// view 1000 wide at x 0 swiped left goes from 900 to 100.
			float from = at[0] + view.getWidth() * (left ? 0.9f : 0.1f), to = at[0] + view.getWidth() * (left ? 0.1f : 0.9f);
			long down = SystemClock.uptimeMillis();
			View root = view.getRootView();
			root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
			// Ten moves are sent, 20 ms apart, each 10% further along: 820, 740, and so on to 100
			// in the example. The release comes at 220 ms at the end point.
			for (int i = 1; i <= 10; i++) {
				float x = from + (to - from) * i / 10;
				root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
			settle();
		}

		/** The WeChat app starts the app's entry activity with its answer (type, errCode, errStr, code). */
		public void weixin(JSONObject answer) throws InterruptedException {
			// A key missing from the answer gives 0 for type and errCode, and a null string extra
			// for errStr and code.
			Intent intent = new Intent(activity, WXEntryActivity.class)
					.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, answer.optInt("type"))
					.putExtra(WXAPIFactory.EXTRA_ERR_CODE, answer.optInt("errCode"))
					.putExtra(WXAPIFactory.EXTRA_ERR_STR, answer.optString("errStr", null))
					.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, answer.optString("code", null));
			// Only onCreate runs; the entry activity is not started or resumed.
			Robolectric.buildActivity(WXEntryActivity.class, intent).create();
			settle();
		}

		/** Types the text into that field and presses the keyboard's done key. */
		public void type(String idName, String text) throws InterruptedException {
			// The id must name an EditText. Focus comes first, as when the user taps the field.
			EditText field = (EditText) find(idName);
			field.requestFocus();
			field.setText(text);
			// Sends the done action to the field's editor-action listener, as the keyboard's done
			// key does.
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			settle();
		}

		/** Presses the button of the dialog on screen that shows this text. */
		public void dialog(String button) throws InterruptedException {
			// Only the newest dialog is searched; an older one still on screen is not.
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown == null || !shown.isShowing()) {
				throw new IllegalStateException("no dialog on screen");
			}
			// The button is the first shown TextView, searched depth first, whose text equals the
			// argument exactly.
			View pressed = findText(shown.getWindow().getDecorView(), button);
			if (pressed == null) {
				throw new IllegalStateException("the dialog has no button " + button);
			}
			pressed.performClick();
			settle();
		}

		/** Draws the window and the popups on it into a PNG file. */
		public void shot(String file) throws IOException {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A path without a folder is written in the working directory. The quality of 100
				// is ignored by the lossless PNG format.
				screen().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		/** Draws the window and the popups on it as the screen shows them. */
		private Bitmap screen() {
			View decor = activity.getWindow().getDecorView();
			// The bitmap is the size of the activity's window, so a popup reaching past it is cut
			// off.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Roots are drawn in list order, each at its place on screen, so a later one paints
			// over an earlier one.
			for (View root : roots()) {
				int[] at = new int[2];
				root.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				root.draw(canvas);
				canvas.restore();
			}
			return bitmap;
		}

		/** What the module did since the last look: scripts, results, logs, toasts, dialogs, video, broadcasts, notifications. */
		public List<String> said() {
			List<String> lines = new ArrayList<String>();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			// Every new log entry is marked read, but only the three tags below are shown. A
			// UZPage message starting "uzCallback(" is labelled success; any other is labelled
			// page.
			for (; logsRead < logs.size(); logsRead++) {
				ShadowLog.LogItem item = logs.get(logsRead);
				if ("UZPage".equals(item.tag)) {
					lines.add((item.msg.startsWith("uzCallback(") ? "success " : "page    ") + item.msg);
				} else if ("BattleStandard".equals(item.tag)) {
					lines.add("log     " + item.msg);
				} else if ("Vitamio".equals(item.tag)) {
					lines.add("video   " + item.msg);
				}
			}
			// If several toasts were shown since the last look, only the text of the latest one is
			// reported.
			if (ShadowToast.shownToastCount() > toastsRead) {
				toastsRead = ShadowToast.shownToastCount();
				lines.add("toast   " + ShadowToast.getTextOfLatestToast());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog is reported once: when it is the newest, differs from the last one
			// reported, and is showing. Its line lists each shown non-empty text in tree order,
			// button labels included.
			if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
				dialogSeen = dialog;
				StringBuilder text = new StringBuilder("dialog ");
				for (TextView shown : collect(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
					if (shown.isShown() && shown.getText().length() > 0) {
						text.append(" [").append(shown.getText()).append(']');
					}
				}
				lines.add(text.toString());
			}
			// Broadcasts and get results come after the logs, toasts and dialog, so the lines are
			// grouped by kind rather than by time.
			lines.addAll(events);
			events.clear();
			// Drains the notifications posted since the last look, oldest first.
			for (Notification posted; (posted = PostedNotifications.next()) != null;) {
				lines.add(describe(posted));
			}
			return lines;
		}

		/** A notification as it shows: its title and text, and what its content view shows. */
		private String describe(Notification notification) {
			StringBuilder text = new StringBuilder("notify ");
			// Title and text come from the extras and are left out when absent.
			for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
				if (notification.extras.getCharSequence(key) != null) {
					text.append(" [").append(notification.extras.getCharSequence(key)).append(']');
				}
			}
			if (notification.contentView != null) {
				// A custom content view is inflated against the activity. Each TextView's text
				// follows, empty ones too, then each ProgressBar as progress/max, e.g. " progress
				// 30/100".
				View shown = notification.contentView.apply(activity, null);
				for (TextView line : collect(shown, TextView.class, new ArrayList<TextView>())) {
					text.append(" [").append(line.getText()).append(']');
				}
				for (ProgressBar bar : collect(shown, ProgressBar.class, new ArrayList<ProgressBar>())) {
					text.append(" progress ").append(bar.getProgress()).append('/').append(bar.getMax());
				}
			}
			return text.toString();
		}

		private void settle() throws InterruptedException {
			// Every action is followed by 50 ms so the looper and background work can answer
			// before said() looks.
			run(50);
		}

		/** The device turns to the orientation the module asks for. */
		private void turnToRequestedOrientation() {
			int asked = activity.getRequestedOrientation();
			int now = activity.getResources().getConfiguration().orientation;
			// Landscape and portrait requests, including sensor and reverse ones, each count as
			// their plain orientation. Any other request leaves the device as it is.
			boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					|| asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			boolean portrait = asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					|| asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			// The device turns only when it does not already face the requested way, so one
			// request turns it once. "+land" or "+port" changes only the orientation qualifier
			// before the change is delivered.
			if (land && now != Configuration.ORIENTATION_LANDSCAPE) {
				RuntimeEnvironment.setQualifiers("+land");
				controller.configurationChange();
			} else if (portrait && now != Configuration.ORIENTATION_PORTRAIT) {
				RuntimeEnvironment.setQualifiers("+port");
				controller.configurationChange();
			}
		}

		/** Android creates and starts each service that the app starts, with its intent. */
		private void startServices() {
			// The shadow keeps every intent the app has started; servicesStarted skips the ones
			// already run.
			for (Intent intent : shadowOf(activity.getApplication()).getAllStartedServices()) {
				if (servicesStarted.add(intent)) {
					try {
						// The intent's component names the class, which must be a Service. A class
						// that is not found stops the run with IllegalStateException.
						Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
						// Each new intent builds its own service object, which gets onCreate and
						// then onStartCommand. The flags are 0, and the start id is the number of
						// intents seen so far, e.g. 3 for the third.
						Robolectric.buildService(type, intent).create().startCommand(0, servicesStarted.size());
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		/** The device makes a video view's surface once it is shown, and takes it when it leaves. */
		private void makeSurfaces() {
			for (View root : roots()) {
				for (SurfaceView view : collect(root, SurfaceView.class, new ArrayList<SurfaceView>())) {
					// A SurfaceView gets surfaceCreated on every callback of its holder on the
					// first pass it is shown. It does not get it again while it stays in the set.
					if (view.isShown() && surfaces.add(view)) {
						FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
						for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
							callback.surfaceCreated(holder);
						}
					}
				}
			}
			for (Iterator<SurfaceView> it = surfaces.iterator(); it.hasNext();) {
				SurfaceView view = it.next();
				// Only detaching ends a surface: a view that is merely hidden keeps it. A detached
				// view gets surfaceDestroyed and leaves the set, so it is created anew if shown
				// again.
				if (!view.isAttachedToWindow()) {
					it.remove();
					FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
					for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
						callback.surfaceDestroyed(holder);
					}
				}
			}
		}

		/** The view of that id name in the popups (the newest first) or the window. */
		public View find(String idName) {
			// The name is looked up as an id resource in the app's package.
			int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
			List<View> roots = roots();
			// Roots are searched from the last (the newest) back to the window, and the first
			// shown match wins. With no match, the step fails.
			for (int i = roots.size() - 1; i >= 0; i--) {
				View found = roots.get(i).findViewById(id);
				if (found != null && found.isShown()) {
					return found;
				}
			}
			throw new IllegalStateException("no view " + idName + " on screen");
		}

		private static List<View> roots() {
			// Gives one root per window the window manager holds: the activity's and each dialog's
			// or popup's.
			WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
			List<View> roots = new ArrayList<View>();
			for (String name : windows.getViewRootNames()) {
				roots.add(windows.getRootView(name));
			}
			return roots;
		}

		private static View findText(View view, String text) {
			// Matches the exact text, case included. A hidden match is skipped and the search goes
			// on.
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
				return view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View found = findText(group.getChildAt(i), text);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		private static <T extends View> List<T> collect(View view, Class<T> type, List<T> into) {
			// A view of the type is taken and its children are not searched; other views are
			// searched depth first. The list is returned so a call can be looped over directly.
			if (type.isInstance(view)) {
				into.add(type.cast(view));
			} else if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					collect(group.getChildAt(i), type, into);
				}
			}
			return into;
		}
	}

	/** The notification manager, keeping a copy of each notification as it is posted or updated. */
	@Implements(NotificationManager.class)
	public static class PostedNotifications extends ShadowNotificationManager {
		/**
		 * Shared by all Hosts. Access is synchronized so that a notify on another thread and
		 * next() on the test thread do not interleave.
		 */
		private static final List<Notification> posted = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			// The stock shadow still records the notification, so its own queries keep working.
			super.notify(tag, id, notification);
			synchronized (posted) {
				// A clone is kept, so a later change to the same object does not alter what was
				// posted.
				posted.add(notification.clone());
			}
		}

		static Notification next() {
			synchronized (posted) {
				// Returns the oldest first, or null when nothing is left.
				return posted.isEmpty() ? null : posted.remove(0);
			}
		}
	}
}
