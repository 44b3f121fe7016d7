/*
 * The device: a console stand-in for the phone, which can't be had here. It starts the app's
 * activities and services under Robolectric (Android's host in this build) and plays the user's
 * and the phone's part, one command a line from standard input. Not a test: stubs/device/run
 * starts it (see the README for its commands).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.lordedor.office.common.Constants;
import com.lordedor.office.service.HanOfficeService;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.v99.R;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = {device.ViewerHardware.class, device.PhoneStorage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	private static final String LAUNCHER = "kr.co.lorsatra.powerpen.ui.MainActivity";
	private static final String[] APP = {"kr.co.lorsatra.", "com.lordedor.", "org.dallarel.", "lorsatra."};

	/** stubs/device/run [activity class | first command]: the commands follow on standard input. */
	public static void main(String[] args) {
		System.setProperty("device.args", String.join(" ", args));
		Result result = new JUnitCore().run(Device.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's parts (services of other apps, media, servers...): each part adds its call here. */
	static void installHostParts(Application app) throws Exception {
		HanOfficeService.install(app);
		device.ViewerHardware.install();
		server.WebServer.start();
		// the phone's Wi-Fi has a MAC address, and the user has let the app install apps
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
	}

	/** The phone's connection: wifi, mobile or off. */
	private void network(String type) {
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type.equals("off") ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type.equals("wifi") ? ConnectivityManager.TYPE_WIFI
						: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		System.out.println("network: " + type);
	}

	/** Installs (on) or removes (off) another app's package; the office viewer's comes with its service. */
	private void app(String pkg, String state) {
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		if (state.equals("off")) {
			pm.clearIntentFilterForService(new ComponentName(pkg, HanOfficeService.class.getName()));
			pm.removePackage(pkg);
		} else if (!state.equals("on")) {
			throw new IllegalArgumentException("app <package> on|off");
		} else if (pkg.equals(Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE)) {
			HanOfficeService.install(mApp);
		} else {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			// Unlike a real install, the package holds only its name, with no activities or
			// services, so intents for it find nothing.
			pm.installPackage(info);
		}
		System.out.println("app " + pkg + ": " + state);
	}

	/**
	 * A plain activity that shows one layout, for the screens that sit behind the licence check: it
	 * stands for MainActivity past the check, with its theme and its part of the writing screen's lifecycle.
	 */
	public static class Host extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			setTheme(R.style.AppTransparent);
			super.onCreate(state);
			setContentView(getIntent().getIntExtra("layout", 0));
		}

		private PowerPenMain main() {
			View main = findViewById(R.id.powerpen_main);
			return main instanceof PowerPenMain ? (PowerPenMain) main : null;
		}

		/** As MainActivity's onResume and onPause do for the writing screen. */
		@Override
		protected void onResume() {
			super.onResume();
			PowerPenMain main = main();
			if (main != null)
				main.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			PowerPenMain main = main();
			if (main == null)
				return;
			if (!main.isResume)
				main.onPause();
			else if (PowerpenDraw.staticPagesDto != null)
				main.saveCurrentPage();
			main.isResume = false;
		}

		/** As MainActivity does, results go on to the app's Application. */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				getApplication().getClass().getMethod("onActivityResult", int.class, int.class, Intent.class)
						.invoke(getApplication(), requestCode, resultCode, data);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				// a plain Application takes no results
			}
		}
	}

	/** One activity of the task: the app's own (mController set) or another app's (mIntent only). */
	static class Entry {
		Intent mIntent;
		int mRequestCode;
		ActivityController<? extends Activity> mController;
		boolean mShown;
	}

	private Application mApp;
	private final List<Entry> mTask = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
	private boolean mBackground;
	private int mStartId, mToasts, mDialogs, mBroadcasts;

	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// the phone's SD card: a folder that lasts between runs, where the user can put files
		java.io.File sdcard = new java.io.File(System.getProperty("device.sdcard"));
		sdcard.mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// its size: the figures of the file system that holds the folder
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(sdcard, (int) (sdcard.getTotalSpace() / block), (int) (sdcard.getFreeSpace() / block), (int) (sdcard.getUsableSpace() / block));
		// Android's last handler: the app's process dies with the crash
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.out.println("app crashed:");
			e.printStackTrace(System.out);
			System.exit(2);
		});
		installHostParts(mApp);
		network("wifi");
		String args = System.getProperty("device.args", "");
		if (args.isEmpty())
			args = LAUNCHER;
		execute(args.split(" ")[0].contains(".") ? "start " + args : args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		boolean echo = System.console() == null;
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (echo)
				System.out.println("> " + line);
			if (line.equals("quit"))
				break;
			execute(line);
		}
	}

	private void execute(String line) {
		try {
			command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
			settle();
		} catch (Throwable e) {
			if (!isApp(e)) {
				System.out.println("error: " + (e instanceof IllegalArgumentException ? e.getMessage() : e));
				return;
			}
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	private void command(String cmd, String arg) throws Exception {
		String[] a = arg.split("\\s+");
		switch (cmd) {
		case "start":
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClassName(mApp, a[0]);
			for (int i = 1; i < a.length; i++) {
				String[] kv = a[i].split("=", 2);
				if (kv[0].equals("action"))
					launch.setAction(kv[1]);
				else
					launch.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
			}
			start(launch, -1);
			break;
		case "host":
			int layout = mApp.getResources().getIdentifier(arg, "layout", mApp.getPackageName());
			if (layout == 0)
				throw new IllegalArgumentException("no layout " + arg);
			start(new Intent().setClassName(mApp, Host.class.getName()).putExtra("layout", layout), -1);
			break;
		case "tree":
			List<View> windows = windows();
			for (int i = 0; i < windows.size(); i++) {
				System.out.println("window " + (i + 1) + ": " + ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).getTitle());
				tree(windows.get(i), "  ", place(windows.get(i)));
			}
			if (top() != null && top().mController == null)
				System.out.println("other app: " + uri(top().mIntent));
			break;
		case "click":
			tap(find(arg), 50);
			break;
		case "longclick":
			tap(find(arg), ViewConfiguration.getLongPressTimeout() + 100);
			break;
		case "touch":
		case "finger":
			float[][] points = new float[a.length - 1][];
			for (int i = 1; i < a.length; i++)
				points[i - 1] = new float[] {Float.parseFloat(a[i].split(",")[0]), Float.parseFloat(a[i].split(",")[1])};
			touch(find(a[0]), points, 16, cmd.equals("finger") ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_STYLUS);
			break;
		case "text":
			TextView text = (TextView) find(a[0]);
			text.requestFocus();
			text.setText(arg.substring(a[0].length()).trim());
			break;
		case "item":
			item((AdapterView<?>) find(a[0]), Integer.parseInt(a[1]));
			break;
		case "context":
			context((AbsListView) find(a[0]), Integer.parseInt(a[1]), arg.split("\\s+", 3)[2]);
			break;
		case "key":
			// Only back and menu are named, and every other word sends the search key, unlike a
			// phone, which has more keys than these three.
			key(a[0].equals("back") ? KeyEvent.KEYCODE_BACK : a[0].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_SEARCH);
			break;
		case "dialog":
			List<View> found = new ArrayList<>();
			texts(windows().get(windows().size() - 1), arg, found, null);
			if (found.isEmpty())
				throw new IllegalArgumentException("no button " + arg);
			tap(found.get(0), 50);
			break;
		case "answer":
			// The lowest of the other apps' screens in the task is answered, not always the top
			// one, and a non-cancel answer is always RESULT_OK with the path as a file Uri,
			// whatever that app would really return.
			Entry pending = null;
			for (Entry e : mTask)
				if (pending == null && e.mController == null)
					pending = e;
			if (pending == null)
				throw new IllegalArgumentException("nothing pending");
			if (arg.equals("cancel"))
				finish(pending, Activity.RESULT_CANCELED, null);
			else
				finish(pending, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
			break;
		case "network":
			network(a[0]);
			break;
		case "app":
			app(a[0], a.length > 1 ? a[1] : "");
			break;
		case "crash":
			// an exception that the app's code doesn't catch, on a thread of its own
			Thread crash = new Thread(() -> {
				throw new RuntimeException(arg.isEmpty() ? "crash" : arg);
			});
			crash.start();
			crash.join();
			break;
		case "wait":
			idle(Long.parseLong(arg));
			break;
		case "shot":
			shot(arg);
			break;
		default:
			throw new IllegalArgumentException("commands: start host tree click longclick touch finger text item context key dialog answer network app crash wait shot quit");
		}
	}

	/** Runs the main looper and the app's background work until both rest, then the phone's part. */
	private void settle() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		boolean changed = true;
		while (changed) {
			for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
				main.idle();
				if (!busy() && main.isIdle() || System.currentTimeMillis() > end)
					break;
			}
			changed = activities() | services() | lifecycle() | downloads();
			report();
		}
	}

	/** True while a thread other than this one runs the app's code. */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			if (t.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
					&& isApp(t.getValue()))
				return true;
		}
		return false;
	}

	private static boolean isApp(StackTraceElement[] trace) {
		for (StackTraceElement e : trace)
			for (String p : APP)
				if (e.getClassName().startsWith(p))
					return true;
		return false;
	}

	private static boolean isApp(Throwable e) {
		for (; e != null; e = e.getCause())
			if (isApp(e.getStackTrace()))
				return true;
		return false;
	}

	/** Starts what the app asked for, in order: its own activities, and other apps' as pending intents. */
	private boolean activities() {
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult i; (i = shadowOf(mApp).getNextStartedActivityForResult()) != null; )
			started.add(0, i);
		shadowOf(mApp).clearNextStartedActivities();
		for (IntentForResult i : started)
			start(i.intent, i.requestCode);
		return !started.isEmpty();
	}

	private void start(Intent intent, int requestCode) {
		// A home intent only hides the task and prints; unlike a phone, no launcher comes up.
		if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
			background("home screen");
			return;
		}
		Class<? extends Activity> cls = own(intent, Activity.class);
		Entry root = mTask.isEmpty() ? null : mTask.get(0);
		// the Host stands for MainActivity past the licence check
		if (cls != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && root != null && root.mController != null
				&& (root.mController.get().getClass() == cls || root.mController.get() instanceof Host && cls.getName().equals(LAUNCHER))) {
			// Unlike on a phone, where such screens would keep a task of their own, here they are
			// dropped from the list, so they can no longer be answered.
			mBackground = false;
			// another app's screen started in a task of its own goes behind, and nothing waits on it
			while (top().mController == null && (top().mIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
				mTask.remove(top());
			show(top());
			System.out.println("task brought to front");
			return;
		}
		Entry e = new Entry();
		e.mIntent = intent;
		e.mRequestCode = requestCode;
		hide(top());
		mTask.add(e);
		if (cls == null) {
			// Another app's activity is never run: it only prints and waits for answer or Back,
			// where a phone would show that app's screen.
			System.out.println("other app: " + uri(intent) + (requestCode >= 0 ? " (answer <path>|cancel)" : ""));
			return;
		}
		mBackground = false;
		e.mShown = true;
		e.mController = Robolectric.buildActivity(cls, intent).setup();
		System.out.println("activity: " + cls.getName());
	}

	/** The intent as a Uri; a chooser's with the intent that it offers. */
	private static String uri(Intent intent) {
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return intent.toUri(0) + (Intent.ACTION_CHOOSER.equals(intent.getAction()) && inner != null ? ", choosing for " + inner.getAction() + " " + inner.toUri(0) : "");
	}

	/** The class that the intent names in the app's own package, or null. */
	@SuppressWarnings("unchecked")
	private <T> Class<? extends T> own(Intent intent, Class<T> type) {
		ComponentName c = intent.getComponent();
		if (c == null || !c.getPackageName().equals(mApp.getPackageName()))
			return null;
		try {
			Class<?> cls = Class.forName(c.getClassName());
			return type.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private Entry top() {
		return mTask.isEmpty() ? null : mTask.get(mTask.size() - 1);
	}

	private void hide(Entry e) {
		if (e != null && e.mShown) {
			e.mController.pause().stop();
			e.mShown = false;
		}
	}

	private void show(Entry e) {
		if (e != null && e.mController != null && !e.mShown && !mBackground) {
			e.mController.restart().resume();
			e.mShown = true;
		}
	}

	private void background(String what) {
		hide(top());
		mBackground = true;
		System.out.println(what);
	}

	/** Closes an activity of the task and hands its result to the one below, as a phone does. */
	private void finish(Entry e, int resultCode, Intent data) {
		int i = mTask.indexOf(e);
		Entry below = i > 0 ? mTask.get(i - 1) : null;
		mTask.remove(i);
		hide(e);
		// The result reaches the activity below while it is still stopped, before its restart and
		// resume; on a phone onActivityResult comes as that activity restarts, just before
		// onResume.
		if (below != null && below.mController != null && e.mRequestCode >= 0)
			shadowOf(below.mController.get()).callOnActivityResult(e.mRequestCode, resultCode, data);
		if (i == mTask.size())
			show(below);
		if (e.mController != null)
			e.mController.destroy();
		System.out.println("finished: " + (e.mController != null ? e.mController.get().getClass().getName() : e.mIntent.toUri(0))
				+ ", result " + resultCode + (data != null ? " " + data.toUri(0) : ""));
		if (mTask.isEmpty())
			System.out.println("app closed");
	}

	/** Activities that finished or moved the task back. */
	private boolean lifecycle() {
		boolean changed = false;
		for (int i = mTask.size() - 1; i >= 0; i--) {
			Entry e = mTask.get(i);
			if (e.mController == null)
				continue;
			Activity a = e.mController.get();
			if (a.isFinishing()) {
				finish(e, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				changed = true;
			} else if (shadowOf(a).isTaskMovedToBack()) {
				ReflectionHelpers.setField(shadowOf(a), "isTaskMovedToBack", false);
				background("task moved to back");
				changed = true;
			}
		}
		return changed;
	}

	/** Creates and starts the app's services, and stops them. */
	private boolean services() {
		boolean changed = false;
		for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; changed = true) {
			Class<? extends Service> cls = own(i, Service.class);
			if (cls == null) {
				System.out.println("service of another app: " + i.toUri(0));
				continue;
			}
			ServiceController<? extends Service> s = mServices.get(cls.getName());
			if (s == null) {
				mServices.put(cls.getName(), s = Robolectric.buildService(cls, i).create());
				System.out.println("service: " + cls.getName());
			}
			s.withIntent(i).startCommand(0, ++mStartId);
		}
		List<String> stopped = new ArrayList<>();
		for (Intent i; (i = shadowOf(mApp).getNextStoppedService()) != null; )
			if (i.getComponent() != null)
				stopped.add(i.getComponent().getClassName());
		for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(mServices.entrySet()))
			if (stopped.contains(s.getKey()) || shadowOf(s.getValue().get()).isStoppedBySelf()) {
				mServices.remove(s.getKey());
				s.getValue().destroy();
				System.out.println("service stopped: " + s.getKey());
				changed = true;
			}
		return changed;
	}

	/** The downloads the app asked for, done as the phone's download manager does them. */
	private boolean downloads() {
		List<String> done = device.PhoneDownloads.complete(mApp);
		done.forEach(System.out::println);
		return !done.isEmpty();
	}

	/** Says what the app showed or sent since the last time: toasts, dialogs, broadcasts. */
	private void report() {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++)
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text"));
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; mDialogs < dialogs.size(); mDialogs++) {
			StringBuilder s = new StringBuilder("dialog:");
			texts(dialogs.get(mDialogs).getWindow().getDecorView(), null, null, s);
			System.out.println(s);
		}
		List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
		for (; mBroadcasts < broadcasts.size(); mBroadcasts++)
			System.out.println("broadcast: " + broadcasts.get(mBroadcasts).toUri(0));
	}

	/** Visible texts under v: those equal to match go to found, all go to out (buttons in brackets). */
	private static void texts(View v, String match, List<View> found, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString();
			if (t.equals(match))
				found.add(v);
			if (out != null)
				out.append(v instanceof Button ? " [" + t + "]" : " " + t);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), match, found, out);
	}

	/** The windows on screen, bottom first: the shown activities', dialogs, and views that services added. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			boolean shown = v.getVisibility() == View.VISIBLE;
			for (Entry e : mTask)
				if (e.mController != null && e.mController.get().getWindow().peekDecorView() == v)
					shown &= e.mShown;
			if (shown)
				windows.add(v);
		}
		return windows;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static void tree(View v, String indent, int[] window) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		at[0] += window[0];
		at[1] += window[1];
		String name = idName(v);
		String cls = v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName();
		System.out.println(indent + (name != null ? name : "-") + " " + cls + " " + "VIG".charAt(v.getVisibility() / 4)
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText().toString().replace("\n", "\\n") + "\"" : "")
				+ " [" + at[0] + "," + at[1] + " " + (at[0] + v.getWidth()) + "," + (at[1] + v.getHeight()) + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tree(((ViewGroup) v).getChildAt(i), indent + "  ", window);
	}

	/** The view with that id name, `name#n` the n-th one; the top window is searched first. */
	private View find(String spec) {
		String[] s = spec.split("#");
		int n = s.length > 1 ? Integer.parseInt(s[1]) : 0;
		List<View> found = new ArrayList<>();
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--)
			collect(windows.get(i), s[0], found);
		if (n >= found.size())
			throw new IllegalArgumentException("no view " + spec);
		return found.get(n);
	}

	private static void collect(View v, String name, List<View> found) {
		if (name.equals(idName(v)))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), name, found);
	}

	private void tap(View v, long hold) {
		touch(v, new float[][] {{v.getWidth() / 2f, v.getHeight() / 2f}}, hold, MotionEvent.TOOL_TYPE_STYLUS);
	}

	/** A pen (stylus) or a finger through the view's window: down at the first point, the moves, up at the last; a hidden view is refused. */
	private void touch(View v, float[][] points, long hold, int tool) {
		if (!v.isShown())
			throw new IllegalArgumentException("view " + idName(v) + " is not shown");
		MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
		pointer[0].toolType = tool;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		View root = v.getRootView();
		int[] at = new int[2];
		int[] window = new int[2];
		v.getLocationOnScreen(at);
		root.getLocationOnScreen(window);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			float[] p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			if (i > 0)
				idle(i == points.length ? hold : 16);
			coords[0].x = at[0] + p[0];
			coords[0].y = at[1] + p[1];
			// Pressure is always 1, there is a single pointer, and moves come 16 ms apart, unlike
			// a real screen's varying pressure and timing.
			coords[0].pressure = 1;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, pointer, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
			event.offsetLocation(-window[0], -window[1]);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private void item(AdapterView<?> list, int position) {
		// The spinner's selection is set directly, with no animation and no dropdown, unlike a tap
		// on a phone, which opens the list first.
		if (list instanceof AbsSpinner) {
			((AbsSpinner) list).setSelection(position, false);
			return;
		}
		View child = child(list, position);
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
	}

	private View child(AdapterView<?> list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle(20);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the item's context menu, as a long press does, and picks the menu item with that title. */
	private void context(AbsListView list, int position, String title) {
		list.showContextMenuForChild(child(list, position));
		idle(0);
		Dialog menu = ShadowDialog.getLatestDialog();
		if (!(menu instanceof AlertDialog) || !menu.isShowing())
			throw new IllegalArgumentException("no context menu");
		ListView items = ((AlertDialog) menu).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getItemIdAtPosition(i));
				return;
			}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/** A key to the focused window; Back on another app's screen cancels it. */
	private void key(int code) {
		Entry top = top();
		if (code == KeyEvent.KEYCODE_BACK && !mBackground && top != null && top.mController == null) {
			finish(top, Activity.RESULT_CANCELED, null);
			return;
		}
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--)
			if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				windows.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				windows.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				return;
			}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Where a window's views stand on the screen, past what they know: a service's window (a system
	 * window) is placed by its LayoutParams' gravity, x and y, as the phone's window manager does.
	 */
	private int[] place(View window) {
		int[] at = new int[2];
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
		if (lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
			DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
			Rect r = new Rect();
			Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, r);
			at[0] = r.left;
			at[1] = r.top;
		}
		return at;
	}

	/** The screen as a PNG: the windows drawn bottom first. */
	private void shot(String path) throws Exception {
		DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Only the windows from windows() are drawn, on black, with none of the system bars a
		// phone shows.
		canvas.drawColor(Color.BLACK);
		for (View v : windows()) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			int[] window = place(v);
			canvas.save();
			canvas.translate(at[0] + window[0], at[1] + window[1]);
			v.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + path + " " + dm.widthPixels + "x" + dm.heightPixels);
	}
}
