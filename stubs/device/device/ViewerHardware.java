/*
 * The phone's camera and movie files, for the device stand-in: a back and a front camera whose
 * picture is a plain drawn JPEG, and movie files whose length comes from their movie header
 * (MP4, 3GP). A Robolectric shadow of android.hardware.Camera: list it in the config's shadows,
 * then call install() once Robolectric is up.
 */
package device;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class ViewerHardware extends ShadowCamera {
	@RealObject
	private Camera mCamera;

	public static void install() {
		// Always two cameras, back at 90 and front at 270 degrees, where a real phone reports its
		// own count and orientations.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				int msec = movieLength((String) ReflectionHelpers.getField(source, "dataSource"));
				// a file with no movie header can't be played: setDataSource fails
				return msec < 0 ? null : new ShadowMediaPlayer.MediaInfo(msec, 0);
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			// Calls back at once on the caller's thread and never calls the raw callback, unlike
			// Android, which calls back later once the picture is taken and calls the raw callback
			// too.
			jpeg.onPictureTaken(picture(), mCamera);
		}
	}

	// what the lens sees: a blue disc on grey
	private static byte[] picture() {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, 640, 480);
		g.setColor(Color.BLUE);
		g.fillOval(200, 120, 240, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// msec from the mvhd box inside moov, or -1
	static int movieLength(String path) {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			long pos = 0;
			long end = f.length();
			while (pos + 8 <= end) {
				f.seek(pos);
				long size = f.readInt() & 0xffffffffL;
				String type = new String(new byte[] { f.readByte(), f.readByte(), f.readByte(), f.readByte() }, "ISO-8859-1");
				int header = 8;
				if (size == 1) {
					size = f.readLong();
					header = 16;
				} else if (size == 0) {
					size = end - pos;
				}
				if (size < header) {
					return -1;
				}
				if (type.equals("moov")) {
					end = pos + size;
					pos += header;
				} else if (type.equals("mvhd")) {
					int version = f.readUnsignedByte();
					f.skipBytes(3 + (version == 1 ? 16 : 8));
					long timescale = f.readInt() & 0xffffffffL;
					long duration = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
					return timescale == 0 ? -1 : (int) (duration * 1000 / timescale);
				} else {
					pos += size;
				}
			}
		} catch (IOException e) {
		}
		return -1;
	}
}
