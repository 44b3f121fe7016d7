/*
 * Shows a small floating control panel over other apps and, when the service is created, opens the
 * file that PowerPenMain has queued in an outside viewer. onCreate inflates the panel, wires its
 * buttons and adds it to the window manager at the bottom centre, then calls doViewer. doViewer
 * reads and clears the pending-file flag on the shared PowerPenMain.instance and picks a MIME type
 * from the stored extension. The minimize and maximize touch handlers swap the panel between a
 * compact size and the params saved in layoutBig, so a minimize must happen before maximize can
 * restore anything; each write button changes the PowerPen application's mode, calls
 * actionForegroundApp and stops the service, whose onDestroy takes the overlay down.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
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
import kr.co.lorsatra.utils.Utils;

public class PowerPenWidgetService extends Service {

	private static final String TAG = "PowerPenWidgetService";

	/**
	 * The service itself, used for resource lookups and passed on to Utils.
	 */
	private Context mContext;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private LinearLayout mPopWindow;
	private NotificationManager mNotifMan;
	private ImageView mPowerpen_widget_minimize;
	private ImageView mImg_powerpen_widget_maximize;
	private FrameLayout mPowerpen_widget_layout;
	private LinearLayout mPowerpen_widget_grp_normal;
	private LinearLayout mLayout_do_maxmize;
	private ImageView mImgview_write_last;
	private ImageView mImgview_write_add;

	/**
	 * The application object; its pause flag and control-panel mode are what the write buttons
	 * change.
	 */
	private PowerPen mPowerPen;

	/**
	 * Shared by the overlay window params and the compact panel layout, so both stay anchored at
	 * the bottom centre.
	 */
	private static final int CONTROL_MAIN_GRAVITY = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

	private int MAX_X = -1, MAX_Y = -1;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The cast only succeeds if the app's Application class is PowerPen; otherwise onCreate
		// fails with a ClassCastException.
		mPowerPen = (PowerPen) mContext.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout_ attributes are not applied; the view
		// gets its params when it is added to mPopWindow below.
		View rootView = inflater.inflate(R.layout.powerpen_widget, null);
		mPowerpen_widget_grp_normal = (LinearLayout) rootView.findViewById(R.id.powerpen_widget_grp_normal);
		mLayout_do_maxmize = (LinearLayout) rootView.findViewById(R.id.layout_do_maxmize);
		// The panel starts expanded with the maximize strip hidden, so a minimize touch has to
		// come first.
		mLayout_do_maxmize.setVisibility(View.GONE);
		mPowerpen_widget_minimize = (ImageView) rootView.findViewById(R.id.powerpen_widget_minimize);
		mPowerpen_widget_layout = (FrameLayout) rootView.findViewById(R.id.powerpen_widget_layout);

		mPowerpen_widget_minimize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch listener fires for every MotionEvent of a gesture (down, move, up). The
				// visibility check lets only the first event act, and returning true consumes the
				// rest.
				if (mLayout_do_maxmize.getVisibility() != View.VISIBLE) {
					// The full-size params are captured only once, before they are first replaced.
					// Later minimizes leave them alone, so maximize always restores the original
					// size.
					if (layoutBig == null) {
						layoutBig = mPowerpen_widget_layout.getLayoutParams();
					}
					// getDimension returns pixels as a float; the int cast truncates any fraction.
					final int lib_w = (int) mContext.getResources().getDimension(R.dimen.ControlPanelMain_center_layout_bg_width_min);
					final int lib_h = (int) mContext.getResources().getDimension(R.dimen.ControlPanelMain_center_layout_bg_height_min);
					final LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(lib_w, lib_h);
					layout2.gravity = CONTROL_MAIN_GRAVITY;
					mPowerpen_widget_layout.setLayoutParams(layout2);
					mPowerpen_widget_grp_normal.setVisibility(View.GONE);
					mLayout_do_maxmize.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		mImg_powerpen_widget_maximize = (ImageView) rootView.findViewById(R.id.img_powerpen_widget_maximize);
		mImg_powerpen_widget_maximize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// layoutBig is non-null here, because the normal group is only hidden by the
				// minimize handler, which stores layoutBig first.
				if (mPowerpen_widget_grp_normal.getVisibility() != View.VISIBLE) {
					mPowerpen_widget_layout.setLayoutParams(layoutBig);
					mPowerpen_widget_grp_normal.setVisibility(View.VISIBLE);
					mLayout_do_maxmize.setVisibility(View.GONE);
				}
				return true;
			}
		});
		mImgview_write_last = (ImageView) rootView.findViewById(R.id.powerpen_widget_write_last);
		mImgview_write_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pause flag and mode are set before actionForegroundApp is called. stopSelf
				// then leads to onDestroy, which removes the overlay.
				mPowerPen.isPauseState = false;
				mPowerPen.setControlPanelMode(PowerPen.MODE_WRITING);
				mPowerPen.actionForegroundApp();
				stopSelf();
			}
		});
		mImgview_write_add = (ImageView) rootView.findViewById(R.id.powerpen_widget_write_add);
		mImgview_write_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same sequence as the write-last button, but with MODE_WRITING_ADD.
				mPowerPen.isPauseState = false;
				mPowerPen.setControlPanelMode(PowerPen.MODE_WRITING_ADD);
				mPowerPen.actionForegroundApp();
				stopSelf();
			}
		});

		// The container handed to the window manager; keeping this reference lets onDestroy remove
		// exactly this view.
		mPopWindow = new LinearLayout(this);
		mPopWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mPopWindow.setBackgroundColor(Color.TRANSPARENT);
		mPopWindow.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT sizes the window to the panel, so minimizing also shrinks the window.
		// FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and TRANSLUCENT lets the
		// transparent background show through.
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mParams.gravity = CONTROL_MAIN_GRAVITY;
		mPopWindow.addView(rootView);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The window is added in onCreate, so the panel is on screen before doViewer launches any
		// viewer.
		mWindowManager.addView(mPopWindow, mParams);
		mWindowManager.updateViewLayout(mPopWindow, mParams);

		// Runs once per service creation, not once per onStartCommand, so starting an already
		// running service opens nothing new.
		doViewer();
	}

	public void doViewer() {
		// With no main-screen instance there is no pending file to read. The service stops, and
		// onDestroy removes the panel it just added.
		if (PowerPenMain.instance == null) {
			stopSelf();
		} else {
			if (PowerPenMain.instance.as_soon_as_file_open) {
				// The flag is cleared before any launch attempt, so a later creation of the
				// service does not reopen the same file, even when no viewer was found.
				PowerPenMain.instance.as_soon_as_file_open = false;
				// Matching is exact and case-sensitive and includes the dot. For example, ".PDF"
				// matches none of the branches and is opened as text/plain by the final else.
				if (".pdf".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					Intent as_soon_as_file_pdf = new Intent();
					as_soon_as_file_pdf.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_pdf.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/pdf");
					// NEW_TASK is needed because startActivity is called from a Service context
					// rather than an Activity.
					as_soon_as_file_pdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						// If no app handles the intent, the exception is caught and only a toast
						// is shown; the service and its panel keep running.
						startActivity(as_soon_as_file_pdf);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".ppt".equals(PowerPenMain.instance.as_soon_as_file_ext) 
						|| ".pptx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".pptm".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".pps".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					// The four presentation extensions share one MIME type, so the chosen viewer
					// receives the same type for each of them.
					Intent as_soon_as_file_ppt = new Intent();
					as_soon_as_file_ppt.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_ppt.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-powerpoint");
					as_soon_as_file_ppt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_ppt);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".doc".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".docx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".docm".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					// The three document extensions map to a single MIME type.
					Intent as_soon_as_file_doc = new Intent();
					as_soon_as_file_doc.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_doc.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/msword");
					as_soon_as_file_doc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_doc);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a doc viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".xls".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".xlsx".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".xlsm".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					// The three spreadsheet extensions map to a single MIME type.
					Intent as_soon_as_file_xls = new Intent();
					as_soon_as_file_xls.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_xls.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-excel");
					as_soon_as_file_xls.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_xls);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a xls viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".xps".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					// A single extension with its own MIME type.
					Intent as_soon_as_file_xps = new Intent();
					as_soon_as_file_xps.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_xps.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/vnd.ms-xpsdocument");
					as_soon_as_file_xps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_xps);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a xps viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".hwp".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					// A single extension with its own MIME type.
					Intent as_soon_as_file_hwp = new Intent();
					as_soon_as_file_hwp.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_hwp.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "application/hwp");
					as_soon_as_file_hwp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_hwp);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a hwp viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".txt".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					Intent as_soon_as_file_txt = new Intent();
					as_soon_as_file_txt.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_txt.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/plain");
					as_soon_as_file_txt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_txt);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a txt viewer", Toast.LENGTH_SHORT).show();
					}
				} else if (".htm".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".html".equals(PowerPenMain.instance.as_soon_as_file_ext)
						|| ".mht".equals(PowerPenMain.instance.as_soon_as_file_ext)) {
					Intent as_soon_as_file_html = new Intent();
					as_soon_as_file_html.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_html.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/html");
					as_soon_as_file_html.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_html);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a html viewer", Toast.LENGTH_SHORT).show();
					}
				} else { //etc마지막에는 txt파일로 읽도록 처리한다.
					// A null extension also lands here, because equals on a string literal returns
					// false for null.
					Intent as_soon_as_file_txt = new Intent();
					as_soon_as_file_txt.setAction(android.content.Intent.ACTION_VIEW);
					as_soon_as_file_txt.setDataAndType(Uri.fromFile(PowerPenMain.instance.as_soon_as_file), "text/plain");
					as_soon_as_file_txt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(as_soon_as_file_txt);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a txt viewer", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Null until the first minimize; after that it holds the widget layout's full-size params,
	 * which maximize puts back.
	 */
	ViewGroup.LayoutParams layoutBig;

	protected void screenCaptureToBitmap2(Drawable aBackground) {
		// Delegates to Utils, passing this service as the context.
		Utils.screenCaptureToBitmap2(mContext, aBackground);
	}

	protected void screenCaptureToBitmap(View view) {
		// Delegates to Utils with the given view.
		Utils.screenCaptureToBitmap(view);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the default Service result; the start intent is not inspected here.
		return super.onStartCommand(intent, flags, startId);
	}

	private void setMaxPosition() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		MAX_X = metrics.widthPixels - mPopWindow.getWidth();
		MAX_Y = metrics.heightPixels - mPopWindow.getHeight();
	}

	private void optimizePosition() {
		if (mParams.x > MAX_X) {
			mParams.x = MAX_X;
		}
		if (mParams.y > MAX_Y) {
			mParams.y = MAX_Y;
		}
		if (mParams.x < 0) {
			mParams.x = 0;
		}
		if (mParams.y < 0) {
			mParams.y = 0;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Removing the overlay here stops the floating panel from outliving the service. Every
		// stopSelf path in this class ends up here.
		if (mWindowManager != null) {
			if (mPopWindow != null)
				mWindowManager.removeView(mPopWindow);
		}
		super.onDestroy();
	}

}
