/*
 * The phone's download manager, for the device stand-in and the tests. Robolectric's DownloadManager
 * only records requests; complete() does each one as a phone would: it fetches the URL, writes the
 * file to the request's destination, marks it successful (failed when the fetch fails) and
 * broadcasts ACTION_DOWNLOAD_COMPLETE. A done request leaves the list, as it leaves a phone's
 * running downloads.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDownloadManager;

public class PhoneDownloads {
	/** Completes the recorded requests; says what it did, a line each. */
	public static List<String> complete(Context app) {
		List<String> done = new ArrayList<>();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		for (long id = 0, left = shadow.getRequestCount(); left > 0; id++) {
			DownloadManager.Request request = shadow.getRequest(id);
			if (request == null)
				continue;
			left--;
			Uri from = shadowOf(request).getUri();
			File to = new File(shadowOf(request).getDestination().getPath());
			try (InputStream in = new URL(from.toString()).openStream()) {
				to.getParentFile().mkdirs();
				long size = Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
				done.add("download: " + from + " -> " + to + " (" + size + " bytes)");
			} catch (Exception e) {
				shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
				done.add("download failed: " + from + " (" + e + ")");
			}
			// Drops the request, so a later query finds neither it nor its status, unlike Android,
			// where a finished download stays listed until removed.
			dm.remove(id);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return done;
	}
}
