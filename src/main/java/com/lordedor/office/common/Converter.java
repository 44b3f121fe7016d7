/*
 * Acts as an abstract front for an office-document service reached through an RPC object that each
 * subclass supplies via getRpcCore. The constructor obtains that object and registers mCallback
 * for connection events; initialize binds to the service, and on connection mCallback sets isReady
 * and asks the RPC object to initialize. Failures are reported through mIServiceInitializeCallback
 * tagged with getOfficeType(). Every document operation forwards to mHRpc only while isReady is
 * true and mHRpc is non-null, and otherwise returns a fixed not-ready value. finish and a service
 * disconnect both clear isReady.
 */
package com.lordedor.office.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.lordedor.office.service.HOfficeService;
import com.lordedor.office.service.common.HyperLinkInfo;
import com.lordedor.office.service.common.IConverter;

public abstract class Converter implements IConverter {

	/**
	 * Set by mCallback on connection and cleared on disconnect or finish; every forwarding method
	 * checks it together with mHRpc.
	 */
	public boolean isReady = false;
	/**
	 * Passed to the RPC object's initialize on each connection; the no-argument initialize resets
	 * it to false.
	 */
	public boolean isThumbnail = false;
	public String name = "";
	private String TAG = null;
	/**
	 * Built by the subclass through getRpcCore and set to null when the service disconnects;
	 * initialize rebuilds it from mContext.
	 */
	private RpcBase mHRpc = null;
	public HOfficeService.HOfficeListener mHOfficeLinstner = null;
	public HOfficeService.ResourceEnCrypt mResourceEnCrypt = null;
	/**
	 * Kept so initialize can build a fresh RPC object after a disconnect has dropped the old one.
	 */
	private Context mContext;
	
	/**
	 * The listener is always stored, but it reaches the RPC layer only if an RPC object exists at
	 * the time of the call.
	 */
	public void setHOfficeListener(HOfficeService.HOfficeListener listener) {
		if (Constants.DEBUG) Log.d(TAG, " setHOfficeListener () ");

		mHOfficeLinstner = listener;
		if(mHRpc != null) {
			mHRpc.setHOfficeListener(listener);
		}
	}
	
	public void setHOfficeListener(HOfficeService.HOfficeListener listener, HOfficeService.ResourceEnCrypt crypt_callback) {
		if (Constants.DEBUG) Log.d(TAG, " setHOfficeListener () ");

		mHOfficeLinstner = listener;
		mResourceEnCrypt = crypt_callback;
		if(mHRpc != null) {
			mHRpc.setHOfficeListener(listener, crypt_callback);
		}
	}

	/**
	 * Registered on each RPC object this class creates. For example, if the service disconnects,
	 * mHRpc becomes null, isReady becomes false, and the initialize callback gets
	 * run(getOfficeType(), false).
	 */
	private RpcBase.IServiceConnectCallback mCallback = new RpcBase.IServiceConnectCallback() {
		@Override
		public void run(boolean isConnected) {
			if (isConnected) {
				if (mHRpc != null) {
					// isThumbnail was stored by initialize() before binding, so the mode chosen
					// there reaches the service here.
					// isReady turns true as soon as initialize is requested, not when it
					// completes, so calls may reach the RPC layer before it reports success.
					// Set first: the report, from its own thread, may lead to calls at once.
					isReady = true;
					mHRpc.initialize(mIServiceInitializeCallback, isThumbnail);
				}
				else {
					isReady = false;
				}
			}
			else {
				// The dropped RPC object's bind is released with it.
				if (mHRpc != null) {
					mHRpc.finish();
				}
				mHRpc = null;
				isReady = false;
			}
			
			// A successful connection is reported by the RPC layer after initialize
			if (mIServiceInitializeCallback != null && !isReady) {
				mIServiceInitializeCallback.run(getOfficeType(), isReady);
			}
		}
	};
	
	/**
	 * May be null; each use checks it first. It can be replaced through
	 * setServiceInitializeCallback.
	 */
	public RpcBase.IServiceInitializeCallback mIServiceInitializeCallback;

