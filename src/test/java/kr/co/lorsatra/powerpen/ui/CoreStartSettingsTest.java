/*
 * Tests app start and the settings screen under Robolectric. A registration file written to
 * external storage and a faked Wi-Fi MAC drive MainActivity's start check, which opens
 * SettingsActivity for a result. The settings result is handed back to MainActivity by hand.
 * Confirm and Cancel are checked against both the stored preferences and the fields on the
 * PowerPen application. One application object serves every activity in a test, so a change made
 * in settings shows in the other screens.
 */
package kr.co.lorsatra.powerpen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kr.co.lorsatra.powerpen.v99.R;

// native graphics like the other tests that start MainActivity: its native library binds to one sandbox
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreStartSettingsTest {

	/**
	 * Overwrites the file named UDataP.so under BASIC_PATH in external storage with the given
	 * text, creating the folders first.
	 */
	private static void writeAuthFile(String text) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH);
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "UDataP.so"));
		w.write(text);
		w.close();
	}

	/** P1: with a registration on file and a MAC, the start check still fails; Cancel closes the app. */
	@Test
	public void startOpensRegistrationAndCancelClosesApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		writeAuthFile("1234-5678-9ABC-0001\nABCDEF0123456789\n");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// The shadowed info is set back as the connection info so later calls return this MAC.
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The toast appears during setup, before registration opens.
		assertEquals(app.getString(R.string.msg_move_cert_screen), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code MainActivity must use when it starts SettingsActivity.
		assertEquals(1991, started.requestCode);

		// Built from the intent MainActivity sent, so it sees the same extras.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_user_account).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_basic_program).getVisibility());

		settings.findViewById(R.id.settings_button_cancel).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		// The result is handed back by hand; a cancelled registration must make MainActivity
		// finish.
		shadowOf(main.get()).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
		assertTrue(main.get().isFinishing());
	}

	/** A registration file of one line fails the check instead of stopping the start. */
	@Test
	public void truncatedRegistrationFileOpensRegistration() throws Exception {
		// One line only: the start must still fall back to opening registration.
		writeAuthFile("1234-5678-9ABC-0001\n");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1991, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	/** P3: the list switches the pages; Confirm saves a changed pen thickness. */
	@Test
	public void settingsPagesSwitchAndConfirmSavesThickness() {
		PowerPen app = (PowerPen) RuntimeEnvironment.getApplication();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.settings_list);
		// Item 1 of the list switches to the pen page.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_pen).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_basic_program).getVisibility());

		NumberPicker thick1 = (NumberPicker) settings.findViewById(R.id.settings_pen_numpicker_thick_1);
		int value = thick1.getValue();
		// The up button raises the value by one, and Confirm must write it to both the
		// pen_line_thick_1 preference and nPen_line_thicks[0].
		thick1.findViewById(R.id.numberpicker_up).performClick();
		settings.findViewById(R.id.settings_button_confirm).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(value + 1, app.getPreferences().getInt(app, "pen_line_thick_1", 0));
		assertEquals(value + 1, app.nPen_line_thicks[0]);
	}

	/** P3: Confirm saves a changed update-run box; for a registered user Cancel keeps the draw frame. */
	@Test
	public void confirmSavesUpdateRunAndCancelKeepsDrawFrame() {
		PowerPen app = (PowerPen) RuntimeEnvironment.getApplication();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		boolean exe = app.bExeUpdate;
		// The click flips the box; the getBoolean default is the old value, so an unsaved key
		// fails the check.
		settings.findViewById(R.id.settings_update_check_exe).performClick();
		settings.findViewById(R.id.settings_button_confirm).performClick();
		assertEquals(!exe, app.getPreferences().getBoolean(app, "exe_update", exe));

		// the writing screen's frame, which the box shows or hides at once
		View frame = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.powerpenDraw_layout_frame);
		// Opens the next settings screen as for a registered user.
		app.bConfirmAuth = true;
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		boolean use = app.bUse_draw_frame;
		settings.findViewById(R.id.settings_basic_use_draw_frame).performClick();
		// Cancel must undo the toggle, and the frame's visibility must follow the restored value.
		settings.findViewById(R.id.settings_button_cancel).performClick();
		assertEquals(use, app.bUse_draw_frame);
		assertEquals(use ? View.VISIBLE : View.GONE, frame.getVisibility());
	}

	/** P3: a number picker with no displayed values steps to "0" instead of failing. */
	@Test
	public void numberPickerWithNoValues() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NumberPicker picker = new NumberPicker(activity);
		picker.setDisplayedValues(new String[0]);
		// With an empty value list, stepping up must show "0" instead of failing.
		picker.findViewById(R.id.numberpicker_up).performClick();
		assertEquals("0", picker.getEdit().getText().toString());
	}
}
