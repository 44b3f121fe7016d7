/*
 * Fronts a ConverterManager with a callback API for opening, creating, rendering, editing and
 * saving documents. Each *Async method packs its arguments into an AsyncParameter tagged with an
 * ASYNC_FUN_TYPE code and runs a fresh AsyncService on the thread pool. That task's doInBackground
 * calls the matching manager method, and its onPostExecute sends the outcome to the matching
 * HOfficeListener callback. Synchronous getters go straight to the manager and return -1, null or
 * false when it is absent. Call initialize(...) before any async call, because results are dropped
 * when no listener is set. cancel() and finalize() set a shared flag that makes every pending or
 * later task report failure until initialize runs again.
 */
package com.lordedor.office.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.ConverterManager;
import com.lordedor.office.common.OfficePackageInfo;
import com.lordedor.office.common.OfficeServiceInfo;
import com.lordedor.office.common.RpcBase;
import com.lordedor.office.security.EncryptDocumentPolicy;
import com.lordedor.office.security.VersionManager;
import com.lordedor.office.service.common.HyperLinkInfo;

/**
 * AsyncTask delivers onPostExecute on the main thread, so listener callbacks from tasks arrive
 * there. A refused open, and initialize when there is no manager, call the listener directly on
 * the caller's thread instead.
 */
public class HOfficeService {
	private static final String TAG = "HOfficeService";
	/**
	 * Logged together with the caller's package name when an instance is built, and not used
	 * anywhere else.
	 */
	private static final String VERSION =  "VeRsIoN-140919-" + "1.22-release";
	private static final String VIEWER_MIN_VERSION = "9.50" + ".0.1416";

	/**
	 * Set by every initialize overload and cleared by finalize(). Every callback site checks it
	 * for null, so while it is null, task results are dropped silently.
	 */
	private HOfficeListener mListener = null;
	/**
	 * Stored by the two overloads that take it and passed with the listener to the manager. The
	 * first initialize overload leaves any earlier value in place.
	 */
	private ResourceEnCrypt mIEnCryptFunction = null;

	// Converter Manager
	private ConverterManager mConverterManager = null;
	/**
	 * Static, so it is shared by all instances: any instance's initialize callback writes it, and
	 * initialize reads it when this instance has no manager.
	 */
	static private boolean isReady = false;
	/**
	 * Created in the constructor, or lazily by openDocumentAsyncWithPassword, only when
	 * Constants.PASSWORD_ENCRYPTION_POLICY_ENABLE is set. While it is null, opens skip the policy
	 * checks.
	 */
	private EncryptDocumentPolicy mPolicyManager = null;
	/**
	 * Null when the version check fails, in which case getAvaliableDocType probes each package
	 * instead of using cached info.
	 */
	private OfficeServiceInfo mOfficeServiceInfo = null;

	/**
	 * Task codes stored in AsyncParameter.function_type. doInBackground and onPostExecute pick
	 * their branch by comparing against these, so the values must stay distinct.
	 */
	private static final int ASYNC_FUN_TYPE_OPEN_DOCUMENT = 0;
	private static final int ASYNC_FUN_TYPE_GET_PAGEBITMAP = 1;
	private static final int ASYNC_FUN_TYPE_GET_HYPERLINK = 2;
	private static final int ASYNC_FUN_TYPE_NEW_DOCUMENT = 3;
	private static final int ASYNC_FUN_TYPE_SET_PAGEBITMAP = 4;
	private static final int ASYNC_FUN_TYPE_SET_HYPERLINK = 5;
	private static final int ASYNC_FUN_TYPE_ADD_PAGEAFTER = 6;
	private static final int ASYNC_FUN_TYPE_SAVE_DOCUMENT = 7;
	private static final int ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP = 8;
	private static final int ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT = 9;
	private static final int ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR = 10;
	private static final int ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT = 11;
	private static final int ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE = 12;
	private static final int ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE = 13;

	/**
	 * Keeps the last bitmap this instance handed to onLoadPage; it is recycled in finalize().
	 */
	Bitmap mBitmap;
	/**
	 * Each *Async call overwrites this, so cancel() and finalize() reach only the most recently
	 * started task. Earlier tasks still running are stopped only through mTaskRunningCancel.
	 * A task that ends clears it only while it is still the one held here.
	 */
	private AsyncService mAsyncTask = null;
	/**
	 * Set by cancel() and finalize(), and cleared only by the constructor and the initialize
	 * overloads. While it is set, every task, including ones started afterwards, skips its work
	 * and reports failure.
	 */
	private boolean mTaskRunningCancel = false;

	/**
	 * Zero is success and negatives are failures. Within this class, only ERR_USER_CACEL on
	 * cancellation and ERR_OPEN_PASSWORD_FAIL_BLOCKING on a policy refusal are set as last error.
	 * ERR_NOT_READY is returned by getLastError when there is no manager.
	 */
	public final static int ERR_NONE = 0;
	public final static int ERR_NOT_READY = -1;
	public final static int ERR_INIT_FAIL = -2;
	public final static int ERR_UNKNOWN_FAIL = -3;
	public final static int ERR_USER_CACEL = -4;
	public final static int ERR_FAIL = -5;
	public final static int ERR_OPEN_UNKNOWN_FAIL = -10;
	public final static int ERR_OPEN_DRM_FAIL = -11;
	public final static int ERR_OPEN_PASSWORD_FAIL = -12;
	public final static int ERR_OPEN_DAMAGED_DOCUMENT_FAIL = -13;
	public final static int ERR_OPEN_PASSWORD_FAIL_BLOCKING = -14;

	/**
	 * Image formats for the six-argument getPageBitmapAsync: PNG takes the colour-based routes,
	 * and any other value goes to the typed path task.
	 */
	public static final int IMG_TYPE_PNG = 0;
	public static final int IMG_TYPE_JPG = 1;
	
