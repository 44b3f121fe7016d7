/*
 * Runs registration, self-update and crash reporting against WebServer, whose files live under a
 * temporary folder passed through the server.dir property. setUp starts the server and makes the
 * phone appear connected on Wi-Fi with a MAC address. The app does its work on its own threads, so
 * tests poll with await, which sleeps and idles the main looper until a toast, dialog or state
 * appears. Update tests put a build into the server's update folder and walk the exit dialogs;
 * crash tests throw on a fresh thread and read both the local log and the server's errors folder.
 */
package kr.co.lorsatra.powerpen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import device.PhoneDownloads;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.v99.R;
import server.WebServer;

/** Registration (P2), update (P20) and crash report (P21) against the servers' stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();
	private PowerPen mApp;

	@Before
	public void setUp() throws Exception {
		// Must be set before WebServer.start so that the server works under this test's temporary
		// folder, where update/ and errors/ are read later.
		System.setProperty("server.dir", mDir.getRoot().getPath());
		WebServer.start();
		mApp = (PowerPen) RuntimeEnvironment.getApplication();
		// Clears the static page store that an earlier test in the same class loader may have
		// left.
		PowerpenDraw.staticPagesDto = null;
		// a phone on Wi-Fi
		WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// Gives the Wi-Fi info a MAC address and the connectivity manager an active, connected
		// Wi-Fi network, so the app sees a phone online over Wi-Fi.
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; each round idles the main looper so that
		// results posted from the app's threads run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never became true within those rounds.
		assertTrue(condition.getAsBoolean());
	}

	private boolean toast(int id) {
		return mApp.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static void answerDialog(int message, int button) throws InterruptedException {
		// Waits until the latest dialog is showing with exactly the given message, so that a
		// dialog left from an earlier step is not answered by mistake.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& RuntimeEnvironment.getApplication().getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** P2: a bad serial is refused at once, a well-formed one by the licence server, any certification code by the app. */
	@Test
	public void registrationIsRefused() throws Exception {
		// Opens SettingsActivity with select_settings set to 3; the account views used below are
		// looked up in it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(mApp, SettingsActivity.class).putExtra("select_settings", 3)).setup().get();
		TextView serial = (TextView) settings.findViewById(R.id.settings_account_edit_serial);
		serial.setText("1234-5678");
		settings.findViewById(R.id.settings_account_btn_confirm).performClick();
		// The short serial is refused on the spot, with no server round trip.
		assertTrue(toast(R.string.settings_account_invalid_serial_number));

		ShadowToast.reset();
		serial.setText("0001-ABCD-0000-0072");
		settings.findViewById(R.id.settings_account_btn_confirm).performClick();
		// The well-formed serial raises no toast at first; the same toast arrives later with the
		// server's answer, and mAccountState stays 0.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		await(() -> toast(R.string.settings_account_invalid_serial_number));
		assertEquals(0, mApp.mAccountState);

		// off line, the page offers the manual certification
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the confirm button shows the manual certification layout instead
		// of asking the server.
		settings.findViewById(R.id.settings_account_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_account_layout_menual_cert).getVisibility());
		((TextView) settings.findViewById(R.id.settings_account_edit_menual_cert)).setText("ABCDEF0123456789");
		settings.findViewById(R.id.settings_account_btn_menual_cert_confirm).performClick();
		assertTrue(toast(R.string.settings_account_check_input_serial_and_auth_code));
		// The refused code must leave bConfirmAuth false and must write no UDataP.so under
		// BASIC_PATH.
		assertTrue(!mApp.bConfirmAuth && !new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH + "/UDataP.so").exists());
	}

	private ActivityController<MainActivity> exitToUpdate(String checksum) throws Exception {
		// The server's update folder gets a build folder holding the new apk. checksum.txt is
		// written only when a checksum is given, so null runs the update with no checksum file.
		File build = new File(mDir.getRoot(), "update/999999999");
		build.mkdirs();
		Files.write(new File(build, "PowerPen_new.apk").toPath(), "new build".getBytes());
		if (checksum != null)
			Files.write(new File(build, "checksum.txt").toPath(), checksum.getBytes());
		// Lets the app request package installs so that its install intent can be started.
		shadowOf(mApp.getPackageManager()).setCanRequestPackageInstalls(true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// the licence screen it asks for
		shadowOf(main.get()).getNextStartedActivity();
		// Exit first asks for confirmation and then asks about the update; both dialogs are
		// answered positively, in that order.
		main.get().findViewById(R.id.ControlPanelMain_exit).performClick();
		answerDialog(R.string.question_realy_exit, DialogInterface.BUTTON_POSITIVE);
		answerDialog(R.string.quest_update_app, DialogInterface.BUTTON_POSITIVE);
		// Once DownloadManager holds a request, PhoneDownloads.complete is called and the test
		// waits until MainActivity finishes.
		await(() -> shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() > 0);
		PhoneDownloads.complete(mApp);
		await(() -> main.get().isFinishing());
		// The controller is returned so that the caller can read the started install intent, or
		// find that none was started.
		return main;
	}

	/** P20: Exit finds a newer build, downloads it, checks its md5 and asks to install it; the next update date is saved. */
	@Test
	public void exitUpdatesToNewerBuild() throws Exception {
		ActivityController<MainActivity> main = exitToUpdate(null);
		Intent install = shadowOf(main.get()).getNextStartedActivity();
		// The install intent must carry the apk MIME type and point at a file holding exactly the
		// bytes the server served.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("new build", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
		main.pause().stop().destroy();
		// The activity is destroyed before the check. 6 * 86400000 ms is six days, so the saved
		// next update date must lie more than six days ahead.
		assertTrue(mApp.getPreferences().getLong(mApp, "set_due_update_date", 0) > System.currentTimeMillis() + 6 * 86400000L);
	}

	/** P20: a download whose md5 differs from the server's checksum is not installed. */
	@Test
	public void wrongChecksumIsNotInstalled() throws Exception {
		// The checksum line is in md5sum's "hash *name" form, with a hash that does not match the
		// served bytes.
		ActivityController<MainActivity> main = exitToUpdate("0123456789abcdef0123456789abcdef *PowerPen_new.apk");
		assertTrue(toast(R.string.err_fail_server_client_not_same));
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
	}

	/** P21: an uncaught exception is written to _ErrorLog.txt and, on Wi-Fi, posted to the error-report server. */
	@Test
	public void crashIsLoggedAndReported() throws Exception {
		Throwable[] passedOn = new Throwable[1];
		// Set before MainActivity is built, so a handler the app installs later can pass the crash
		// on to this one; the last assertion checks that it did.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		Robolectric.buildActivity(MainActivity.class).setup();
		// the app's folder, which its saved pages and help files make
		new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH).mkdirs();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("P21 crash");
		});
		crash.start();
		// join returns only after the thread has died, and its uncaught handler has run by then,
		// so the log and report can be read at once.
		crash.join();
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH + "/_ErrorLog.txt").toPath()));
		assertTrue(log.contains("Build NO: " + PowerPen.BUILD_NO) && log.contains("IllegalStateException: P21 crash"));
		// The server writes each report as a file in errors/, and the first one is read here.
		File[] reports = new File(mDir.getRoot(), "errors").listFiles();
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.contains("build_no: " + PowerPen.BUILD_NO) && report.contains("IllegalStateException: P21 crash"));
		assertEquals("P21 crash", passedOn[0].getMessage());
	}

	/** P21: after the screen is made again (a rotation), a crash with a cause is reported once, each trace once, with the MD5 of its trace. */
	@Test
	public void crashAfterRecreateIsReportedOnce() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		// Three recreations build several MainActivity instances; the single report asserted below
		// shows the crash is not reported once per instance.
		Robolectric.buildActivity(MainActivity.class).setup().recreate().recreate().recreate();
		new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH).mkdirs();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("페이지 저장 실패", new IOException("저장 공간 부족"));
		});
		crash.start();
		crash.join();
		File[] reports = new File(mDir.getRoot(), "errors").listFiles();
		assertEquals(1, reports.length);
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH + "/_ErrorLog.txt").toPath()));
		// The trace is the log after its first blank line, the same text whose MD5 the report must
		// carry.
		String trace = log.substring(log.indexOf("\n\n") + 2);
		// Splitting on the cause's message gives two parts only when that message appears exactly
		// once in the trace.
		assertEquals(2, trace.split("IOException: 저장 공간 부족").length);
		// BigInteger with signum 1 reads the digest as unsigned, and %032x keeps leading zeros so
		// that the hash always has 32 hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(trace.getBytes())));
		assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("hash: " + md5));
	}
}
