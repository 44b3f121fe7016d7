/*
 * Hosts PowerPenMain directly in a plain Activity on a large landscape configuration, with
 * ViewerHardware installed and registered as a shadow. The camera panel is driven by tapping
 * whichever button with a given id is on screen. One test checks that a capture is saved and added
 * as a page; the other checks that the facing icon follows the camera when the panel is reopened.
 */
package kr.co.lorsatra.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;

import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.v99.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.ViewerHardware;

/** P13: a photo from the camera panel becomes a new page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = ViewerHardware.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerCameraTest {
	private static View shown(View root, int id) {
		// Searches the touchables of the whole window, because the same id can occur in more than
		// one panel. Only a shown view is returned, and if none is shown the test fails.
		for (View v : root.getRootView().getTouchables()) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not shown: " + id);
	}

	@Test
	public void photoBecomesPage() {
		ViewerHardware.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PowerPenMain main = new PowerPenMain(activity);
		activity.setContentView(main);
		PowerpenDraw draw = (PowerpenDraw) main.findViewById(R.id.powerpen_draw);
		int pages = draw.getTotalPage();

		shown(main, R.id.ControlPanelMain_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown(main, R.id.camera_capture).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one non-empty file is expected under BASIC_PATH after a single capture.
		File[] photos = new File(Environment.getExternalStorageDirectory() + PowerPen.BASIC_PATH).listFiles();
		assertEquals(1, photos.length);
		assertTrue(photos[0].length() > 0);
		assertEquals(pages + 1, draw.getTotalPage());
		// The capture must also close the camera layout.
		assertEquals(View.GONE, main.findViewById(R.id.camera_layout).getVisibility());
	}

	// the facing icon shows the camera in use, also when the panel opens again on the back one
	@Test
	public void facingIconFollowsTheCamera() {
		ViewerHardware.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PowerPenMain main = new PowerPenMain(activity);
		activity.setContentView(main);

		shown(main, R.id.ControlPanelMain_camera).performClick();
		View facing = shown(main, R.id.camera_facing);
		facing.performClick();
		// After the switch, the facing button's background comes from self_camera; cancelling and
		// reopening the panel sets it back to main_camera.
		assertEquals(R.drawable.self_camera, shadowOf(facing.getBackground()).getCreatedFromResId());
		shown(main, R.id.camera_cancel).performClick();
		shown(main, R.id.ControlPanelMain_camera).performClick();
		assertEquals(R.drawable.main_camera, shadowOf(facing.getBackground()).getCreatedFromResId());
	}
}