	/**
	 * getRpcCore and getTagString are called from this constructor, so they run before the
	 * subclass's own field initializers and constructor body and must not rely on them. TAG is set
	 * before prepare so that name copies it.
	 */
	public Converter(Context context, RpcBase.IServiceInitializeCallback callback) {
		mIServiceInitializeCallback = callback;
		mContext = context;
		mHRpc = getRpcCore(context);
		TAG = getTagString();
		prepare(context);
	}
	
	private void prepare(Context context) {
		name = TAG;
			
		if (mHRpc != null) {
			mHRpc.setServiceConnectCallback(mCallback);
			if (Constants.DEBUG) Log.d(TAG, name + " prepare () : is install service package = " + mHRpc.isInstalled());
		}
	}

	public void setServiceInitializeCallback(RpcBase.IServiceInitializeCallback callback) {
		mIServiceInitializeCallback = callback;
	}

	/**
	 * True only when a connection has marked the converter ready and an RPC object is still held.
	 */
	public boolean isActive() {
		return (isReady && (mHRpc != null));
	}
	
	/**
	 * False when no RPC object exists; otherwise the RPC object answers whether the service
	 * package is present.
	 */
	public boolean isInstalled() {
		return (mHRpc != null) ? mHRpc.isInstalled() : false;
	}
	
	public abstract int getOfficeType();
	public abstract RpcBase getRpcCore(Context context);
	public abstract String getTagString();
	
	/**
	 * Returns false on every path; the real outcome arrives through the initialize callback. If
	 * the package is missing or there is no RPC object, the callback gets false at once. Otherwise
	 * requestBinding runs, and if it returns true the callback gets true right away, before
	 * mCallback handles the connection.
	 */
	@Override
	public boolean initialize(boolean thumbnail) {
		if (Constants.DEBUG) Log.d(TAG, " initialize () ");
		// Stored before binding so that mCallback can pass the mode on when the connection
		// arrives.
		isThumbnail = thumbnail;
		if (mHRpc == null && mContext != null) {
			mHRpc = getRpcCore(mContext);
			mHRpc.setServiceConnectCallback(mCallback);
		}

		if (mHRpc != null) {
			if (mHRpc.isInstalled()) {
				if (Constants.DEBUG) Log.d(TAG, " initialize () -- requestBinding ");
				boolean isConnected = mHRpc.requestBinding();
				if (isConnected && mIServiceInitializeCallback != null)
				{
					mIServiceInitializeCallback.run(getOfficeType(), isConnected);
				}
			}
			else {
				if (Constants.DEBUG) Log.d(TAG, " initialize () -- package not installed!! ");
				if (mIServiceInitializeCallback != null) {
					mIServiceInitializeCallback.run(getOfficeType(), false);
				}
			}
		}
		else {
			if (Constants.DEBUG) Log.d(TAG, " initialize () -- RPC instance is null ");
			if (mIServiceInitializeCallback != null) {
				mIServiceInitializeCallback.run(getOfficeType(), false);
			}
		}

		return false;
	}
	
	/**
	 * Follows the same steps as initialize(boolean) with thumbnail mode turned off.
	 */
	@Override
	public boolean initialize() {
		if (Constants.DEBUG) Log.d(TAG, " initialize () ");
		isThumbnail = false;
		if (mHRpc == null && mContext != null) {
			mHRpc = getRpcCore(mContext);
			mHRpc.setServiceConnectCallback(mCallback);
		}

		if (mHRpc != null) {
			if (mHRpc.isInstalled()) {
				if (Constants.DEBUG) Log.d(TAG, " initialize () -- requestBinding ");
				boolean isConnected = mHRpc.requestBinding();
				if (isConnected && mIServiceInitializeCallback != null)
				{
					mIServiceInitializeCallback.run(getOfficeType(), isConnected);
				}
			}
			else {
				if (Constants.DEBUG) Log.d(TAG, " initialize () -- package not installed!! ");
				if (mIServiceInitializeCallback != null) {
					mIServiceInitializeCallback.run(getOfficeType(), false);
				}
			}
		}
		else {
			if (Constants.DEBUG) Log.d(TAG, " initialize () -- RPC instance is null ");
			if (mIServiceInitializeCallback != null) {
				mIServiceInitializeCallback.run(getOfficeType(), false);
			}
		}

		return false;
	}

