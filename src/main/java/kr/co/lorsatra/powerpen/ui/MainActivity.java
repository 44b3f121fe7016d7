/*
 * Sets up the app's main screen on top of a native library, the shared PowerPen application object
 * and a PowerPenServer, then checks authorization and either opens window mode or sends the user
 * to settings. It also checks the build number, app label and package name against the values in
 * PowerPen.mOemInfo, showing an error dialog when one does not match. It installs a crash handler
 * that writes a log file, posts the report over Wi-Fi or Ethernet, and then passes the crash on to
 * the handler it replaced. The lifecycle methods share the isPauseState and isStartServiceState
 * flags with PowerPen to stop the widget services and switch to writing mode when the screen comes
 * back.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.svr.PowerPenServer;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Utils;

public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
    protected static final String URL_OF_UNCAUGHT_EXCEPTION = "http://powerpen.example/error_reporting.jsp";
    /**
     * native call function to c.
     */
    static {
        // Runs once, when the class is first initialized and before any instance exists; if the
        // library cannot be found, an UnsatisfiedLinkError is thrown then.
        System.loadLibrary("PowerAndroid");
    }
    private Activity mActivity;
    private PowerPen mPowerPen;
    private PowerPenMain mMain;
    private PowerPenServer mPowerPenServer;
    /**
     * Set at the end of each onCreate, so it holds the most recently created instance.
     */
    public static Activity thisActivity;
    /**
     * Read only in onDestroy: when true, mMain and mPowerPenServer are torn down there.
     */
    public static boolean optionPopup = false;

    /**
     * The handler that was the default before this one, called at the end of each crash report and
     * put back in onDestroy.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    /**
     * Kept so that onDestroy can restore the previous handler only if this instance's handler is
     * still the default.
     */
    private Thread.UncaughtExceptionHandler mCrashReportHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.powerpen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        mActivity = this;
        // The application object must be a PowerPen, or this cast throws ClassCastException.
        mPowerPen = (PowerPen) mActivity.getApplicationContext();
        mPowerPen.setInitByPref();
        mPowerPenServer = new PowerPenServer(mActivity);
        Utils.getDeviceDisplayInfo(mActivity);
        mMain = (PowerPenMain) findViewById(R.id.powerpen_main);
        // Must run after mPowerPenServer and mMain are assigned, because it uses both.
        actionCheckAuth();
        thisActivity = this;

        // Only a dialog is shown; onCreate goes on even when the length is wrong.
        if(PowerPen.BUILD_NO.length() != 9) {
            Utils.doErrorDialog(this, getApplicationContext(), PowerPen.mOemInfo.getOemInfo02(), "BUILD_NO's length must be 9 length! Error!");
        }

        // check package name of manifast.xml
        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai = null;
        String packageName = getApplicationContext().getPackageName();
        try {
        	ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // The app label is compared with getOemInfo04 and the package name with getOemInfo01; each
        // failed check shows its own dialog.
        String labelName = pm.getApplicationLabel(ai).toString();
        if(!labelName.equals(PowerPen.mOemInfo.getOemInfo04())) {
            Utils.doErrorDialog(this, getApplicationContext(), PowerPen.mOemInfo.getOemInfo02(), "ERROR$01 PackageName Error1! not match manifast and PowerPen setting!");
        }
        if(packageName.indexOf(PowerPen.mOemInfo.getOemInfo01()) == -1) {
            Utils.doErrorDialog(this, getApplicationContext(), PowerPen.mOemInfo.getOemInfo02(), "ERROR$02 PackageName Error2! manifast package에 .v"+PowerPen.mOemInfo.getOemInfo01()+" needed!");
        }        
        
        // error log 관련
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mCrashReportHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringBuffer sb_pre = new StringBuffer();
                StringBuffer sb = new StringBuffer();
                sb_pre.append(Utils.now_yyyymmdd_hhmmss());
                sb_pre.append("\n");
                sb_pre.append("Build NO: ");
                sb_pre.append(PowerPen.BUILD_NO);
                sb_pre.append("\n"); 
                sb_pre.append("\n");
                sb.append(getStackTrace(ex));

                // The hash covers only the stack trace, taken before the timestamp header is
                // joined in, so the same crash gives the same hash at different times.
                String hash = PowerPen.getCheckMD5(sb.toString());
                sb_pre.append(sb);        
                // write data to file
                String filename = "_ErrorLog.txt";
                // set destination directory
                String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + PowerPen.BASIC_PATH;
                // FileWriter is opened without append, so each crash replaces the previous
                // _ErrorLog.txt.
                writeToFile(sb_pre, dest, filename);
                // also, post error data when connected over wifi/ethernet only
                if(Utils.isWifiEthOnlyConnected(getApplicationContext())) {
                    String url = URL_OF_UNCAUGHT_EXCEPTION;
                    String build_no = PowerPen.BUILD_NO;
                    postData(url, sb_pre, hash, build_no);
                }
                // Passing the crash on keeps the platform's normal crash handling after the report
                // is done.
                mUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        });
    }
    
    /**
     * IOException is swallowed so that a failed write cannot stop the crash handler from reaching
     * the post and the chained handler; the writer is closed in finally even if write fails.
     */
    private void writeToFile(StringBuffer data, String outDir, String fileName) {
        try {
            File outputFile = new File(outDir, fileName);
            Writer writer = new BufferedWriter(new FileWriter(outputFile));
            try {
                writer.write(data.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }
    
	public void postData(String url, StringBuffer sb, String md5hash, String build_no) {
        try {
            ErrorReportAsyncTask task = new ErrorReportAsyncTask();
            // doInBackground is called directly, so the post runs on the calling thread and
            // finishes before the crash is passed on; any exception is ignored for the same
            // reason.
            task.doInBackground(url, "", build_no, sb.toString(), md5hash);          
        } catch (Exception e) {
            //do nothing
        }
    }
    
    private String getStackTrace(Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The trace goes on with each cause in turn ("Caused by:"), outermost first.
        th.printStackTrace(printWriter);
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
         * 데이터가 있는 경우는 필기 모드로 강제 전환한다.(startService일경우)
         */
        if(mPowerPen != null && mPowerPen.isPauseState) {
        	mPowerPen.isPauseState = false;
        	
        	if(mPowerPen.isStartServiceState) {
        		// Both branches stop the two widget services; only when page data exists does the
        		// app also switch to writing mode and come to the foreground.
        		if(PowerpenDraw.staticPagesDto == null) {
        			stopService(new Intent(this, PowerPenWidgetService.class));
        			stopService(new Intent(this, PowerPenWidgetServiceRight.class));
        		}
        		else {
        			stopService(new Intent(this, PowerPenWidgetService.class));
        			stopService(new Intent(this, PowerPenWidgetServiceRight.class));
        			
        			mPowerPen.isPauseState = false;
                	mPowerPen.setControlPanelMode(PowerPen.MODE_WRITING);
                	mPowerPen.actionForegroundApp();
        		}
        		
        		// Cleared so that the next resume does not stop the services again.
        		mPowerPen.isStartServiceState = false;
        	}
        }
        
        if(mMain != null) {
        	mMain.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set here so that the next onResume knows it follows a pause.
        mPowerPen.isPauseState = true;
        if(mMain != null) {
        	// A view that was not resumed gets a full onPause; a resumed one only saves its
        	// current page, and only when page data exists. isResume is then cleared either way.
        	if(! mMain.isResume) {
            	mMain.onPause();        		
        	} else {
            	if(PowerpenDraw.staticPagesDto != null) {
            		mMain.saveCurrentPage();
            	}
        	}
        	mMain.isResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands crashes back to the handler before this one, so that a MainActivity made again
        // (a rotation) does not chain a second report to this one.
        if(Thread.getDefaultUncaughtExceptionHandler() == mCrashReportHandler)
            Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
        
        // Returning here skips both the teardown and the service stop; the crash handler has
        // already been restored above.
        if(mPowerPen.doNotKillService)
        	return;
        
        if(optionPopup) {
        	// 종료 시 메모리 누수 방지
        	if(mMain != null) {
        		mMain.onDestroy();
        		mMain = null;
        	}
        	if(mPowerPenServer != null) {
        		mPowerPenServer.destroy();
        		mPowerPenServer = null;        		
        	}
        }
        
        /*
         * 종료 시 사이드 서비스도 같이 종료시킨다.
         */
        stopService(new Intent(this, PowerPenWidgetService.class));
        stopService(new Intent(this, PowerPenWidgetServiceRight.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 1991 is the request code used when opening SettingsActivity from actionCheckAuth;
    	// resultCode 0 equals Activity.RESULT_CANCELED, so cancelling there closes this screen.
    	// Any other request code is handed to PowerPen.
    	if(requestCode == 1991) {
    		if(resultCode == 0) { //취소 클릭
    			finish();
    		}
    	} else {
    		mPowerPen.onActivityResult(requestCode, resultCode, data);
    	}
    }

    private void actionCheckAuth() {
        // On failure a toast is shown and settings open for a result with select_settings set to
        // 3; on success window mode starts.
        boolean bRet = mPowerPenServer.actionCheckAuth();
        if(bRet == false) {
			String msg_cert = this.getString(R.string.msg_move_cert_screen);
			Toast.makeText(mActivity, msg_cert, Toast.LENGTH_LONG).show();
			// 등록 화면으로 이동
            Intent intent = new Intent(mActivity, SettingsActivity.class);
    	    intent.putExtra("select_settings", 3);
    	    startActivityForResult(intent, 1991);
        } else {
        	actionWindowMode();
        }
    }

    private void actionWindowMode() {
		// mMain is null when the layout has no view with id powerpen_main.
		if(mMain != null)
			mMain.actionWindowMode();
    }
}
