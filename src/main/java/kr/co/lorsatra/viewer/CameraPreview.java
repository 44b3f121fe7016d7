package kr.co.lorsatra.viewer;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

/**
 * Live preview of one camera (android.hardware.Camera) that takes a JPEG into a folder. The camera
 * opens at once in startCameraForFacing; the preview runs while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	public interface onCallbackListener {
		public void onTakePicture(int resultCode, String path);
	}

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean mSurfaceReady;
	private onCallbackListener mListener;

	public CameraPreview(Context context) {
		super(context);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void setOnCallbakListener(onCallbackListener listener) {
		mListener = listener;
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * Opens the first camera with this facing, in place of the open one. False when there is none
	 * or it can't be opened.
	 */
	public boolean startCameraForFacing(int facing) {
		destroy();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing != facing) {
				continue;
			}
			try {
				mCamera = Camera.open(i);
			} catch (RuntimeException e) {
				Logger.e(TAG, "Camera.open(" + i + ") " + e);
				return false;
			}
			mFacing = facing;
			int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
			if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			} else {
				mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			}
			if (mSurfaceReady) {
				startPreview();
			}
			return true;
		}
		return false;
	}

	/**
	 * Switches to the other facing; keeps the current one when the other can't be opened. Returns
	 * the facing in use.
	 */
	public int toggleCameraFacing() {
		int facing = mFacing;
		int other = (facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		if (!startCameraForFacing(other)) {
			startCameraForFacing(facing);
		}
		return mFacing;
	}

	/**
	 * Takes a picture into external storage + relDir. The listener hears once: (1, path) with the
	 * JPEG written, or (0, null).
	 */
	public void capture(final String relDir) {
		if (mCamera == null) {
			callBack(null);
			return;
		}
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					String path = savePicture(data, relDir);
					// Taking a picture stops the preview.
					startPreview();
					callBack(path);
				}
			});
		} catch (RuntimeException e) {
			Logger.e(TAG, "takePicture " + e);
			callBack(null);
		}
	}

	private String savePicture(byte[] data, String relDir) {
		if (data == null || data.length == 0) {
			Logger.e(TAG, "no picture");
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + relDir);
		dir.mkdirs();
		File file = new File(dir, "camera_" + Utils.now_yyyymmdd_hhmmss() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logger.e(TAG, "IOException=" + e);
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void callBack(String path) {
		if (mListener != null) {
			mListener.onTakePicture(path != null ? 1 : 0, path);
		}
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Logger.e(TAG, "startPreview " + e);
		}
	}

	/** Stops the preview and releases the camera; safe at any time. */
	public void destroy() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
