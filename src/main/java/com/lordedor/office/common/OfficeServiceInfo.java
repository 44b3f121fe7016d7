/*
 * Finds installed Android services that answer the extract and export intent actions and keeps one
 * chosen service per document type for each direction. getInstance lazily builds a process-wide
 * instance whose constructor runs prepare, which scans the SOFFICE action lists at priority 0 and
 * then the HOFFICE lists at priority 1. The docType is the index of the action in its list, and it
 * keys the two maps. addExtract and addExport settle clashes so the lower priority value wins and,
 * within a priority, the higher versionCode wins. Lookups such as getPackageName and getClassName
 * consult the extract map first and fall back to the export map.
 */
package com.lordedor.office.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OfficeServiceInfo {

	final String TAG = "SofficeSolutionInfo";
	
	/**
	 * Shared cache filled on the first getInstance call; destory clears it so the next call
	 * rescans the installed packages.
	 */
	private  static OfficeServiceInfo mInstance = null;
	/**
	 * Keyed by action-list index; each value is the service currently winning for that document
	 * type.
	 */
	private HashMap<Integer, ServiceInfo> mExtractServiceList = new HashMap<Integer, ServiceInfo>();
	private HashMap<Integer, ServiceInfo> mExportServiceList =  new HashMap<Integer, ServiceInfo>();
	
	/**
	 * Holds the label of the most recently accepted service, which the scans overwrite on every
	 * accepted match.
	 */
	private String mSolutionName;
	
	private OfficeServiceInfo(Context context, String requestSolutionName)
	{
		prepare(context,requestSolutionName);
	}

        /**
         * Sets only the name and runs no scan, leaving both maps empty until prepare is called.
         */
        protected OfficeServiceInfo( String solutionName )
        {
                mSolutionName = solutionName;
        }

        private String getName()
        {
                return mSolutionName;
        }

	/**
	 * The context is only used on the first call; later calls return the cached instance whatever
	 * context they pass.
	 */
	public static OfficeServiceInfo getInstance(Context context) {

		if( mInstance == null) {
			mInstance = new OfficeServiceInfo(context);
		}

		return mInstance;
	}
  
        public void destory() {
                mInstance = null;
        }
	
	private OfficeServiceInfo(Context context) {
		this(context,null);
	}

	/**
	 * Looks only at extract services, so an instance with export services but no extract services
	 * still reports empty.
	 */
	public boolean isEmpty() {
		return mExtractServiceList == null || mExtractServiceList.isEmpty(); 
	}	
	
	/**
	 * The SOFFICE list is scanned before the HOFFICE list, but since addExtract compares
	 * priorities, scan order only matters between equal-priority, equal-version entries, where the
	 * first one kept wins.
	 */
	private void prepareExtractService(Context context, final String requestSolutionName)
	{
		String action = "";
		String solutionName = "";
		String packageName = "";
		String className = "";
		int version = 0;

		Intent i = new Intent();

		PackageManager packageManager = context.getPackageManager();

		// If a package disappears between the query and getPackageInfo, the exception ends the
		// whole scan; entries added before that remain.
		try {

			final int SOLUTION_PRIORITY_LORDEDOR = 1;
			final int SOLUTION_PRIORITY_SOLUTION = 0;
			int priority = SOLUTION_PRIORITY_SOLUTION;
			
			
			// The loop index, not anything from the resolved service, becomes the document type
			// key.
			for (int docType = 0; docType < Constants.SOFFICE_EXTRACT_ACTION_LIST.length; docType++) {

				action = Constants.SOFFICE_EXTRACT_ACTION_LIST[docType];

				i.setAction(action);
				List<ResolveInfo> servceList = packageManager.queryIntentServices(i, 0);

				for (ResolveInfo s : servceList) {

					solutionName = s.serviceInfo.loadLabel(packageManager).toString();
					packageName = s.serviceInfo.applicationInfo.packageName;
					className = s.serviceInfo.name;

					version = packageManager.getPackageInfo(packageName, 0).versionCode;

					// A null request accepts every service found; otherwise only services whose
					// label matches case-insensitively are recorded.
					if(requestSolutionName !=null)
					{
						if( requestSolutionName.equalsIgnoreCase(solutionName) )
						{
							mSolutionName = solutionName;
							addExtract(docType, packageName, className, version,priority);
						}
					}
					else
					{
						mSolutionName = solutionName;
						addExtract(docType, packageName, className, version,priority);
					}
					
				}

			}		
			
			// Services from the HOFFICE actions are recorded with value 1 and so lose to any
			// priority-0 entry for the same document type.
			priority = SOLUTION_PRIORITY_LORDEDOR;
			
			for (int docType = 0; docType < Constants.HOFFICE_EXTRACT_ACTION_LIST.length; docType++) {

				action = Constants.HOFFICE_EXTRACT_ACTION_LIST[docType];

				i.setAction(action);
				List<ResolveInfo> servceList = packageManager.queryIntentServices(i, 0);

				for (ResolveInfo s : servceList) {

					solutionName = s.serviceInfo.loadLabel(packageManager).toString();
					packageName = s.serviceInfo.applicationInfo.packageName;
					className = s.serviceInfo.name;

					version = packageManager.getPackageInfo(packageName, 0).versionCode;

					if(requestSolutionName !=null)
					{
						if( requestSolutionName.equalsIgnoreCase(solutionName) )
						{
							mSolutionName = solutionName;
							addExtract(docType, packageName, className, version,priority);
						}
					}
					else
					{
						mSolutionName = solutionName;
						addExtract(docType, packageName, className, version,priority);
					}
					
				}

			}		
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	}	

	/**
	 * Mirrors prepareExtractService for the export action lists, filling mExportServiceList
	 * instead.
	 */
	private void prepareExportService(Context context, final String requestSolutionName)
	{	
		String action = "";
		String solutionName = "";
		String packageName = "";
		String className = "";
		int version = 0;

		Intent i = new Intent();

		PackageManager packageManager = context.getPackageManager();

		try {

			final int SOLUTION_PRIORITY_LORDEDOR = 1;
			final int SOLUTION_PRIORITY_SOLUTION = 0;
			int priority = SOLUTION_PRIORITY_SOLUTION;

			for (int docType = 0; docType < Constants.SOFFICE_EXPORT_ACTION_LIST.length; docType++) {

				action = Constants.SOFFICE_EXPORT_ACTION_LIST[docType];

				i.setAction(action);
				List<ResolveInfo> servceList = packageManager.queryIntentServices(i, 0);

				for (ResolveInfo s : servceList) {

					solutionName = s.serviceInfo.loadLabel(packageManager).toString();
					packageName = s.serviceInfo.applicationInfo.packageName;
					className = s.serviceInfo.name;

					version = packageManager.getPackageInfo(packageName, 0).versionCode;

					if(requestSolutionName !=null)
					{
						if( requestSolutionName.equalsIgnoreCase(solutionName) )
						{
							mSolutionName = solutionName;
							addExport(docType, packageName, className, version,priority);
						}
					}
					else
					{
						mSolutionName = solutionName;
						addExport(docType, packageName, className, version,priority);
					}
					
				}

			}			
			
			priority = SOLUTION_PRIORITY_LORDEDOR;

			for (int docType = 0; docType < Constants.HOFFICE_EXPORT_ACTION_LIST.length; docType++) {

				action = Constants.HOFFICE_EXPORT_ACTION_LIST[docType];

				i.setAction(action);
				List<ResolveInfo> servceList = packageManager.queryIntentServices(i, 0);

				for (ResolveInfo s : servceList) {

					solutionName = s.serviceInfo.loadLabel(packageManager).toString();
					packageName = s.serviceInfo.applicationInfo.packageName;
					className = s.serviceInfo.name;

					version = packageManager.getPackageInfo(packageName, 0).versionCode;
					
					if(requestSolutionName !=null)
					{
						if( requestSolutionName.equalsIgnoreCase(solutionName) )
						{
							mSolutionName = solutionName;
							addExport(docType, packageName, className, version,priority);
						}
					}
					else
					{
						mSolutionName = solutionName;
						addExport(docType, packageName, className, version,priority);
					}
					
				}

			}
			
		} catch (PackageManager.NameNotFoundException e) {
		}	
	}

	
	
	/**
	 * Extract services are collected before export ones, so after both scans mSolutionName holds
	 * the label of the last matching export service if one was accepted.
	 */
	protected void prepare(Context context, final String requestSolutionName)
	{	
		prepareExtractService(context, requestSolutionName);
		prepareExportService(context, requestSolutionName);
	}	
	

	public boolean isExportableDocument(int documentType) {
		return mExportServiceList.size() > 0 && mExportServiceList.containsKey(documentType);
	}

	public boolean isExtractableDocument(int documentType) {
		return mExtractServiceList.size() > 0 && mExtractServiceList.containsKey(documentType);
	}

	/**
	 * Example with the existing entry at (v5, p1): a new (v3, p0) replaces it because 1 is not
	 * below 0, while with (v5, p0) a new (v7, p0) replaces it and (v5, p0) is ignored.
	 */
	protected void addExtract(int documentType, String packageName, String className, int version,int priority) {

		Log.i(TAG,"addExtract: documentType = " + documentType + " packageName = " + packageName + " className = " + className +  " versionCode = " + version + " priority = " + priority);		
		
		if( mExtractServiceList.containsKey(documentType))
		{
			
			ServiceInfo service_information =  mExtractServiceList.get(documentType);
			
			// Equal priority: strictly newer versionCode replaces, so an equal version keeps the
			// entry seen first.
			if( service_information.priority == priority )
			{
				if( service_information.version < version )
				{
					mExtractServiceList.remove(documentType);
				}	
				else
				{
					return;
				}
					
			}	
			else
			{	
				// a lower priority value takes precedence
				if( service_information.priority < priority )
				{
					return;
				}
				else
				{
					mExtractServiceList.remove(documentType);
				}
			}	
		}
		
		mExtractServiceList.put(documentType, new ServiceInfo(packageName, className, version,priority));

	}

	/**
	 * Applies the same replacement rules as addExtract to the export map.
	 */
	protected void addExport(int documentType, String packageName, String className, int version,int priority) {

		Log.i(TAG,"addExport: documentType = " + documentType + " packageName = " + packageName + " className = " + className +  " versionCode = " + version + " priority = " + priority);
		
		if( mExportServiceList.containsKey(documentType))
		{	
			ServiceInfo service_information =  mExportServiceList.get(documentType);
			
			if( service_information.priority ==  priority )
			{
				if( service_information.version < version )
				{
					mExportServiceList.remove(documentType);
				}	
				else
				{
					return;
				}
					
			}	
			else
			{	
				// a lower priority value takes precedence
				if( service_information.priority < priority )
				{
					return;
				}
				else
				{	
					mExportServiceList.remove(documentType);
				}
			}	
		}		

		mExportServiceList.put(documentType, new ServiceInfo(packageName, className, version,priority));

	}

	/**
	 * Order follows HashMap iteration and is not sorted by document type.
	 */
	protected List<Integer> getSupportedExportDocument() {
		List<Integer> list = new ArrayList<Integer>();

		for (Integer key : mExportServiceList.keySet()) {
			list.add(key);
		}

		return list;

	}

	protected List<Integer> getSupportedImportDocument() {
		List<Integer> list =new ArrayList<Integer>();

		for (Integer key : mExtractServiceList.keySet()) {
			list.add(key);
		}

		return list;

	}

	/**
	 * A type present in both maps reports the extract service; a type in neither gives null.
	 */
	public String getPackageName(int documentType) {

		return ( mExtractServiceList.containsKey(documentType) ) 
				? mExtractServiceList.get(documentType).mPackageName 
						: ( mExportServiceList.containsKey(documentType)) ? mExportServiceList.get(documentType).mPackageName : null;

		}

	public String getClassName(int documentType) {

		return ( mExtractServiceList.containsKey(documentType) ) 
				? mExtractServiceList.get(documentType).mClassName
						: ( mExportServiceList.containsKey(documentType) ) ? mExportServiceList.get(documentType).mClassName : null;

		}
		
	/**
	 * Formats the chosen entry as "v:<version> p:<priority>", for example "v:42 p:1", preferring
	 * the extract map and returning null when neither map has the type.
	 */
	public String getVersion(int documentType) {

		ServiceInfo ver = null;
		
		String version_string = null;
		
		if( mExtractServiceList.containsKey(documentType) )
		{
			ver  = mExtractServiceList.get(documentType);
			
			version_string = "v:" +  ver.version + " p:" + ver.priority;
			
		}
		else
		{
			if( mExportServiceList.containsKey(documentType) )
			{	
				ver  = mExportServiceList.get(documentType);
				version_string = "v:" +  ver.version + " p:" + ver.priority;
			}
		}	
		
		return version_string;
		

		}
	
	/**
	 * Lists package, class and version for each entry of both maps, without priority.
	 */
	protected String toMessage() {
		StringBuilder s = new StringBuilder();

		Set<Integer> docTypes;
		ServiceInfo pack;

		docTypes = mExtractServiceList.keySet();
		s.append("Extract Service list :\n");

		for (Integer docType : docTypes) {
			pack = mExtractServiceList.get(docType);
			s.append("docType = " + docType + ": " + "package = " + pack.mPackageName + " class = " + pack.mClassName + " ver = " + pack.version + "\n");
		}

		s.append("Export Service list :\n");

		docTypes = mExportServiceList.keySet();

		for (Integer docType : docTypes) {
			pack = mExportServiceList.get(docType);
			s.append("docType = " + docType + ": " + "package = " + pack.mPackageName + " class = " + pack.mClassName+ " ver = " + pack.version + "\n");
		}

		return s.toString();
		}

	 /**
	  * Non-static inner class with package-private fields, read directly by the lookup methods
	  * above.
	  */
	 public class ServiceInfo {

		 String mPackageName;
		 String mClassName;
		 int version;
		 int priority;
		
		public ServiceInfo(String packageName, String className, int version,int priority) {			
			mPackageName= packageName;
			mClassName = className;
			this.version = version;
			this.priority = priority;
		}
		
	}

}
