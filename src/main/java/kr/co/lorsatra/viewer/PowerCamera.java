/*
 * A LinearLayout that inflates the camera layout and drives its CameraPreview: show() starts the
 * back camera or else the front one, hidden() stops the preview and hides the layout, the facing
 * button switches cameras, and capture() has the preview save a picture under PowerPen.BASIC_PATH.
 * mIsCameraVisible guards show(), so a second call does nothing until hidden() runs. The capture
 * and cancel buttons are only handed out, for the caller to wire. After destroy() mPreview is
 * null, so no other method that uses it may be called.
 */
package kr.co.lorsatra.viewer;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;

public class PowerCamera extends LinearLayout {
    private static final String TAG = "CameraPreview";

    private static final int ICON_CAMERA_FACING_BACK = R.drawable.main_camera;
    private static final int ICON_CAMERA_FACING_FRONT = R.drawable.self_camera;

    private Context mContext;

    private View mView;

    private RelativeLayout mLayout_Camera;

    private ImageView mImgview_CameraCapture;
    private ImageView mImgview_CameraCancel;
    private ImageView mImgview_CameraFacing;

    /**
     * Holds View.VISIBLE or View.GONE; its default of 0 equals View.VISIBLE, which is why init()
     * must end with hidden().
     */
    private int mIsCameraVisible;

    private CameraPreview mPreview;

    /**
     * Static, and it uses only the Camera API's count, so it needs no instance.
     */
    public static boolean checkCameraHardware(Context context) {
        if (Camera.getNumberOfCameras() > 0) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public PowerCamera(Context context) {
        super(context);
        init(context);
    }

    public PowerCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.powerpen_camera_preview, this);

        mLayout_Camera = (RelativeLayout) mView.findViewById(R.id.camera_layout);

        mPreview = (CameraPreview) mView.findViewById(R.id.camera_surfaceview);
        mImgview_CameraFacing = (ImageView) mView.findViewById(R.id.camera_facing);
        mImgview_CameraFacing.setOnClickListener(onClick);
        
        // The toggle is hidden when the preview reports one camera or none, since there is nothing
        // to switch to.
        if(mPreview.getNumberOfCameras() <= 1) {
            mImgview_CameraFacing.setVisibility(View.GONE);
        }
        
        mImgview_CameraCapture = (ImageView) mView.findViewById(R.id.camera_capture);
        mImgview_CameraCancel = (ImageView) mView.findViewById(R.id.camera_cancel);

        // Calls mPreview.destroy() and hides both views, so the component starts in the state
        // hidden() leaves, and the first show() goes ahead.
        hidden();
    }

    public void destroy() {
        mIsCameraVisible = View.GONE;

        if (mPreview != null) {
            mPreview.destroy();
            mPreview = null;
        }
    }

    public void setOnCallbakListener(CameraPreview.onCallbackListener listener) {
        mPreview.setOnCallbakListener(listener);
    }

    public ImageView getCaputreButton() {
        return mImgview_CameraCapture;
    }

    public ImageView getCancelButton() {
        return mImgview_CameraCancel;
    }

    public void capture() {
        // get an image from the camera
        mPreview.capture(PowerPen.BASIC_PATH);
    }

    public void hidden() {
        mIsCameraVisible = View.GONE;

        mLayout_Camera.setVisibility(View.GONE);

        mPreview.destroy();

        mPreview.setVisibility(View.GONE);
    }

    public void show() {
        if (mIsCameraVisible != View.VISIBLE) {
            mIsCameraVisible = View.VISIBLE;

            mLayout_Camera.setVisibility(View.VISIBLE);

            // Tries the back camera first and falls back to the front one. If both fail, the
            // layout shows without a preview, and show() does nothing until hidden() is called.
            // The facing icon follows the camera started.
            if (mPreview.startCameraForFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            	// 비지블
            	mPreview.setVisibility(View.VISIBLE);
            	mImgview_CameraFacing.setBackgroundResource(ICON_CAMERA_FACING_BACK);
            }
            else if(mPreview.startCameraForFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            	// 비지블
            	mPreview.setVisibility(View.VISIBLE);
            	mImgview_CameraFacing.setBackgroundResource(ICON_CAMERA_FACING_FRONT);
            }
        }
    }

    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.camera_facing: {
                // toggleCameraFacing returns the facing now in use; any value other than the back
                // camera shows the front icon.
                int facting = mPreview.toggleCameraFacing();

                if (facting == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mImgview_CameraFacing.setBackgroundResource(ICON_CAMERA_FACING_BACK);
                }
                else {
                    mImgview_CameraFacing.setBackgroundResource(ICON_CAMERA_FACING_FRONT);
                }
                break;
            }
            }
        }
    };
}
