/*
 * Shows a floating overlay at the right edge of the screen, vertically centred, from which the
 * user resumes writing or adds writing in the PowerPen app, and which can shrink to a small
 * handle. onCreate inflates the widget layout, wires its buttons, wraps it in a transparent
 * LinearLayout and adds that to the WindowManager, then calls doViewer to open any file that
 * PowerPenMain has queued. State is shared through the PowerPen application object and the static
 * PowerPenMain.instance. Either write button stops the service, and onDestroy then removes the
 * overlay window.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.lorsatra.powerpen.v99.R;

public class PowerPenWidgetServiceRight extends Service {
	private static final String TAG = "PowerPenWidgetServiceRight";
	/**
	 * Used both as the container's child gravity and as the window's gravity, so the widget sits
	 * at the right edge at mid height.
	 */
	private static final int CONTROL_MAIN_GRAVITY = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

	private PowerPen mPowerPen;
	private Context mContext;

	private WindowManager mWindowManager;
	private LinearLayout mPopWindow;
	
	private ImageView mImg_powerpen_widget_do_maximize;
	private ImageView mImg_powerpen_widget_do_minimize;
	private FrameLayout mLayout_powerpen_widget_right_normal;
	private FrameLayout mLayout_powerpen_widget_right_normal2;
	/**
	 * Full-size layout params of the main frame, saved the first time the widget is minimized and
	 * put back by onMouseOverProcess; null until then.
	 */
	private ViewGroup.LayoutParams layoutBig;
	
	private LinearLayout mPowerpen_widget_layout;
	/**
	 * Window params passed to addView; their x and y are what optimizePosition clamps.
	 */
	private WindowManager.LayoutParams mParams;
	private ImageView mImgview_write_last;
	private ImageView mImgview_write_add;
	/**
	 * Largest x and y the window may take, set by setMaxPosition; both stay -1 until it runs.
	 */
	private int MAX_X = -1, MAX_Y = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// Restores the full-size widget if it is currently minimized
	private boolean onMouseOverProcess() {
		// The second frame's visibility marks the state: not visible means minimized. Restoring
		// puts back layoutBig, which the minimize handler stores before it first shrinks the
		// frame.
		if (mLayout_powerpen_widget_right_normal2.getVisibility() != View.VISIBLE) {
			mLayout_powerpen_widget_right_normal.setLayoutParams(layoutBig);
			mImg_powerpen_widget_do_maximize.setVisibility(View.GONE);
			mLayout_powerpen_widget_right_normal2.setVisibility(View.VISIBLE);
		}
		
		// Returning true consumes the event for every listener that calls this, so touch, hover,
		// drag and long click on the handle all stop here.
		return true;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		// Casts the application context, so the app's Application class must be PowerPen or this
		// throws ClassCastException.
		mPowerPen = (PowerPen) this.mContext.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it only gets one when it is added to mPopWindow below.
		View view = inflater.inflate(R.layout.powerpen_widget_right, null);

		mImgview_write_last = (ImageView) view.findViewById(R.id.powerpen_widget_write_last);
		mImgview_write_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both write buttons follow the same order: clear the pause flag, choose the panel
				// mode, bring the app forward, then stopSelf, whose onDestroy removes this
				// overlay. They differ only in the mode: MODE_WRITING here, MODE_WRITING_ADD
				// below.
				mPowerPen.isPauseState = false;
				mPowerPen.setControlPanelMode(PowerPen.MODE_WRITING);
				mPowerPen.actionForegroundApp();
				stopSelf();
			}
		});
		
		mImgview_write_add = (ImageView) view.findViewById(R.id.powerpen_widget_write_add);
		mImgview_write_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPowerPen.isPauseState = false;
				mPowerPen.setControlPanelMode(PowerPen.MODE_WRITING_ADD);
				mPowerPen.actionForegroundApp();
				stopSelf();
			}
		});

		mPowerpen_widget_layout = (LinearLayout) view.findViewById(R.id.powerpen_widget_layout);
		
		mImg_powerpen_widget_do_maximize = (ImageView) view.findViewById(R.id.img_powerpen_widget_do_maximize);
		// The maximize handle reacts to any contact, not just a tap: touch, hover, drag and long
		// click all restore the full widget.
		mImg_powerpen_widget_do_maximize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onMouseOverProcess();
			}
		});
		
		mImg_powerpen_widget_do_maximize.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				return onMouseOverProcess();
			}
		});
		mImg_powerpen_widget_do_maximize.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return onMouseOverProcess();
			}
		});
		mImg_powerpen_widget_do_maximize.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onMouseOverProcess();
			}
		});

		mLayout_powerpen_widget_right_normal = (FrameLayout) view.findViewById(R.id.layout_powerpen_widget_right_normal);
		mLayout_powerpen_widget_right_normal2 = (FrameLayout) view.findViewById(R.id.layout_powerpen_widget_right_normal2);
		
		// Starts hidden; only the minimize handler makes it visible, and a hidden view receives
		// none of the events wired above.
		mImg_powerpen_widget_do_maximize.setVisibility(View.GONE);

		mImg_powerpen_widget_do_minimize = (ImageView) view.findViewById(R.id.img_powerpen_widget_do_minimize);
		mImg_powerpen_widget_do_minimize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shrink the widget and show the maximize handle
				if (mImg_powerpen_widget_do_maximize.getVisibility() != View.VISIBLE) {
					// Saved only once, because after the first minimize the frame's params are
					// layoutMin and saving again would lose the full size. The outer visibility
					// check already turns the later events of one touch (move, up) into no-ops.
					if (layoutBig == null)
						layoutBig = mLayout_powerpen_widget_right_normal.getLayoutParams();
					
					// The minimized size comes from dimension resources, converted to pixels and
					// truncated to int.
					int height = (int)mContext.getResources().getDimension(R.dimen.ControlPanelMain_center_layout_bg_width_min);
					int width = (int)mContext.getResources().getDimension(R.dimen.ControlPanelMain_center_layout_bg_height_min);
					LinearLayout.LayoutParams layoutMin = new LinearLayout.LayoutParams(width, height);
					layoutMin.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					mLayout_powerpen_widget_right_normal.setLayoutParams(layoutMin);
					mLayout_powerpen_widget_right_normal2.setVisibility(View.GONE);
					mImg_powerpen_widget_do_maximize.setVisibility(View.VISIBLE);
				}
				// Always true, so the whole touch sequence is consumed, including the events that
				// arrive after the widget has shrunk.
				return true;
			}
		});

		mPopWindow = new LinearLayout(this);
		mPopWindow.setGravity(CONTROL_MAIN_GRAVITY);
		mPopWindow.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		mPopWindow.setOrientation(LinearLayout.HORIZONTAL);

		// TYPE_PHONE draws above other apps' windows; FLAG_NOT_FOCUSABLE keeps key input going to
		// the app underneath while touches on the widget still arrive. WRAP_CONTENT sizes the
		// window to the widget.
		mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mParams.gravity = CONTROL_MAIN_GRAVITY;

		mPopWindow.addView(view);

		mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mPopWindow, mParams);
		mWindowManager.updateViewLayout(mPopWindow, mParams);
		
		// Runs last; if PowerPenMain has no instance it stops the service, and onDestroy removes
		// the window just added.
		doViewer();
	}
	
	/**
	 * Opens the file PowerPenMain queued, once: the flag is cleared before the launch, so a later
	 * call does not reopen it even if the launch fails. The extension picks the MIME type by
	 * exact, case-sensitive match including the leading dot, so ".pptx" gives
	 * application/vnd.ms-powerpoint, while ".PDF", a null extension or any unlisted one falls to
	 * the last branch and is sent as text/plain.
	 */
	public void doViewer() {
		if(PowerPenMain.instance == null) {
			stopSelf();
		} else {
			if(PowerPenMain.instance.as_soon_as_file_open) {
				PowerPenMain.instance.as_soon_as_file_open = false;
				if(".pdf".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//pdf
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/pdf");
					// A service has no activity task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK; every branch sets it.
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".ppt".equals(PowerPenMain.instance.as_soon_as_file_ext) 
						|| ".pptx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".pptm".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".pps".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//ppt
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-powerpoint");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a ppt viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".doc".equals(PowerPenMain.instance.as_soon_as_file_ext) 
						|| ".docx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".docm".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//doc
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/msword");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a doc viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".xls".equals(PowerPenMain.instance.as_soon_as_file_ext) 
						|| ".xlsx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".xlsm".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//xls
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-excel");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a xls viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".xps".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//xps
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-xpsdocument");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a xps viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".hwp".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//hwp
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/hwp");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a hwp viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".txt".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//txt
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/plain");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a txt viewer", Toast.LENGTH_SHORT).show();
					}	
				} else if (".htm".equals(PowerPenMain.instance.as_soon_as_file_ext) 
						|| ".html".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".mht".equals(PowerPenMain.instance.as_soon_as_file_ext)) {//html
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/html");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a html viewer", Toast.LENGTH_SHORT).show();
					}	
				} else {//txt
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/plain");
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try{
						startActivity(pdfIntent);
					}
					catch(ActivityNotFoundException e){
						Toast.makeText(PowerPenWidgetServiceRight.this, "Sorry, couldn't find a txt viewer", Toast.LENGTH_SHORT).show();
					}	
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Example: a 1080x1920 display and a 200x400 window give MAX_X 880 and MAX_Y 1520. Before the
	 * window is laid out getWidth and getHeight read 0, so the limits become the full display
	 * size.
	 */
	private void setMaxPosition() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		MAX_X = metrics.widthPixels - mPopWindow.getWidth();
		MAX_Y = metrics.heightPixels - mPopWindow.getHeight();
	}

	/**
	 * Clamps the window offset into 0..MAX. The upper bound is applied first, so when MAX is
	 * negative (window larger than the display, or MAX_X still -1) the lower bound wins: x 50 with
	 * MAX_X -1 becomes -1 and then 0. The new values take effect only once passed to
	 * updateViewLayout.
	 */
	private void optimizePosition() {
		if (mParams.x > MAX_X) mParams.x = MAX_X;
		if (mParams.y > MAX_Y) mParams.y = MAX_Y;
		if (mParams.x < 0) mParams.x = 0;
		if (mParams.y < 0) mParams.y = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// The window is removed only if onCreate got far enough to set both fields.
		if (mWindowManager != null) {
			if (mPopWindow != null)
				mWindowManager.removeView(mPopWindow);
		}
		super.onDestroy();
	}
}
