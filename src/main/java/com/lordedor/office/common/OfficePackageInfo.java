/*
 * Picks, for one document type, the first installed service among up to three package and service
 * pairs, and remembers its package, service class and package version. The constructor runs the
 * lookup once. initialize can be called again to redo it, and it clears the old result first, so a
 * failed lookup leaves isActiveService false. The getters only return what the last lookup found,
 * and null when nothing was found.
 */
package com.lordedor.office.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the installed office app whose service handles one document type, by the package and
 * service names in Constants: the type's editor first, then its viewer, then the integrated
 * viewer. No app is known for PDF (type 4).
 */
public class OfficePackageInfo {
	/**
	 * Each row holds three package and service pairs side by side and is indexed by the office
	 * type; a row must keep an even length because initialize reads pairs at i and i+1.
	 */
	private static final String[][] CANDIDATES = {
		{Constants.OFFICE_HCELL_EDITOR_PACKAGE, Constants.SERVICE_CLASS_NAME, Constants.OFFICE_HCELL_VIEWER_PACKAGE, Constants.SERVICE_CLASS_NAME,
			Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, Constants.INTEGRATION_OFFICE_HCELL_SERVICE_NAME},
		{Constants.OFFICE_HSHOW_EDITOR_PACKAGE, Constants.SERVICE_CLASS_NAME, Constants.OFFICE_HSHOW_VIEWER_PACKAGE, Constants.SERVICE_CLASS_NAME,
			Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, Constants.INTEGRATION_OFFICE_HSHOW_SERVICE_NAME},
		{Constants.OFFICE_HWRITE_EDITOR_PACKAGE, Constants.SERVICE_CLASS_NAME, Constants.OFFICE_HWRITE_VIEWER_PACKAGE, Constants.SERVICE_CLASS_NAME,
			Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, Constants.INTEGRATION_OFFICE_HWRITE_SERVICE_NAME},
		{Constants.OFFICE_HWP_EDITOR_PACKAGE, Constants.SERVICE_CLASS_NAME, Constants.OFFICE_HWP_VIEWER_PACKAGE, Constants.SERVICE_CLASS_NAME,
			Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, Constants.INTEGRATION_OFFICE_HWP_SERVICE_NAME}};

	private final int mOfficeType;
	private String mPackageName = null;
	private String mClassName = null;
	private String mVersionName = null;

	public OfficePackageInfo(Context context, int officeType) {
		mOfficeType = officeType;
		initialize(context);
	}

	/**
	 * Looks the candidates up again; the first whose service is installed wins.
	 */
	public void initialize(Context context) {
		mPackageName = null;
		mClassName = null;
		mVersionName = null;
		// A type outside the table, such as one with no row, leaves all three results null.
		if (mOfficeType < 0 || mOfficeType >= CANDIDATES.length) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		String[] candidates = CANDIDATES[mOfficeType];
		// The loop stops after the first pair that resolves, because mPackageName is then set.
		for (int i = 0; i < candidates.length && mPackageName == null; i += 2) {
			try {
				// getServiceInfo throws NameNotFoundException when the package or its service is
				// missing, which skips to the next pair; the version is read before the name
				// fields are set, so a failure there also leaves the pair unused.
				pm.getServiceInfo(new ComponentName(candidates[i], candidates[i + 1]), 0);
				mVersionName = pm.getPackageInfo(candidates[i], 0).versionName;
				mPackageName = candidates[i];
				mClassName = candidates[i + 1];
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	public boolean isActiveService() {
		return mPackageName != null;
	}

	public String getActiveServicePackageName() {
		return mPackageName;
	}

	public String getActiveServiceCalssName() {
		return mClassName;
	}

	public String getActiveServicePackageVersionName() {
		return mVersionName;
	}
}
