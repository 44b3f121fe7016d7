/*
 * Client-side proxy that binds to a remote office document service for one office type and
 * forwards document calls to it over a binder interface. The subclass supplies getOfficeType(),
 * which selects the service: an OfficeServiceInfo entry is used when entries exist and that type
 * is extractable, otherwise the active service found by OfficePackageInfo. A caller sets a connect
 * callback and calls requestBinding(). Forwarding calls only reach the service after
 * onServiceConnected has stored the interface. mServiceImpl is the shared state: while it is null
 * each forwarding method skips the remote call and returns its default (-1, -3, false or null),
 * and most of them call finalize() on any exception, which unbinds and clears it.
 */
package com.lordedor.office.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lordedor.office.service.HOfficeService;
import com.lordedor.office.service.IEncryptInterface;
import com.lordedor.office.service.IHanOfficeService;
import com.lordedor.office.service.IServiceCallback;
import com.lordedor.office.service.common.HyperLinkInfo;
import com.lordedor.office.service.common.IConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ServiceConnection, so the same object is passed to bindService() and
 * unbindService() and receives the connect and disconnect events.
 */
public abstract class RpcBase implements ServiceConnection, IConverter {
    private static final String TAG = "RpcBase";
    private Context mContext = null;
    private IServiceConnectCallback mCallback;
    /**
     * Set from the bindService() result and to true in onServiceConnected, and cleared by finish()
     * and finalize(); onServiceDisconnected leaves it unchanged.
     */
    private boolean mIsServiceBinded = false;
    /**
     * Remote interface stored by onServiceConnected. It is null before connection, after a
     * disconnect and after finalize(), and every forwarding method tests it first.
     */
    private IHanOfficeService mServiceImpl = null;

    private HOfficeService.HOfficeListener mListener = null;
    private HOfficeService.ResourceEnCrypt mCryptCallback = null;
    /**
     * Created lazily by generateHyperLinkCallback() and reused for every later open.
     */
    private IServiceCallback mHyperLinkCallback = null;
    /**
     * Created lazily by generateEncryptInterface(), only once a crypt callback has been set, then
     * reused.
     */
    private IEncryptInterface mEncryptCallback = null;
    private OfficePackageInfo mOfficePackageInfo = null;
    private OfficeServiceInfo mOfficeServiceInfo = null;

    /**
     * Indexed directly by getOfficeType(), so types must be 0 to 4; type 2, for example, gives
     * "HWrite", and any other value makes toString() throw ArrayIndexOutOfBoundsException.
     */
    private String OfficeTypeName[] = {"HCell", "HShow", "HWrite", "Hwp", "Pdf"};
    public abstract int getOfficeType();
    private String OfficeTypeToString() {
        return (OfficeTypeName[getOfficeType()]);
    }

    public RpcBase(Context context) {
        this.mContext = context;
        // getOfficeType() runs here, inside the superclass constructor and before subclass field
        // initializers, so an override must not depend on subclass instance fields.
        mOfficeServiceInfo = OfficeServiceInfo.getInstance(context);
        mOfficePackageInfo = new OfficePackageInfo(context, getOfficeType());
        if (mOfficePackageInfo.isActiveService()) {
            if (Constants.DEBUG) {
                Log.e(TAG, " pacakge name = " + mOfficePackageInfo.getActiveServicePackageName() + " service class = " + mOfficePackageInfo.getActiveServiceCalssName() + " version = " + mOfficePackageInfo.getActiveServicePackageVersionName());
            }
        }
    }

    private void debug_message(String header) {
        // Logs only when OfficeServiceInfo has no entries, which is the case where the package
        // info supplies the service names it prints.
        if (Constants.DEBUG && mOfficeServiceInfo.isEmpty() == true) {
            Log.e(TAG, header + " pacakge name = " + mOfficePackageInfo.getActiveServicePackageName() + " service class = " + mOfficePackageInfo.getActiveServiceCalssName() + " version = " + mOfficePackageInfo.getActiveServicePackageVersionName());
        }
    }

