package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which is served only as an AAR.
 * The app uses none of its fragment API, so it is a plain Activity.
 */
public class FragmentActivity extends Activity {
}