	/**
	 * Link type codes. insertHyperLinkInfoAsync forwards its linkType to the manager unchanged.
	 */
	public static final int HYPERLINK_BOOKMARK = 1;
	public static final int HYPERLINK_URL = 2;
	public static final int HYPERLINK_EMAIL = 3;
	public static final int HYPERLINK_GOTO_PAGE = 4;
	public static final int HYPERLINK_EXTERNAL_FILE = 5;
	public static final int HYPERLINK_EMBEDDED_FILE = 6;
	/**
	 * Single-bit flags, so a set of document kinds is their bitwise OR; getAvaliableDocType builds
	 * such a mask.
	 */
	public static final int EX_DOC_TYPE_UNKNOWN = 0x0000;
	public static final int EX_DOC_TYPE_CELL = 0x0001;
	public static final int EX_DOC_TYPE_SHOW = 0x0002;
	public static final int EX_DOC_TYPE_WRITE = 0x0004;
	public static final int EX_DOC_TYPE_HWP = 0x0008;
	public static final int EX_DOC_TYPE_PDF = 0x0010;
	
	/**
	 * 0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1F.
	 */
	public static final int EX_DOC_TYPE_ALL = (EX_DOC_TYPE_CELL | EX_DOC_TYPE_SHOW | EX_DOC_TYPE_WRITE | EX_DOC_TYPE_HWP | EX_DOC_TYPE_PDF);
	
	/**
	 * CHECK_DOC[i] is the index probed and AVALIBLE_DOC[i] is the flag it turns on. The loops run
	 * over CHECK_DOC.length while indexing AVALIBLE_DOC, so both arrays must keep the same length
	 * and order.
	 */
	private static final int[] CHECK_DOC = {0,1,2,3,4};
	private static final int[] AVALIBLE_DOC = {EX_DOC_TYPE_CELL,EX_DOC_TYPE_SHOW,EX_DOC_TYPE_WRITE,EX_DOC_TYPE_HWP,EX_DOC_TYPE_PDF};
	/**
	 * When VersionManager rejects the context, nothing else is built: the manager, policy and
	 * service info stay null. Every delegating method then falls back to its not-ready value, and
	 * every task finishes with result -1. mIServiceInitializeCallback is an instance field
	 * initializer, so it is already assigned by the time it is passed here.
	 */
	public HOfficeService(Context context) {
		Log.i(TAG, VERSION + " #call by = " + context.getApplicationInfo().packageName);
		Log.i(TAG, "Viewer Min version = " + VIEWER_MIN_VERSION);

		if(!VersionManager.isValid(context)) {
		    Log.e(TAG, "Version is invalid !!");
		} else {
		    mConverterManager = new ConverterManager(context, mIServiceInitializeCallback);
		    
		    mTaskRunningCancel = false;

		    if(Constants.PASSWORD_ENCRYPTION_POLICY_ENABLE && (null == mPolicyManager)) {
		        mPolicyManager = new EncryptDocumentPolicy();
		    }
		    
		    mOfficeServiceInfo = OfficeServiceInfo.getInstance(context);
		}
	}

	/**
	 * Uses the cached service info when it is present and not empty; otherwise it builds an
	 * OfficePackageInfo for each index and asks whether its service is active. For example, if
	 * only indexes 0 and 2 qualify, the result is 0x0001 | 0x0004 = 0x0005, which is CELL plus
	 * WRITE. If none qualify, it stays EX_DOC_TYPE_UNKNOWN (0). The context is used only in the
	 * fallback loop.
	 */
	public int getAvaliableDocType(Context context){
		int exDocType = EX_DOC_TYPE_UNKNOWN;
		
		if(mOfficeServiceInfo !=null&&!mOfficeServiceInfo.isEmpty()){
			for(int index=0;index<CHECK_DOC.length;index++){
				if(mOfficeServiceInfo.isExtractableDocument(index)){
					exDocType |=AVALIBLE_DOC[index];
				}
			}
		}else{
			for(int index=0;index<CHECK_DOC.length;index++){
				OfficePackageInfo officePackageInfo = new OfficePackageInfo(context, CHECK_DOC[index]);
				if(officePackageInfo.isActiveService()){
					exDocType |=AVALIBLE_DOC[index];
				}
			}			
		}

		return exDocType;
	}
	
	@Override
	public String toString() {
		if(mConverterManager != null) {
			return mConverterManager.toString();
		} else {
			return "Service is not ready";
		}
	}
	