    /**
     * Receives true when the service connects and false when it disconnects.
     */
    public interface IServiceConnectCallback {
        public void run(boolean isConnected);
    }

    /**
     * Reports the office type with the outcome. The threaded initialize() overloads call it from
     * their worker thread, or directly on the caller's thread when no service is connected.
     */
    public interface IServiceInitializeCallback {
        public void run(int officeType, boolean isInitialized);
    }

    public void setHOfficeListener(HOfficeService.HOfficeListener listener) {
        if (Constants.DEBUG) {
            Log.d(TAG, " setHOfficeListener () ");
        }
        mListener = listener;
    }

    /**
     * The crypt callback only takes effect if it is set before the first open or newDocument,
     * because generateEncryptInterface() builds its stub only when this field is non-null.
     */
    public void setHOfficeListener(HOfficeService.HOfficeListener listener, HOfficeService.ResourceEnCrypt crypt_callback) {
        if (Constants.DEBUG) {
            Log.d(TAG, " setHOfficeListener () ");
        }
        mListener = listener;
        mCryptCallback = crypt_callback;
    }

    /**
     * Must be set before the connection arrives, because onServiceConnected and
     * onServiceDisconnected call it without a null check.
     */
    public void setServiceConnectCallback(IServiceConnectCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The flag and interface are stored before the callback runs, so the callback can use
        // forwarding methods immediately.
        mIsServiceBinded = true;
        mServiceImpl = IHanOfficeService.Stub.asInterface(service);
        mCallback.run(mIsServiceBinded);
        debug_message("onServiceConnected:: ");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the interface makes every forwarding method return its "not bound" default
        // instead of calling a dead binder. The bind itself stays until finish() unbinds it.
        mServiceImpl = null;
        mCallback.run(false);
        debug_message("onServiceDisconnected:: ");
    }

    public boolean isInstalled() {
        boolean bInstalled = true;
        int OfficeType = getOfficeType();

        // An OfficeServiceInfo entry that lists this type counts as installed without checking the
        // package; otherwise the package info decides.
        if ((mOfficeServiceInfo.isEmpty() == false) && (mOfficeServiceInfo.isExtractableDocument(OfficeType) == true)) {
            bInstalled = true;
        } else if (mOfficePackageInfo != null) {
            // Refresh the package info before checking for an active service.
            mOfficePackageInfo.initialize(mContext);
            bInstalled = mOfficePackageInfo.isActiveService();
        } else {
            bInstalled = false;
        }
        return bInstalled;
    }

    public boolean isBinding() {
        return mIsServiceBinded;
    }