	@Override
	public void unInitialize() {
		if (Constants.DEBUG) Log.d(TAG, " unInitialize () ");
		// Skipped while not ready, so a converter that never connected sends nothing to the RPC
		// layer.
		if (isReady && mHRpc != null) {
			mHRpc.unInitialize();
		}
	}

	@Override
	public int openDocument(String documentPath, float nDPI, int offWidth, int offHeight) {
		if (Constants.DEBUG) Log.d(TAG, " openDocument () ");
		// -10 is this method's not-ready value, which differs from the -1 used by the other
		// int-returning calls. A caller that opens a document before connecting gets -10 back.
		int returnValue = -10;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.openDocument(documentPath, nDPI, offWidth, offHeight);
		}
		return returnValue;
	}
	
	@Override
	public int openDocument(String documentPath, float nDPI, int offWidth, int offHeight, String password) {
		if (Constants.DEBUG) Log.d(TAG, " openDocument () ");
		int returnValue = -10;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.openDocument(documentPath, nDPI, offWidth, offHeight, password);
		}
		return returnValue;
	}

	@Override
	public int getTotalPageNum() {
		if (Constants.DEBUG) Log.d(TAG, " getTotalPageNum () ");
		int returnValue = -1;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.getTotalPageNum();
		}
		return returnValue;
	}

	@Override
	public Bitmap getPageBitmap(int width, int height, int pageNum) {
		if (Constants.DEBUG) Log.d(TAG, " getPageBitmap () ");
		// Returns null when not ready, so callers can't tell a not-ready state from a null result
		// produced by the RPC layer.
		return (isReady && mHRpc != null) ? mHRpc.getPageBitmap(width, height, pageNum) : null;
	}

	/**
	 * The string comes back unchanged from the RPC layer and is null when not ready; the overloads
	 * below add a color argument and then a result type.
	 */
	@Override
	public String getPathPageBitmap(int width, int height, int pageNum,
			String path) {
		if (Constants.DEBUG) Log.d(TAG, " getPathPageBitmap () ");
		return (isReady && mHRpc != null) ? mHRpc.getPathPageBitmap(width, height, pageNum, path) : null;
	}
	
	@Override
	public String getPathPageBitmapIncOleLink(int width, int height, int pageNum,
			String path) {
		if (Constants.DEBUG) Log.d(TAG, " getPathPageBitmapIncOleLink () ");
		return (isReady && mHRpc != null) ? mHRpc.getPathPageBitmapIncOleLink(width, height, pageNum, path) : null;
	}
	
	@Override
	public String getPathPageBitmap(int width, int height, int pageNum,
			String path, int color) {
		if (Constants.DEBUG) Log.d(TAG, " getPathPageBitmap () with color");
		return (isReady && mHRpc != null) ? mHRpc.getPathPageBitmap(width, height, pageNum, path, color) : null;
	}
	
	@Override
	public String getPathPageBitmap(int width, int height, int pageNum,
			String path, int color, int resultType) {
		if (Constants.DEBUG) Log.d(TAG, " getPathPageBitmap () with color & type");
		return (isReady && mHRpc != null) ? mHRpc.getPathPageBitmap(width, height, pageNum, path, color, resultType) : null;
	}

	@Override
	public boolean newDocument(int slideWidth, int slideHeight) {
		if (Constants.DEBUG) Log.d(TAG, " newDocument () ");
		// Stays false when not ready.
		boolean returnValue = false;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.newDocument(slideWidth, slideHeight);
		}
		return returnValue;
	}

	@Override
	public int insertImage(int slideIdx, String pathName, Bitmap bitmap) {
		if (Constants.DEBUG) Log.d(TAG, " insertImage () ");
		// -1 is returned when not ready; insertHyperLinkInfo, insertPageAfter and saveDocument use
		// the same value.
		int returnValue = -1;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.insertImage(slideIdx, pathName, bitmap);
		}
		return returnValue;
	}

	@Override
	public int insertHyperLinkInfo(int slideIdx, int boxOrder, int iType,
			String szAddress, Rect rectBounds) {
		if (Constants.DEBUG) Log.d(TAG, " insertHyperLinkInfo () ");
		int returnValue = -1;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.insertHyperLinkInfo(slideIdx, boxOrder, iType, szAddress, rectBounds);
		}
		return returnValue;
	}

	@Override
	public int insertPageAfter(int afterPageIdx) {
		if (Constants.DEBUG) Log.d(TAG, " insertPageAfter () ");
		int returnValue = -1;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.insertPageAfter(afterPageIdx);
		}
		return returnValue;
	}

	@Override
	public int saveDocument(String outputFileName) {
		if (Constants.DEBUG) Log.d(TAG, " saveDocument () ");
		int returnValue = -1;
		if (isReady && mHRpc != null) {
			returnValue = mHRpc.saveDocument(outputFileName);
		}
		return returnValue;
	}

	@Override
	public String getSlideNoteString(int pageNum) {
		if (Constants.DEBUG) Log.d(TAG, " getSlideNoteString () ");
		return (isReady && mHRpc != null) ? mHRpc.getSlideNoteString(pageNum) : null;
	}

	@Override
	public String getSheetName(int sheetnum) {
		if (Constants.DEBUG) Log.d(TAG, " getSheetName () ");
		return (isReady && mHRpc != null) ? mHRpc.getSheetName(sheetnum): null;
	}

	@Override
	public HyperLinkInfo[] getHyperLinkInfo(int page) {
		if (Constants.DEBUG) Log.d(TAG, " getHyperLinkInfo () ");
		return (isReady && mHRpc != null) ? mHRpc.getHyperLinkInfo(page): null;
	}
	
	@Override
	public void closeDocument() {
		// Does nothing when not ready, and gives no sign that the call was skipped.
		if (isReady && mHRpc != null) {
			mHRpc.closeDocument();
		}
	}
	
	/**
	 * Clears isReady, so every later call returns its not-ready value until a connection is made
	 * again; a second call does nothing. A bind not yet connected is released too.
	 */
	@Override
	public void finish() {
		if (mHRpc != null) {
			mHRpc.finish();
		}
		
		isReady = false;
	}
	
	@Override
	public int getSheetCount() {
		if (Constants.DEBUG) Log.d(TAG, " getSheetName () ");
		// The three sheet queries return -1 when not ready.
		return (isReady && mHRpc != null) ? mHRpc.getSheetCount() : -1;
	}
	
	@Override
	public int getSheetNumOfPage(int page) {
		if (Constants.DEBUG) Log.d(TAG, " getSheetName () ");
		return (isReady && mHRpc != null) ? mHRpc.getSheetNumOfPage(page) : -1;
	}
	
	@Override
	public int getSheetPageOfPage(int page) {
		if (Constants.DEBUG) Log.d(TAG, " getSheetName () ");
		return (isReady && mHRpc != null) ? mHRpc.getSheetPageOfPage(page) : -1;
	}
	

	@Override
	public String toString() {
		// Does not check isReady: while an RPC object is held, its text is used even if the
		// service never connected.
		return (mHRpc != null) ? mHRpc.toString() : TAG + " is not ready";
	}

	@Override
	public int cancel() {
		if (Constants.DEBUG) Log.d(TAG, " cancel () ");
		// -1 is returned when not ready; otherwise the RPC layer's result is passed through.
		return (isReady && mHRpc != null) ? mHRpc.cancel() : -1;
	}
}