	/**
	 * With a manager, it hands over the listener first and then returns the manager's initialize
	 * result, with readiness reported through mIServiceInitializeCallback. Without a manager it
	 * returns false and calls onInitialize at once with the static isReady. That value reflects
	 * what any instance last saw, or false if no callback has run yet.
	 */
	public boolean initialize(HOfficeListener listener, int exDocType) {
		if(Constants.DEBUG) {
			Log.d(TAG, "initialize ()");
		}
		boolean retVal = false;
		mListener = listener;

		// Clearing the cancel flag here is what lets tasks run again after cancel().
		mTaskRunningCancel = false;
		
		if(mConverterManager != null) {
			mConverterManager.setHOfficeListener(listener);
			retVal = mConverterManager.initialize(exDocType);
		} else {
			if(mListener != null) {
				if(Constants.DEBUG) {
					Log.d(TAG, "call mListener.onInitialize (" + isReady + ")");
				}
				mListener.onInitialize(isReady);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Unlike the first overload, this one initializes the manager before handing it the listener
	 * and the crypt hooks, and it also stores cryptFunc.
	 */
	public boolean initialize(HOfficeListener listener, ResourceEnCrypt cryptFunc, int exDocType) {
		if(Constants.DEBUG) {
			Log.d(TAG, "initialize () with encryptFunc");
		}
		boolean retVal = false;
		mListener = listener;
		mIEnCryptFunction = cryptFunc;
		
		mTaskRunningCancel = false;

		if(mConverterManager != null) {
			retVal = mConverterManager.initialize(exDocType);
			mConverterManager.setHOfficeListener(listener, mIEnCryptFunction);
		} else {
			if(mListener != null) {
				if(Constants.DEBUG) {
					Log.d(TAG, "call mListener.onInitialize (" + isReady + ")");
				}
				mListener.onInitialize(isReady);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Same flow as the three-argument crypt overload, but it passes isThumbnail on to the
	 * manager's initialize.
	 */
	public boolean initialize(HOfficeListener listener, ResourceEnCrypt cryptFunc, int exDocType, boolean isThumbnail) {
		if(Constants.DEBUG) {
			Log.d(TAG, "initialize () with encryptFunc");
		}
		boolean retVal = false;
		mListener = listener;
		mIEnCryptFunction = cryptFunc;
		
		mTaskRunningCancel = false;

		if(mConverterManager != null) {
			retVal = mConverterManager.initialize(exDocType, isThumbnail);
			mConverterManager.setHOfficeListener(listener, mIEnCryptFunction);
		} else {
			if(mListener != null) {
				if(Constants.DEBUG) {
					Log.d(TAG, "call mListener.onInitialize (" + isReady + ")");
				}
				mListener.onInitialize(isReady);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Only undoes the manager's initialization. Unlike finalize(), it leaves the listener, policy,
	 * cancel flag and bitmap as they are.
	 */
	public void unInitialize() {
		if(Constants.DEBUG) {
			Log.d(TAG, "unInitialize ()");
		}
		if(mConverterManager != null) {
			mConverterManager.unInitialize();
		}
	}
	
	/**
	 * ERR_NOT_READY here means the version check failed in the constructor, so there is no
	 * manager.
	 */
	public int getLastError() {
		if(mConverterManager != null) {
			return mConverterManager.getLastError();
		}
		return ERR_NOT_READY;
	}
	
	/**
	 * Carries one request into a task and its results back out. doInBackground writes result, bmp,
	 * imgPath, hyper and the two sheet values into the same object it received, and onPostExecute
	 * reads them. Each constructor fills only the fields its task reads, and the rest keep Java
	 * defaults (0, null, false).
	 */
	class AsyncParameter {
		int result;
		Bitmap bmp;
		String filePath;
		float zoomRatio;
		int width;
		int height;
		int page;
		int doc_type;
		int callPage;
		int linkType;
		String target;
		Rect bounds;
		HyperLinkInfo[] hyper;
		String imgPath;
		int color;
		String password;
		int imgType;
		int sheetNumOfPage;
		int sheetPageOfPage;
		boolean decrypt = false;
		
		int function_type;
		
		AsyncParameter(int taskType, String filePath) {
			function_type = taskType;
			this.filePath = filePath;
		}

		AsyncParameter(int taskType, String filePath, float zoomRatio, int width, int height) {
			function_type = taskType;
			this.filePath = filePath;
			this.zoomRatio = zoomRatio;
			this.width = width;
			this.height = height;
		}

		AsyncParameter(int taskType, String filePath, float zoomRatio, int width, int height, String password)  {
			function_type = taskType;
			this.filePath = filePath;
			this.zoomRatio = zoomRatio;
			this.width = width;
			this.height = height;
			this.password = password;
		}

		AsyncParameter(int taskType, int pageNo) {
			function_type = taskType;
			page = pageNo;
		}

		AsyncParameter(int taskType, int width, int height) {
			function_type = taskType;
			this.width = width;
			this.height = height;
		}
		
		AsyncParameter(int taskType, int width, int height, int pageNo) {
			function_type = taskType;
			this.width = width;
			this.height = height;
			this.page = pageNo;
		}

		/**
		 * Used by newDocumentAsync, which passes null as the last argument. Only the size and
		 * doc_type are kept, so bmp stays null.
		 */
		AsyncParameter(int taskType, int width, int height, int doc_type, String bmp) {
			this.function_type = taskType;
			this.width = width;
			this.height = height;
			this.doc_type = doc_type;
		}

		/**
		 * Used by the path render tasks. Callers pass color 0 for the plain and OLE variants.
		 */
		AsyncParameter(int taskType, int width, int height, int pageNo, String imgPath, int color) {
			function_type = taskType;
			this.width = width;
			this.height = height;
			page = pageNo;
			this.imgPath = imgPath;
			this.color = color;
		}
		
		AsyncParameter(int taskType, int width, int height, int pageNo, String imgPath, int color, int imgType) {
			function_type = taskType;
			this.width = width;
			this.height = height;
			page = pageNo;
			this.imgPath = imgPath;
			this.color = color;
			this.imgType = imgType;
		}
		
		/**
		 * callPage and page become the first two arguments of insertHyperLinkInfo, in that order.
		 */
		AsyncParameter(int taskType, int callPage, int pageNum, int linkType, String target, Rect bounds) {
			function_type = taskType;
			this.callPage = callPage;
			page = pageNum;
			this.linkType = linkType;
			this.target = target;
			this.bounds = bounds;
		}

		AsyncParameter(int taskType, int pageNo, String imgPath, Bitmap bmp) {
			this.function_type = taskType;
			page = pageNo;
			this.imgPath = imgPath;
			this.bmp = bmp;
		}

		AsyncParameter(int taskType, int pageNo, String imgPath, Bitmap bmp, boolean decrypt) {
			this.function_type = taskType;
			page = pageNo;
			this.imgPath = imgPath;
			this.bmp = bmp;
			this.decrypt = decrypt;
		}
	}

	/**
	 * AsyncTask allows execute only once per instance, so every *Async method builds a new
	 * AsyncService for its single request.
	 */
	class AsyncService extends AsyncTask<AsyncParameter, Void, AsyncParameter>{
		@Override
		protected AsyncParameter doInBackground(AsyncParameter... param) {
			// Runs on a pool thread. Cancellation is checked once, before the work. A cancel that
			// arrives while the manager call is running is left to the manager's own cancel() and
			// to onPostExecute.
			int func_type = param[0].function_type;

			if((!isCancelled()) && (!mTaskRunningCancel)) {
				if(Constants.DEBUG) {
					Log.d(TAG, "AsyncService$doInBackground: func = " + getAsyncTaskFunctionName(func_type));
				}
				// Preset failure value. Branches that get a boolean or non-null value raise it to
				// ERR_NONE, and branches that get an int code overwrite it. The hyperlink branch
				// leaves it at -1 either way.
				param[0].result = -1;
	
				if(func_type == ASYNC_FUN_TYPE_OPEN_DOCUMENT) {
					if(mConverterManager != null) {
						String path = param[0].filePath;
						float ratio = param[0].zoomRatio;
						boolean ret = mConverterManager.openDocument(path, ratio, param[0].width, param[0].height);
						if(ret) {
							param[0].result = HOfficeService.ERR_NONE;
						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_PAGEBITMAP) {
					if(mConverterManager != null) {
						param[0].bmp = mConverterManager.getPageBitmap(param[0].width, param[0].height, param[0].page);
						if(param[0].bmp != null) {
							param[0].result = HOfficeService.ERR_NONE;
							// Sheet position is read only after a successful render. On failure
							// both sheet fields keep 0.
							param[0].sheetNumOfPage = mConverterManager.getSheetNumOfPage(param[0].page);
							param[0].sheetPageOfPage = mConverterManager.getSheetPageOfPage(param[0].page);
						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_NEW_DOCUMENT) {
					if(mConverterManager != null) {
						boolean ret = mConverterManager.newDocument(param[0].doc_type, param[0].width, param[0].height);
						if(ret) {
							param[0].result = HOfficeService.ERR_NONE;
						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_SET_PAGEBITMAP) {
					if(mConverterManager != null) {
						param[0].result = mConverterManager.insertImage(param[0].page, param[0].imgPath, param[0].bmp);
					}
				} else if(func_type == ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT) {
					if(mConverterManager != null) {
						param[0].result = mConverterManager.insertImage(param[0].page, param[0].imgPath, param[0].bmp, param[0].decrypt);

					}
				} else if(func_type == ASYNC_FUN_TYPE_SET_HYPERLINK) {
					if(mConverterManager != null) {
						param[0].result = mConverterManager.insertHyperLinkInfo(param[0].callPage, param[0].page, param[0].linkType, param[0].target, param[0].bounds);
					}
				} else if(func_type == ASYNC_FUN_TYPE_ADD_PAGEAFTER) {
					if(mConverterManager != null) {
						param[0].result = mConverterManager.insertPageAfter(param[0].page);
					}
				} else if(func_type == ASYNC_FUN_TYPE_SAVE_DOCUMENT) {
					if(mConverterManager != null) {
						param[0].result = mConverterManager.saveDocument(param[0].filePath);
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_HYPERLINK) {
					if(mConverterManager != null) {
						param[0].hyper = mConverterManager.getHyperLinkInfo(param[0].page);
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP) {
					if(mConverterManager != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "-- param[0].imagePath = " + param[0].imgPath + " width = " + param[0].width + " param[0].page = " + param[0].page);
						}

						// The returned path replaces the requested one. A null return therefore
						// both marks failure and hands the listener a null path.
						param[0].imgPath = mConverterManager.getPathPageBitmap(param[0].width, param[0].height, param[0].page, param[0].imgPath);
						if(param[0].imgPath != null) {
							param[0].result = HOfficeService.ERR_NONE;
							param[0].sheetNumOfPage = mConverterManager.getSheetNumOfPage(param[0].page);
							param[0].sheetPageOfPage = mConverterManager.getSheetPageOfPage(param[0].page);

						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE) {
					if(mConverterManager != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "-- param[0].imagePath = " + param[0].imgPath + " width = " + param[0].width + " param[0].page = " + param[0].page);
						}

						param[0].imgPath = mConverterManager.getPathPageBitmapIncOleLink(param[0].width, param[0].height, param[0].page, param[0].imgPath);
						if(param[0].imgPath != null) {
							param[0].result = HOfficeService.ERR_NONE;
							param[0].sheetNumOfPage = mConverterManager.getSheetNumOfPage(param[0].page);
							param[0].sheetPageOfPage = mConverterManager.getSheetPageOfPage(param[0].page);

						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE) {
					if(mConverterManager != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "-- param[0].imagePath = " + param[0].imgPath + " width = " + param[0].width + " param[0].page = " + param[0].page + " param[0].color = " + param[0].color + " param[0].imgType = " + param[0].imgType);
						}

						// Same flow as the plain path render, with the colour and image type
						// passed along.
						param[0].imgPath = mConverterManager.getPathPageBitmap(param[0].width, param[0].height, param[0].page, param[0].imgPath, param[0].color, param[0].imgType);
						if(param[0].imgPath != null) {
							param[0].result = HOfficeService.ERR_NONE;
							param[0].sheetNumOfPage = mConverterManager.getSheetNumOfPage(param[0].page);
							param[0].sheetPageOfPage = mConverterManager.getSheetPageOfPage(param[0].page);

						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT) {
					if(mConverterManager != null) {
						// The password goes only to the manager. The policy learns the outcome
						// later, in onPostExecute on the main thread.
						boolean ret = mConverterManager.openDocument(param[0].filePath, param[0].zoomRatio, param[0].width, param[0].height, param[0].password);
						if(ret) {
							param[0].result = HOfficeService.ERR_NONE;
						}
					}
				} else if(func_type == ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR) {
					if(mConverterManager != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "-- param[0].imagePath = " + param[0].imgPath + " width = " + param[0].width + " param[0].page = " + param[0].page + " param[0].color = " + param[0].color);
						}

						// Renders to a file path like the other path tasks, so bmp is never filled
						// for this task.
						param[0].imgPath = mConverterManager.getPathPageBitmap(param[0].width, param[0].height, param[0].page, param[0].imgPath, param[0].color);
						if(param[0].imgPath != null) {
							param[0].result = HOfficeService.ERR_NONE;
							param[0].sheetNumOfPage = mConverterManager.getSheetNumOfPage(param[0].page);
							param[0].sheetPageOfPage = mConverterManager.getSheetPageOfPage(param[0].page);

						}
					}
				}
			} else {
				// Reached when the task was cancelled before it started, or when the shared flag
				// is set. result is not touched here and stays 0. The cancelled branch of
				// onPostExecute sends fixed failure values instead of reading it.
				if(Constants.DEBUG) {
					Log.d(TAG, "AsyncService$doInBackground: func = " + getAsyncTaskFunctionName(func_type));
				}
				if(Constants.DEBUG) {
					Log.e(TAG, "AsyncService$doInBackground: cancelled");
				}

				if(mConverterManager != null) {
					mConverterManager.setLastError(HOfficeService.ERR_USER_CACEL);
				}
			}
			
			// The same object is returned, so onPostExecute sees both the inputs and the outputs.
			return param[0];
		}
		
		/**
		 * Runs on the main thread. AsyncTask calls it only for tasks not cancelled through
		 * cancel(), so the else branch below is normally reached through mTaskRunningCancel. A
		 * task stopped by cancel() goes to onCancelled, which this class does not override, and it
		 * reaches neither branch.
		 */
		@Override
		protected void onPostExecute(AsyncParameter result) {
			int func_type = result.function_type;

			if(Constants.DEBUG) {
				Log.d(TAG, "AsyncService$onPostExecute: func = " + getAsyncTaskFunctionName(func_type));
			}

			if((!isCancelled()) && (!mTaskRunningCancel)) {
				if(func_type == HOfficeService.ASYNC_FUN_TYPE_OPEN_DOCUMENT) {
					if(mListener != null) {
						// Any result of 0 or more counts as success; doInBackground sets only
						// ERR_NONE (0) for a successful open.
						mListener.onOpenDocument(result.result >= 0 ? true : false);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PAGEBITMAP) {
					if(mListener != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "result.page = " + result.page + " result.bmp = " + result.bmp);
						}
						
						// Kept in the field as well as passed on, so a later finalize() of this
						// instance recycles whatever is stored here.
						mBitmap = result.bmp;

						mListener.onLoadPage(result.page, mBitmap, result.imgPath, result.sheetNumOfPage, result.sheetPageOfPage);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_NEW_DOCUMENT) {
					if(mListener != null) {
						mListener.onNewDocument(result.result >= 0 ? true : false);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_PAGEBITMAP) {
					if(mListener != null) {
						mListener.onInsertImage(result.result);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT) {
					if(mListener != null) {
						mListener.onInsertImage(result.result);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_HYPERLINK) {
					if(mListener != null) {
						mListener.onInsertHyperLink(result.result);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_ADD_PAGEAFTER) {
					if(mListener != null) {
						mListener.onInsertPage(result.result);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SAVE_DOCUMENT) {
					if(mListener != null) {
						mListener.onSaveDocument(result.result);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_GET_HYPERLINK) {
					if(mListener != null) {
						mListener.onHyperLinkInfo(result.hyper);
					}
				} else if((func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP) || (func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE )) {
					if(mListener != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "result.page = " + result.page + " result.imagePath = " + result.imgPath);
						}
						
						// Path renders carry no bitmap. Clearing the reference keeps an
						// older bitmap from being recycled later by finalize().
						mBitmap = null;
						
						mListener.onLoadPage(result.page, mBitmap, result.imgPath, result.sheetNumOfPage, result.sheetPageOfPage );
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT) {
					if(mListener != null) {
						// Uses the same rule as the plain open: a result of 0 or more means
						// opened.
						boolean isOpenDoc = (result.result < 0 ? false : true);

						if(mPolicyManager != null) {
							// Every encrypted open attempt is reported back to the policy with its
							// outcome. When the policy answers false, the last error becomes
							// ERR_OPEN_PASSWORD_FAIL_BLOCKING, but the listener still receives the
							// actual open result.
							boolean isVerify = mPolicyManager.reportOpenResult(result.filePath, isOpenDoc);
							if(mConverterManager != null && !isVerify) {
								mConverterManager.setLastError(ERR_OPEN_PASSWORD_FAIL_BLOCKING);
							}
						}

						mListener.onOpenDocument(isOpenDoc);
					}
				} else if((func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR) || (func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE)) {
					if(mListener != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "result.page = " + result.page + " result.bmp = " + result.bmp);
						}
						
						mBitmap = result.bmp;
						
						mListener.onLoadPage(result.page, mBitmap, result.imgPath, result.sheetNumOfPage, result.sheetPageOfPage);
					}
				}
			} else {
				if(Constants.DEBUG) {
					Log.d(TAG, "AsyncService$onPostExecute: cancelled");
				}

				if(mConverterManager != null) {
					mConverterManager.setLastError(HOfficeService.ERR_USER_CACEL);
				}

				if(func_type == HOfficeService.ASYNC_FUN_TYPE_OPEN_DOCUMENT) {
					if(mListener != null) {
						mListener.onOpenDocument(false);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PAGEBITMAP) {
					if(mListener != null) {
						if(Constants.DEBUG) {
							Log.d(TAG, "result.page = " + result.page + " result.bmp = " + result.bmp);
						}
						// The rendered bitmap will not be delivered, so it is recycled here. The
						// listener then receives null for the bitmap, no path, and -1 for both
						// sheet values.
						mBitmap = result.bmp;
						if(mBitmap != null && !mBitmap.isRecycled()) {
							mBitmap.recycle();
							mBitmap = null;
						}
						mListener.onLoadPage(result.page, mBitmap, null, -1, -1);
					}
				} else if((func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP) || (func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE)) {
					// A cancelled path render is reported only when a manager exists; with no
					// manager, the listener gets no call here.
					if(mConverterManager != null && mListener != null) {
						mListener.onLoadPage(result.page, null, null, -1, -1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_NEW_DOCUMENT) {
					if(mListener != null) {
						mListener.onNewDocument(false);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_PAGEBITMAP) {
					if(mListener != null) {
						mListener.onInsertImage(-1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT) {
					if(mListener != null) {
						mListener.onInsertImage(-1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SET_HYPERLINK) {
					if(mListener != null) {
						mListener.onInsertHyperLink(-1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_ADD_PAGEAFTER) {
					if(mListener != null) {
						mListener.onInsertPage(-1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_SAVE_DOCUMENT) {
					if(mListener != null) {
						mListener.onSaveDocument(-1);
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_GET_HYPERLINK) {
					// A cancelled hyperlink lookup clears the array but makes no listener call, so
					// no onHyperLinkInfo arrives for it.
					if(mListener != null) {
						result.hyper = null;
					}
				} else if(func_type == HOfficeService.ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT) {
					if(mListener != null) {
						mListener.onOpenDocument(false);
					}
				} else if((func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR) || (func_type == HOfficeService.ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE)) {
					if(mConverterManager != null && mListener != null) {
						mListener.onLoadPage(result.page, null, null, -1, -1);
					}
				}
			}
			
			if(Constants.DEBUG) {
				Log.d(TAG, "AsyncService$onPostExecute: -- end");
			}
			
			if(mAsyncTask == this) {
				mAsyncTask = null;
			}
		}
	}

	/**
	 * The policy is asked first, with the current time. A refusal sets
	 * ERR_OPEN_PASSWORD_FAIL_BLOCKING and reports onOpenDocument(false) right away on the caller's
	 * thread, and no task is started. Plain opens only call requestOpen; reportOpenResult is
	 * called only for the password variant.
	 */
	public void openDocumentAsync(String filePath, float zoomRatio, int width, int height) {
		if(Constants.DEBUG) {
			Log.d(TAG, "openDocumentAsync () filePath = " + filePath + " zoomRatio = " + zoomRatio);
		}

		// Password Encryption Policy
		if(mPolicyManager != null && !mPolicyManager.requestOpen(filePath, System.currentTimeMillis())) {
			if(mConverterManager != null) {
				mConverterManager.setLastError(ERR_OPEN_PASSWORD_FAIL_BLOCKING);
			}

			if(mListener != null) {
				mListener.onOpenDocument(false);
			}
		} else {
			AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_OPEN_DOCUMENT, filePath, zoomRatio, width, height);
	
			mAsyncTask = new AsyncService();
			executeAsyncTask(mAsyncTask, param);
		}
	}

	// Encrypt Password
	public void openDocumentAsyncWithPassword(String filePath, float zoomRatio, int width, int height, String password) {
		if(Constants.DEBUG) {
			Log.d(TAG, "openDocumentAsyncWithPassword () filePath = " + filePath + " zoomRatio = " + zoomRatio);
		}

		// Password Policy
		if(Constants.PASSWORD_ENCRYPTION_POLICY_ENABLE && (null == mPolicyManager)) {
			mPolicyManager = new EncryptDocumentPolicy();
		}

		if(mPolicyManager != null && !mPolicyManager.requestOpen(filePath, System.currentTimeMillis())) {
			if(mConverterManager != null) {
				mConverterManager.setLastError(ERR_OPEN_PASSWORD_FAIL_BLOCKING);
			}

			if(mListener != null) {
				mListener.onOpenDocument(false);
			}
		} else {
			AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT, filePath, zoomRatio, width, height, password);

			mAsyncTask = new AsyncService();
			executeAsyncTask(mAsyncTask, param);
		}
	}

	/**
	 * The result arrives through onHyperLinkInfo. With no manager, the listener receives a null
	 * array.
	 */
	public void getPageHyperLinkInfoAsync(int page) {
		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_HYPERLINK, page);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	public void closeDocument() {
		if(mConverterManager != null) {
			mConverterManager.closeDocument();
		}
	}
	
	/**
	 * -1 means there is no manager, not an empty document.
	 */
	public int getTotalPageNum() {
		if(Constants.DEBUG) {
			Log.d(TAG, "getTotalPageNum ()");
		}
		
		if(mConverterManager != null) {
			return mConverterManager.getTotalPageNum();
		}
		
		return -1;
	}

	public boolean setTotalPageNum(int totalPage) {
		if(Constants.DEBUG) {
			Log.d(TAG, "setTotalPageNum () totalPage = " + totalPage);
		}
		
		if(mConverterManager != null) {
			return mConverterManager.setTotalPageNum(totalPage);
		}
		
		return false;
	}

	/**
	 * In-memory render. The listener gets the bitmap through onLoadPage with a null imgPath, and
	 * this instance also keeps it in mBitmap.
	 */
	public void getPageBitmapAsync(int width, int height, int page) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_PAGEBITMAP, width, height, page);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * Routes by outParentsPath: null asks for an in-memory bitmap, and anything else asks for a
	 * file render at that path. For example, (800, 600, 3, null) starts GET_PAGEBITMAP, while a
	 * non-null directory starts GET_PATH_PAGEBITMAP.
	 */
	public void getPageBitmapAsync(int width, int height, int page, String outParentsPath) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath);
		}

		if(outParentsPath == null) {
			getPageBitmapAsync(width, height, page);
		} else {
			getPageBitmapPathAsync(width, height, page, outParentsPath);
		}
	}
	
	/**
	 * A colour of 0 picks the plain path render, and any other value picks the colour variant.
	 * Unlike the four-argument overload, a null outParentsPath is not redirected to the in-memory
	 * render here.
	 */
	public void getPageBitmapAsync(int width, int height, int page, String outParentsPath,int color) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath + " backgroundColor = " + color);
		}

		if(color == 0) {
			getPageBitmapPathAsync(width, height, page, outParentsPath);
		} else {
			getPageBitmapPathWithColorAsync(width, height, page, outParentsPath,color);
		}
	}
	
	/**
	 * OLE inclusion applies only when a path is given. With a null path, or with includeOleLink
	 * false, it falls back to the four-argument routing.
	 */
	public void getPageBitmapAsync(int width, int height, int page, String outParentsPath, boolean includeOleLink) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath + " isIncludeOleObj = " + includeOleLink);
		}

		if(includeOleLink && (outParentsPath != null)) {
			AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE, width, height, page, outParentsPath, 0);

			mAsyncTask = new AsyncService();
			executeAsyncTask(mAsyncTask, param);
		} else {
			getPageBitmapAsync(width, height, page, outParentsPath);
		}
	}
	
	/**
	 * For PNG it behaves like the five-argument overload. For any other imgType, a single typed
	 * path task carries both values, so colour 0 is passed through unchanged. For example, imgType
	 * 1 with color 0 starts GET_PATH_PAGEBITMAP_TYPE with color 0.
	 */
	public void getPageBitmapAsync(int width, int height, int page, String outParentsPath,int color,int imgType) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath + " backgroundColor = " + color);
		}

		if(imgType == IMG_TYPE_PNG) {
			if(color == 0) {
				getPageBitmapPathAsync(width, height, page, outParentsPath);
			} else {
				getPageBitmapPathWithColorAsync(width, height, page, outParentsPath,color);
			}
		}else{
			AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE, width, height, page, outParentsPath, color, imgType);

			mAsyncTask = new AsyncService();
			executeAsyncTask(mAsyncTask, param);			
		}
	}
	
	/**
	 * The 0 fills the constructor's colour slot; doInBackground does not read colour for this
	 * task.
	 */
	private void getPageBitmapPathAsync(int width, int height, int page, String outParentsPath) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP, width, height, page, outParentsPath, 0);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}
	
	private void getPageBitmapPathWithColorAsync(int width, int height, int page, String outParentsPath,int color) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getPageBitmapPathWithColorAsync () width = " + width + " height = " + height + " page = " + page + " outParentsPath = " + outParentsPath + " backgroundColor = " + color);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR, width, height, page, outParentsPath, color);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * doc_type becomes the first argument of newDocument, and onNewDocument reports whether it
	 * returned true.
	 */
	public void newDocumentAsync(int doc_type, int width, int height) {
		if(Constants.DEBUG) {
			Log.d(TAG, "newDocumentAsync () width = " + width + " height = " + height);
		}
		
		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_NEW_DOCUMENT, width, height, doc_type, null);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * onInsertImage receives the manager's int result as it is.
	 */
	public void insertImageAsync(int page, String imagePath, Bitmap bmp) {
		if(Constants.DEBUG) {
			Log.d(TAG, "insertImageAsync () page = " + page + " imagePath = " + imagePath + " bmp = " + bmp);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_SET_PAGEBITMAP, page, imagePath, bmp);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * The encrypt flag is stored as AsyncParameter.decrypt and forwarded as the fourth argument of
	 * insertImage.
	 */
	public void insertImageAsync(int page, String imagePath, Bitmap bmp, boolean encrypt) {
		if(Constants.DEBUG) {
			Log.d(TAG, "insertImageAsync () page = " + page + " imagePath = " + imagePath + " bmp = " + bmp + " isDecrypt = " + encrypt);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT, page, imagePath, bmp, encrypt);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * onInsertHyperLink receives insertHyperLinkInfo's return code unchanged, or -1 when there is
	 * no manager.
	 */
	public void insertHyperLinkInfoAsync(int callpageNum, int pageNum, int linkType, String target, Rect bounds) {
		if(Constants.DEBUG) {
			Log.d(TAG, "insertHyperLinkInfoAsync () callpageNum = " + callpageNum + " pageNum = " + pageNum + " linkType = " + linkType + " target = " + target);
		}
		
		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_SET_HYPERLINK, callpageNum, pageNum, linkType, target, bounds);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * onInsertPage receives the manager's return code, or -1 when there is no manager or the task
	 * was cancelled.
	 */
	public void insertPageAfterAsync(int pageAfter) {
		if(Constants.DEBUG) {
			Log.d(TAG, "insertPageAfterAsync () pageAfter = " + pageAfter);
		}
		
		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_ADD_PAGEAFTER, pageAfter);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * fileName travels as filePath into saveDocument, and onSaveDocument gets its return code.
	 */
	public void saveDocumentAsync(String fileName) {
		if(Constants.DEBUG) {
			Log.d(TAG, "saveDocumentAsync () fileName = " + fileName);
		}

		AsyncParameter param = new AsyncParameter(ASYNC_FUN_TYPE_SAVE_DOCUMENT, fileName);

		mAsyncTask = new AsyncService();
		executeAsyncTask(mAsyncTask, param);
	}

	/**
	 * null means there is no manager.
	 */
	public String getSlideNoteString(int pageIndex) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getSlideNoteString () pageIndex = " + pageIndex);
		}

		if(mConverterManager != null) {
			return mConverterManager.getSlideNoteString(pageIndex);
		}

		return null;
	}

	public String getSheetName(int pageIndex) {
		if(Constants.DEBUG) {
			Log.d(TAG, "getSheetName () pageIndex = " + pageIndex);
		}

		if(mConverterManager != null) {
			return mConverterManager.getSheetName(pageIndex);
		}

		return null;
	}

	public int getSheetCount() {
		if(mConverterManager != null) {
			return mConverterManager.getSheetCount();
		}

		return -1;
	}

	/**
	 * Finishes the manager but keeps the reference, unlike finalize(), which also nulls it. Later
	 * calls still go to the same manager object.
	 */
	public void finish() {
		if(mConverterManager != null) {
			mConverterManager.finish();
		}
	}
	
	/**
	 * Sets the shared flag first, so any task that has not yet passed its check skips its work. It
	 * then asks the manager to cancel on a new thread, so the caller does not wait on that call,
	 * and finally cancels the held task with interruption. The return value reflects only the held
	 * task and is false when none is held. The flag stays set until initialize runs, so tasks
	 * started after this also report failure.
	 */
	public boolean cancel() {
		mTaskRunningCancel = true;
		Thread stopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(mConverterManager != null) {
					if(Constants.DEBUG) {
						Log.e("OfficeBaseService", "==> call cancel time = " + System.currentTimeMillis());
					}
					mConverterManager.cancel();
				}
			}
		});
		stopThread.start();

		boolean ret = false;
		if(mAsyncTask != null) {
			if(Constants.DEBUG) {
				Log.e(TAG, "cancel()");
			}

			ret = mAsyncTask.cancel(true);
		}
		
		return ret;
	}
	
	/**
	 * Can run from the garbage collector or be called directly. The flag stops pending tasks
	 * first; then the manager is finished and dropped, the hooks cleared, the policy finalized,
	 * mBitmap recycled and the service info destroyed. mBitmap is the same object passed to
	 * onLoadPage, so a listener still holding it afterwards holds a recycled bitmap.
	 */
	@Override
	public void finalize() {
		if(Constants.DEBUG) {
			Log.e(TAG, "finalize");
		}
		mTaskRunningCancel = true;
		if(mAsyncTask != null) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		
		if(mConverterManager != null) {
			mConverterManager.finish();
			mConverterManager = null;
		}
		
		mListener = null;
		mIEnCryptFunction = null;

		if(mPolicyManager != null) {
			mPolicyManager.finalize();
			mPolicyManager = null;
		}
		
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		if(mOfficeServiceInfo != null) {
			mOfficeServiceInfo.destory();
			mOfficeServiceInfo = null;
		}
	}

	// Listener
	public interface ResourceEnCrypt {
		/**
		 * Handed to the manager along with the listener by the crypt-taking initialize overloads.
		 * When the manager calls these hooks is decided inside the manager.
		 */
		public Bitmap deCrypt(String imagePath, int page, int expectBitmapSize);
		public String enCrypt(Bitmap bitmap, String imagePath);
	}
	
	/**
	 * Callbacks from tasks arrive on the main thread through onPostExecute. onInitialize may come
	 * from initialize directly or from mIServiceInitializeCallback.
	 */
	public interface HOfficeListener {
		public void onInitialize(boolean success);
		public void onInsertImage(int page);
		public void onInsertHyperLink(int page);
		public void onSaveDocument(int page);
		public void onOpenDocument(boolean success);
		public void onNewDocument(boolean success);
		/**
		 * imagePath is null for in-memory renders and bmp is null for path renders. pageNum and
		 * sheetPageNum are -1 after a cancellation and 0 after a render that returned nothing.
		 */
		public void onLoadPage(int page, Bitmap bmp, String imagePath, int pageNum, int sheetPageNum);
		public void onHyperLinkInfo(HyperLinkInfo[] hyper);
		public void onInsertPage(int page);
	}

	// Call Back Function
	private RpcBase.IServiceInitializeCallback mIServiceInitializeCallback = new RpcBase.IServiceInitializeCallback() {
		// isReady is updated for every service report, but the listener hears only the report for
		// Constants.DOC_TYPE_ALL, and it receives the value just stored.
		@Override
		public void run(int service, boolean success) {
			if(Constants.DEBUG) {
				Log.d(TAG, "mIServiceInitializeCallback:: " + success);
			}

			isReady = success;
			
			if(service == Constants.DOC_TYPE_ALL) {
				if(mListener != null) {
					mListener.onInitialize(isReady);
				}
			}
		}
	};

	/**
	 * Used only in debug logs. A code with no case here logs as the default text.
	 */
	private String getAsyncTaskFunctionName(int func) {
		String ret = "unKnown-function";

		switch (func) {
			case ASYNC_FUN_TYPE_OPEN_DOCUMENT: ret = "openDocumentAsync"; break;
			case ASYNC_FUN_TYPE_OPEN_ENCRYPT_DOCUMENT: ret = "openDocumentAsync:encrypt document"; break;
			case ASYNC_FUN_TYPE_SET_PAGEBITMAP: ret = "insertImageAsync"; break;
			case ASYNC_FUN_TYPE_SET_PAGEBITMAP_ENCRYPT: ret = "insertImageAsync:encrypt"; break;
			case ASYNC_FUN_TYPE_GET_PAGEBITMAP: ret = "getPageBitmapAsync"; break;
			case ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP: ret = "getPageBitmapPath"; break;
			case ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_INC_OLE: ret = "getPageBitmapPath: include OleLink"; break;
			case ASYNC_FUN_TYPE_GET_PATH_PAGEBITMAP_TYPE: ret = "getPageBitmapPath:with img type"; break;
			case ASYNC_FUN_TYPE_GET_PAGEBITMAP_WITH_COLOR: ret = "getPageBitmapPath:with color"; break;
			case ASYNC_FUN_TYPE_NEW_DOCUMENT: ret = "newDocumentAsync"; break;
			case ASYNC_FUN_TYPE_SAVE_DOCUMENT: ret = "saveDocumentAsync"; break;
			case ASYNC_FUN_TYPE_GET_HYPERLINK: ret = "getPageHyperLinkInfoAsync"; break;
			case ASYNC_FUN_TYPE_ADD_PAGEAFTER: ret = "insertPageAfterAsync"; break;
			case ASYNC_FUN_TYPE_SET_HYPERLINK: ret = "insertHyperLinkInfoAsync"; break;
		}

		return ret;
	}

	/**
	 * From Honeycomb on, execute() runs tasks one after another. The thread pool lets several run
	 * at once, so concurrent tasks can reach the same manager together. Older platforms use plain
	 * execute().
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeAsyncTask(AsyncService task, AsyncParameter params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncService.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}