    /**
     * Returns whether a connection already existed, not whether this bind succeeded. The interface
     * itself arrives later through onServiceConnected.
     */
    public boolean requestBinding() {
        boolean isReady = false;
        String PackageName;
        String ServiceClassName;

        int OfficeType = getOfficeType();

        // Uses the same source choice as isInstalled(), so the names here match what isInstalled()
        // checks.
        if ((mOfficeServiceInfo.isEmpty() == false) && (mOfficeServiceInfo.isExtractableDocument(OfficeType) == true)) {
            PackageName = mOfficeServiceInfo.getPackageName(OfficeType);
            ServiceClassName = mOfficeServiceInfo.getClassName(OfficeType);
        } else {
            PackageName = mOfficePackageInfo.getActiveServicePackageName();
            ServiceClassName = mOfficePackageInfo.getActiveServiceCalssName();
        }
        if (Constants.DEBUG) {
            Log.e(TAG, "PackageName = " + PackageName + " ServiceClassName = " + ServiceClassName);
        }
        // Binding needs a context, both names and an installed service; otherwise nothing is bound
        // and false is returned.
        if(mContext != null &&
                        PackageName != null &&
                        ServiceClassName != null &&
                        true == isInstalled())
        {
            Intent intent = new Intent();
            // setClassName makes the intent name an explicit component in the selected service
            // package.
            intent.setClassName(PackageName, ServiceClassName);
            intent.setPackage(mContext.getPackageName());
            // Computed before bindService(), so a first call returns false even when the bind
            // succeeds, while a later call on a live connection returns true.
            isReady = (mIsServiceBinded && (mServiceImpl != null)) ? true: false;
            try {
                // A false result clears the flag; if bindService() throws, the flag keeps its
                // previous value and only a log line is written.
                mIsServiceBinded = mContext.bindService(intent, this,
                        Context.BIND_AUTO_CREATE);
                if (Constants.DEBUG) {
                    if (mIsServiceBinded) {
                        Toast.makeText(mContext, "bind success!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "bind failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, " requestBinding exception: e = " + e.getMessage() + " PackageName = " + PackageName + " ServiceName = " + ServiceClassName);
            }
        }

        return isReady;
    }

    @Override
    public boolean initialize() {
        boolean ret = false;
        if(mServiceImpl!=null) {
            try {
                ret = mServiceImpl.initialize();
            }catch (Exception e) {
                e.printStackTrace();
                // Any failure tears down the binding through finalize(), so later calls return
                // defaults until requestBinding() connects again.
                finalize();
            }
        }
        return ret;
    }

    @Override
    public boolean initialize(boolean isThumbnail) {
        boolean ret = false;
        if(mServiceImpl!=null) {
            try {
                ret = mServiceImpl.initializeE(isThumbnail);
            }catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    public void initialize(final IServiceInitializeCallback callback, final boolean thumbnail) {
        if(mServiceImpl!=null) {
            // The remote call runs on a new thread, so the callback is invoked from that thread; a
            // caller that touches views must switch threads itself.
            new Thread(new Runnable() {
                public void run() {
                    boolean ret = false;
                    try {
                        if(Constants.DEBUG) {
                            Log.e(TAG, "@@@ thread initialize");
                        }
                        // mServiceImpl is read again inside the thread; if it was cleared in the
                        // meantime the exception is caught and the callback gets false. Failures
                        // here do not call finalize().
                        ret = mServiceImpl.initializeE(thumbnail);
                        if (callback != null) {
                            callback.run(getOfficeType(), ret);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.run(getOfficeType(), false);
                        }
                    }
                }
            }).start();
        } else if (callback != null) {
            // Not connected: the callback runs at once on the caller's thread with false.
            callback.run(getOfficeType(), false);
        }
    }

    /**
     * Same as the thumbnail overload, but calls the service's plain initialize() instead of
     * initializeE().
     */
    public void initialize(final IServiceInitializeCallback callback) {
        if(mServiceImpl!=null) {
            new Thread(new Runnable() {
                public void run() {
                    boolean ret = false;
                    try {
                        if(Constants.DEBUG) {
                            Log.e(TAG, "@@@ thread initialize");
                        }
                        ret = mServiceImpl.initialize();
                        if (callback != null) {
                            callback.run(getOfficeType(), ret);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.run(getOfficeType(), false);
                        }
                    }
                }
            }).start();
        } else if (callback != null) {
            callback.run(getOfficeType(), false);
        }
    }

    @Override
    public void unInitialize() {
        if(mServiceImpl!=null) {
            try {
                mServiceImpl.unInitialize();
            }catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
    }

    public IServiceCallback generateHyperLinkCallback() {
        // The stub is a binder object handed to the service, and the service calls onHyperLink on
        // a binder thread.
        if (mHyperLinkCallback == null) {
            if (Constants.DEBUG) {
                Log.d(TAG, " generateHyperLinkCallback () mListener = " + mListener);
            }
            mHyperLinkCallback = new IServiceCallback.Stub() {
                @Override
                @SuppressWarnings("unchecked")
                public void onHyperLink(Map result) {
                    try {
                        // mListener is read at event time, so a listener set after the stub was
                        // created still receives events.
                        if (mListener != null) {
                            // A map that is not a HashMap, or a list of another element type,
                            // throws inside the try, and the error is only logged, so no event
                            // reaches the listener.
                            HashMap<String, Object> hmap = (HashMap<String, Object>) result;
                            List<HyperLinkInfo> list = (List<HyperLinkInfo>) hmap.get(Constants.HYPERLINK_INFO_KEY);

                            // A missing list delivers nothing; an empty list delivers a
                            // zero-length array.
                            if (list != null) {
                                HyperLinkInfo[] arrayInfo = new HyperLinkInfo[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    arrayInfo[i] = list.get(i);

                                }
                                mListener.onHyperLinkInfo(arrayInfo);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = " + e.getMessage());
                    }
                }
            };
        }
        return mHyperLinkCallback;
    }

    public IEncryptInterface generateEncryptInterface() {
        // Returns null while no crypt callback is set, and the service is then registered with a
        // null encryption interface.
        if ((mEncryptCallback == null) && (mCryptCallback != null)) {
            if (Constants.DEBUG) {
                Log.d(TAG, " generateEncryptInterface () mEncryptCallback = " + mEncryptCallback);
            }
            mEncryptCallback = new IEncryptInterface.Stub() {
                @Override
                public String EnCrypt(Bitmap bitmap, String savePathName)
                        throws RemoteException {
                    // Both methods delegate to mCryptCallback, read at call time, and run on the
                    // binder thread of the incoming call.
                    return mCryptCallback.enCrypt(bitmap, savePathName);
                }

                @Override
                public Bitmap DeCrypt(String imagePath, int imageWidth, int imageHeight)
                        throws RemoteException {
                    return mCryptCallback.deCrypt(imagePath, imageWidth, imageHeight);
                }
            };
        }
        return mEncryptCallback;
    }

    @Override
    public int openDocument(String filePath, float zoomRatio, int screenWidth, int screenHeight) {
        // -3 is returned when no service is connected or when the open call throws.
        int ret = -3;
        if (mServiceImpl != null) {
            try {
                IServiceCallback callback = generateHyperLinkCallback();
                IEncryptInterface crypt_interface = generateEncryptInterface();
                if (Constants.DEBUG) {
                    Log.d(TAG, " openDocument () callback = " + callback + " crypt_interface = " + crypt_interface);
                }
                // Callbacks are registered before the open, so hyperlink events and image
                // encryption during opening already reach this client.
                mServiceImpl.registerCallback(callback, crypt_interface);

                ret = mServiceImpl.openDocument(filePath, zoomRatio, screenWidth, screenHeight);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }

        return ret;
    }

    @Override
    public int openDocument(String filePath, float zoomRatio, int screenWidth, int screenHeight, String password) {
        int ret = -3;
        if (mServiceImpl != null) {
            try {
                IServiceCallback callback = generateHyperLinkCallback();
                IEncryptInterface crypt_interface = generateEncryptInterface();
                if (Constants.DEBUG) {
                    Log.d(TAG, " openDocument ()with password callback = " + callback + " crypt_interface = " + crypt_interface);
                }
                mServiceImpl.registerCallback(callback, crypt_interface);

                // Same sequence as the plain open, but through openEncryptDocument() with the
                // password.
                ret = mServiceImpl.openEncryptDocument(filePath, zoomRatio, screenWidth, screenHeight, password);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }

        return ret;
    }

    @Override
    public void closeDocument() {
        if (mServiceImpl != null) {
            try {
                mServiceImpl.closeDocument();

                // Callbacks are unregistered only after a successful close; if close throws,
                // finalize() drops the whole binding instead.
                mServiceImpl.unregisterCallback();

            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
    }

    @Override
    public int getTotalPageNum() {
        // -1 means not connected or the call failed.
        int ret = -1;
        if (mServiceImpl != null) {
            try {
                ret = mServiceImpl.getTotalPageNum();
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public int getSheetCount()
    {
        // Returns -1 when not connected or on failure; a successful result is returned straight
        // from the service.
        if(mServiceImpl!=null) {
            try {
                return mServiceImpl.getSheetCount();
            }catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return -1;
    }


    @Override
    public int getSheetPageOfPage(int page)
    {
        if(mServiceImpl!=null) {
            try {
                return mServiceImpl.getSheetPageOfPage(page);
            }catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return -1;
    }

    @Override
    public int getSheetNumOfPage(int page)
    {
        if(mServiceImpl!=null) {
            try {
                return mServiceImpl.getSheetNumOfPage(page);
            }catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return -1;
    }

    /**
     * Returns null when not connected or on failure. The remaining page and bitmap getters below
     * follow the same pattern.
     */
    @Override
    public Bitmap getPageBitmap(int width, int height, int page) {
        if (mServiceImpl != null) {
            try {
                return mServiceImpl.getPageBitmap(width, height, page);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    @Override
    public String getPathPageBitmap(int width, int height, int page, String path) {
        if (mServiceImpl != null) {
            try {
                return mServiceImpl.getPathPageBitmap(width, height, page, path);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    @Override
    public String getPathPageBitmapIncOleLink(int width, int height, int page, String path) {
        if (mServiceImpl != null) {
            try {
                return mServiceImpl.getPathPageBitmapIncOleLink(width, height, page, path);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    @Override
    public String getPathPageBitmap(int width, int height, int page, String path, int bgColor) {
        String resultPath = null;
        if (mServiceImpl != null) {
            try {
                // Same as the other path-bitmap calls, but passes a background color to the
                // service.
                resultPath = mServiceImpl.getPathPageBitmapWithColor(width, height, page, path, bgColor);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return resultPath;
    }

    @Override
    public String getPathPageBitmap(int width, int height, int page, String path, int bgColor, int imageType) {
        if (mServiceImpl != null) {
            try {
                return mServiceImpl.getPathPageBitmapImgType(width, height, page, path, bgColor, imageType);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    @Override
    public boolean newDocument(int width, int height) {
        boolean ret = false;

        if (mServiceImpl != null) {
            try {
                IEncryptInterface crypt_interface = generateEncryptInterface();
                if (Constants.DEBUG) {
                    Log.d(TAG, " newDocument ()  crypt_interface = " + crypt_interface);
                }
                // A new document registers only the encryption interface; the hyperlink callback
                // slot is passed as null.
                mServiceImpl.registerCallback(null, crypt_interface);
                ret = mServiceImpl.newDocument(width, height);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public int insertImage(int page, String path, Bitmap bmp) {
        // -1 when not connected or on failure. insertHyperLinkInfo and insertPageAfter follow the
        // same pattern.
        int ret = -1;
        if (mServiceImpl != null) {

            try {
                ret = mServiceImpl.insertImage(page, path, bmp);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public int insertHyperLinkInfo(int callpageNum, int pageNum, int linkType, String target, Rect bounds) {
        int ret = -1;
        if (mServiceImpl != null) {

            try {
                ret = mServiceImpl.insertHyperLinkInfo(callpageNum, pageNum, linkType, target, bounds);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public int insertPageAfter(int pageNumber) {
        int ret = -1;
        if (mServiceImpl != null) {
            try {
                ret = mServiceImpl.insertPageAfter(pageNumber);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public String getSlideNoteString(int page) {
        if (mServiceImpl != null) {

            try {
                return mServiceImpl.getSlideNoteString(page);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    @Override
    public String getSheetName(int page) {
        if (mServiceImpl != null) {

            try {
                return mServiceImpl.getSheetName(page);
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return null;
    }

    /**
     * Overrides Object.finalize(), so besides the explicit error paths the garbage collector may
     * also invoke it.
     */
    @Override
    public void finalize() {
        Log.e(TAG, " finalize()");
        // finish() runs first, while the flag is still set, so an active bind is unbound before
        // the fields are cleared.
        finish();
        mServiceImpl = null;
        mIsServiceBinded = false;
    }

    @Override
    public int saveDocument(String savePath) {
        // Maps the service's boolean result to 0 for success and -1 for failure; -1 also means not
        // connected or an exception.
        int ret = -1;
        if (mServiceImpl != null) {
            try {
                boolean retval = mServiceImpl.saveDocument(savePath);
                if (retval == true)
                    ret = 0;
                else
                    ret = -1;
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    @SuppressWarnings("unchecked")
    public HyperLinkInfo[] getHyperLinkInfo(int pageNum) {
        if (mServiceImpl != null) {
            try {
                // Reads the same HYPERLINK_INFO_KEY list as onHyperLink, but synchronously for one
                // page.
                Map map = mServiceImpl.getHyperLinkInfo(pageNum);
                if (map != null) {
                    HashMap<String, Object> hmap = (HashMap<String, Object>) map;

                    List<HyperLinkInfo> list = (List<HyperLinkInfo>) hmap.get(Constants.HYPERLINK_INFO_KEY);
                    // A missing map or list gives null; an empty list gives a zero-length array.
                    if (list != null) {
                        HyperLinkInfo[] infos = new HyperLinkInfo[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            infos[i] = list.get(i);
                        }
                        return infos;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Unlike most forwarding methods, an exception here is only printed and the
                // binding is kept.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void finish() {
        if (mContext != null) {
            // unbindService() is only called for a bind this object believes is active, because
            // unbinding an unknown connection throws IllegalArgumentException. A bind not yet
            // connected, or whose service died, is still active.
            if (mIsServiceBinded == true) {
                try {
                    mContext.unbindService(this);
                    mIsServiceBinded = false;
                } catch (Exception e) {
                    // The flag is cleared even when unbinding throws, so a repeated finish() does
                    // not try again.
                    mIsServiceBinded = false;
                    Log.e(TAG, " unbindService exception: e = " + e.getMessage());
                }
            }
        }
    }

    @Override
    public int cancel() {
        // -1 when not connected or on failure; otherwise the service's result.
        int ret = -1;
        if (mServiceImpl != null) {
            try {
                ret = mServiceImpl.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                finalize();
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For type 2 with an active package service, this produces "HWrite: installed" followed by
        // the package name, service class and version, each on its own line.
        sb.append(OfficeTypeToString());

        // isInstalled() may refresh the package info as a side effect, so the names below reflect
        // the current package state.
        if (true == isInstalled()) {
            sb.append(": installed");
            String PackageName;
            String ServiceClassName;
            String VersionName;

            int OfficeType = getOfficeType();

            if ((false == mOfficeServiceInfo.isEmpty()) &&
                            (true == mOfficeServiceInfo.isExtractableDocument(OfficeType))) {
                PackageName = mOfficeServiceInfo.getPackageName(OfficeType);
                ServiceClassName = mOfficeServiceInfo.getClassName(OfficeType);
                VersionName = mOfficeServiceInfo.getVersion(OfficeType);
                sb.append("\n pacakge name = " + PackageName +
                                "\n service class = " + ServiceClassName +
                                "\n version = " + VersionName);
            } else {
                PackageName = mOfficePackageInfo.getActiveServicePackageName();
                ServiceClassName = mOfficePackageInfo.getActiveServiceCalssName();
                VersionName = mOfficePackageInfo.getActiveServicePackageVersionName();
                sb.append("\n pacakge name = " + PackageName +
                                "\n service class = " + ServiceClassName +
                                "\n version = " + VersionName);
            }

        } else {
            sb.append(": not installed");
        }
        return sb.toString();
    }
}
