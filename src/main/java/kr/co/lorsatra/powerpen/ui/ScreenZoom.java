package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;

/**
 * Spotlight (area zoom): shows the page capture and a lens over it that magnifies the part
 * below it. The lens is moved by dragging it and resized by its handle; the seek bar sets the
 * magnification.
 */
public class ScreenZoom extends FrameLayout {
	private static final String TAG = "ScreenZoom";
	private Context mContext;

	// magnification = 1 + progress / ZOOM_STEPS, so 1x to 1 + ZOOM_MAX / ZOOM_STEPS
	private static final int ZOOM_STEPS = 10;
	private static final int ZOOM_MAX = 30;
	private static final int ZOOM_DEFAULT = 10;

	private View mView;
	private View mLayout_move;
	private ImageView mImgview_bg;
	private View mLayout_resize;
	private ImageView mImgview;
	private SeekBar mSeekbar;
	private ImageView mImgview_exit;

	private Bitmap mBitmap;
	private float mZoom = 1f + (float) ZOOM_DEFAULT / ZOOM_STEPS;
	private int mFrameWidth;
	private int mMinSize;
	private int mLensWidth;
	private int mLensHeight;

	private float mTouchX;
	private float mTouchY;
	private float mStartX;
	private float mStartY;

	public ScreenZoom(Context context) {
		super(context);
		init(context);
	}

	public ScreenZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.screen_zoom, this);

		mLayout_move = mView.findViewById(R.id.screenZoom_layout_move);
		mImgview_bg = (ImageView) mView.findViewById(R.id.screenZoom_Imageview_bg);
		mLayout_resize = mView.findViewById(R.id.screenZoom_layout_resize);
		mImgview = (ImageView) mView.findViewById(R.id.screenZoom_Imageview);
		mSeekbar = (SeekBar) mView.findViewById(R.id.screenZoom_seekbar);
		mImgview_exit = (ImageView) mView.findViewById(R.id.screenZoom_exit);

		mFrameWidth = getResources().getDimensionPixelSize(R.dimen.ScreenZoom_resize_frame_width);
		mMinSize = 2 * getResources().getDimensionPixelSize(R.dimen.ScreenZoom_icon_2) + 2 * mFrameWidth;
		ViewGroup.LayoutParams lp = mLayout_move.getLayoutParams();
		mLensWidth = lp.width;
		mLensHeight = lp.height;

		mImgview.setScaleType(ImageView.ScaleType.MATRIX);
		// the capture under the lens takes the touches, so nothing is drawn on the page
		mImgview_bg.setClickable(true);
		mLayout_move.setOnTouchListener(onMove);
		mLayout_resize.setOnTouchListener(onResize);

		mSeekbar.setMax(ZOOM_MAX);
		mSeekbar.setProgress(ZOOM_DEFAULT);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mZoom = 1f + (float) progress / ZOOM_STEPS;
				updateLens();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public ImageView getExit() {
		return mImgview_exit;
	}

	/** Shows the capture. It is copied, as the caller recycles the bitmap it hands in. */
	public void setImage(Bitmap bmp) {
		Bitmap old = mBitmap;
		mBitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
		mImgview_bg.setImageBitmap(mBitmap);
		mImgview.setImageBitmap(mBitmap);
		if (old != null) {
			old.recycle();
		}
		updateLens();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the lens starts in the middle of the screen
		mLayout_move.setX((w - mLensWidth) / 2);
		mLayout_move.setY((h - mLensHeight) / 2);
		updateLens();
	}

	public void destroy() {
		mImgview_bg.setImageBitmap(null);
		mImgview.setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/** Magnifies the capture about the lens centre. */
	private void updateLens() {
		if (mBitmap == null) {
			return;
		}
		float sx = getWidth() > 0 ? (float) getWidth() / mBitmap.getWidth() : 1f;
		float sy = getHeight() > 0 ? (float) getHeight() / mBitmap.getHeight() : 1f;
		float cx = mLayout_move.getX() + mLensWidth / 2f;
		float cy = mLayout_move.getY() + mLensHeight / 2f;
		float w = mLensWidth / 2f - mFrameWidth;
		float h = mLensHeight / 2f - mFrameWidth;
		Matrix m = new Matrix();
		m.setScale(sx * mZoom, sy * mZoom);
		m.postTranslate(w - cx * mZoom, h - cy * mZoom);
		mImgview.setImageMatrix(m);
		mImgview.invalidate();
	}

	private final OnTouchListener onMove = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				mStartX = mLayout_move.getX();
				mStartY = mLayout_move.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = mStartX + event.getRawX() - mTouchX;
				float y = mStartY + event.getRawY() - mTouchY;
				mLayout_move.setX(Math.max(0, Math.min(x, getWidth() - mLensWidth)));
				mLayout_move.setY(Math.max(0, Math.min(y, getHeight() - mLensHeight)));
				updateLens();
				break;
			}
			return true;
		}
	};

	private final OnTouchListener onResize = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				mStartX = mLensWidth;
				mStartY = mLensHeight;
				break;
			case MotionEvent.ACTION_MOVE:
				int w = (int) (mStartX + event.getRawX() - mTouchX);
				int h = (int) (mStartY + event.getRawY() - mTouchY);
				setLensSize(Math.max(mMinSize, Math.min(w, getWidth() - (int) mLayout_move.getX())),
						Math.max(mMinSize, Math.min(h, getHeight() - (int) mLayout_move.getY())));
				break;
			}
			return true;
		}
	};

	private void setLensSize(int width, int height) {
		mLensWidth = width;
		mLensHeight = height;
		ViewGroup.LayoutParams lp = mLayout_move.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mLayout_move.setLayoutParams(lp);
		Logger.d(TAG, "lens=" + width + "x" + height);
		updateLens();
	}
}
