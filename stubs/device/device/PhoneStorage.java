/*
 * The phone's public storage folders, for the device stand-in and the tests: as on a phone, a
 * public folder is named inside the external storage, even when its name starts with "/"
 * (Robolectric's own resolves such a name from the machine's root). A Robolectric shadow of
 * android.os.Environment: list it in the config's shadows.
 */
package device;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class PhoneStorage extends ShadowEnvironment {
	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		File dir = new File(Environment.getExternalStorageDirectory(), type);
		// Creates the folder, unlike Android, where it may not exist yet.
		dir.mkdirs();
		return dir;
	}
}
