/*
 * Routes document work from the service layer to five format converters held in fixed slots:
 * HclConverter at 0, HslConverter at 1, HwlConverter at 2, HwpConverter at 3 and PdfConverter at
 * 4. initialize picks slots from a bit mask and starts each picked converter. The converters
 * report back through a shared inner callback, which fills convert_state and forwards one combined
 * result to the caller's callback. Viewing calls such as openDocument and the page, sheet, note
 * and link queries go to the slot of the opened file's document type. Authoring calls such as
 * newDocument, insertImage, insertPageAfter and saveDocument go to the slot chosen by newDocument.
 * Both kinds of call use a slot only while its state is ready, and each operation leaves its
 * outcome in the static mLastError for getLastError.
 */
package com.lordedor.office.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.lordedor.office.hcell.HclConverter;
import com.lordedor.office.hpdf.PdfConverter;
import com.lordedor.office.hshow.HslConverter;
import com.lordedor.office.hwp.HwpConverter;
import com.lordedor.office.hwrite.HwlConverter;
import com.lordedor.office.service.HOfficeService;
import com.lordedor.office.service.common.HyperLinkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConverterManager {
	private static final String TAG = "ConverterManager";
	
	/**
	 * Static, so every ConverterManager instance reads and overwrites the same error value; the
	 * last operation on any instance wins.
	 */
	private static int mLastError = 0;
	
	/**
	 * Slot index used by the authoring calls; it starts at the PdfConverter slot and is changed
	 * only by newDocument.
	 */
	private int mSaveDocType = 4;
	
	/**
	 * Opened document type, used directly as an index into convert_state and mConverter, so the
	 * values returned by CommonUtils.getDocumentType must line up with the slot order set in the
	 * constructor.
	 */
	private int mDocumentType = Constants.DOC_TYPE_UNKNOWN;
    /**
     * Per-slot readiness: -1 means not yet reported, 0 means the converter reported failure and 1
     * means it is ready; getConverter and getSaveConverter hand out a converter only at 1.
     */
    private int [] convert_state = new int[]{-1,-1,-1,-1,-1};
    /**
     * Guards check_state so the outer callback hears about each initialize at most once, even if
     * converters keep reporting afterwards.
     */
    private boolean mInitializeReported = false;

	private Converter[] mConverter;
	
	/**
	 * Slot indices chosen by the last initialize; unInitialize and finish act only on these slots,
	 * not on all five.
	 */
	private List<Integer> mNeedsConverter = null;

	private RpcBase.IServiceInitializeCallback mInitializeCallback;
	
    /**
     * Given to every converter in place of the caller's callback, so each report is merged here
     * before anything reaches mInitializeCallback.
     */
    private RpcBase.IServiceInitializeCallback mIServiceInitializeCallback = new RpcBase.IServiceInitializeCallback()
    {		
		@Override
		public void run( int type, boolean isSucess) {
            if(Constants.DEBUG) {
                Log.d(TAG, " mIServiceInitializeCallback: type = " + type + " isSucess = " + isSucess);
            }

            // The reported type is used as the slot index, so a converter must report a value from
            // 0 to 4 or this write throws.
            convert_state[type] = isSucess ? 1 : 0;
            // Re-checked on every report; check_state tells the outer callback once per initialize.
            check_state();
		}
	};
	
    /**
     * Page size from the last newDocument, reused when an encrypted image is turned into a
     * temporary file; both stay 0 until newDocument runs.
     */
    private int mNewDocumentWidth = 0;
    private int mNewDocumentHeight = 0;
    
	public ConverterManager(Context context,
			RpcBase.IServiceInitializeCallback callback) {
		mInitializeCallback = callback;
		// The slot order fixed here is the index order that generateNeedsService, newDocument and
		// the document type lookup all depend on.
		mConverter = new Converter[5];
		mConverter[0] = new HclConverter(context, mIServiceInitializeCallback);
		mConverter[1] = new  HslConverter(context, mIServiceInitializeCallback);
		mConverter[2] = new HwlConverter(context, mIServiceInitializeCallback);
		mConverter[3] = new HwpConverter(context, mIServiceInitializeCallback);
		mConverter[4] = new PdfConverter(context, mIServiceInitializeCallback);
		mNeedsConverter = new ArrayList<Integer>();
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller that edits it changes which slots
	 * unInitialize and finish touch.
	 */
	public List<Integer> getNeedsViewerList() { return mNeedsConverter; }

	/**
	 * The boolean result only reflects starting the converters; readiness arrives later through
	 * mIServiceInitializeCallback, and the combined outcome reaches the caller's callback from
	 * check_state.
	 */
	public boolean initialize(int type) {
        if(Constants.DEBUG) {
            Log.d(TAG, " initialize () ");
        }
		boolean retVal = true;
		boolean ret;
		generateNeedsService(type);
		// States are cleared and the report flag re-armed before any converter starts, so a
		// converter that reports synchronously inside its initialize call is not wiped out
		// afterwards.
		reset_state();
		mInitializeReported = false;
		if(mNeedsConverter != null && mNeedsConverter.size() > 0)
		{
			for(int i=0; i<mNeedsConverter.size(); i++) {
				Converter converter = mConverter[mNeedsConverter.get(i)];
				if(converter != null) 
				{
					ret = converter.initialize();
					// A converter whose initialize fails but which reports itself installed does
					// not fail the whole call.
					if( (ret == false) && (converter.isInstalled() == false) )
					{ 
						retVal = false;
					} 
				}
			}
		} else {
			// With no slot selected, no converter will ever report, so failure is signalled at
			// once.
			if( mInitializeCallback != null) {
				mInitializeCallback.run(Constants.DOC_TYPE_ALL, false);
			}
		}
		mLastError = retVal? HOfficeService.ERR_NONE : HOfficeService.ERR_INIT_FAIL;
		return retVal ;
	}
	
	/**
	 * Same flow as initialize(int), except that isThumbnail is passed to each converter's
	 * initialize.
	 */
	public boolean initialize(int type, boolean isThumbnail) {
        if(Constants.DEBUG) {
            Log.d(TAG, " initialize () ");
        }
		boolean retVal = true;
		boolean ret;
		generateNeedsService(type);
		reset_state();
		mInitializeReported = false;
		if(mNeedsConverter != null && mNeedsConverter.size() > 0)
		{
			for(int i=0; i<mNeedsConverter.size(); i++) {
				Converter converter = mConverter[mNeedsConverter.get(i)];
				if(converter != null) 
				{
					ret = converter.initialize(isThumbnail);	
					if( (ret == false) && (converter.isInstalled() == false) )
					{ 
						retVal = false;
					} 
				}
			}
		} else {
			if( mInitializeCallback != null) {
				mInitializeCallback.run(Constants.DOC_TYPE_ALL, false);
			}
		}
		mLastError = retVal? HOfficeService.ERR_NONE : HOfficeService.ERR_INIT_FAIL;
		return retVal ;
	}
	
	// Each bit of type selects one converter; 31 selects all of them.
	private void generateNeedsService(int type) {
		if(mNeedsConverter == null) {
			mNeedsConverter = new ArrayList<Integer>();
		}
		mNeedsConverter.clear();
		// The all-types value adds every slot directly; any other value is tested bit by bit, so a
		// mask with two format bits selects two slots in ascending order.
		if(type == HOfficeService.EX_DOC_TYPE_ALL)
		{
			mNeedsConverter.add(0);
			mNeedsConverter.add(1);
			mNeedsConverter.add(2);
			mNeedsConverter.add(3);
			mNeedsConverter.add(4);
		}
		else
		{
			if((type & HOfficeService.EX_DOC_TYPE_CELL) == HOfficeService.EX_DOC_TYPE_CELL) {
				mNeedsConverter.add(0);
			}
			if((type & HOfficeService.EX_DOC_TYPE_SHOW) == HOfficeService.EX_DOC_TYPE_SHOW) {
				mNeedsConverter.add(1);
			}
			if((type & HOfficeService.EX_DOC_TYPE_WRITE) == HOfficeService.EX_DOC_TYPE_WRITE) {
				mNeedsConverter.add(2);
			}
			if((type & HOfficeService.EX_DOC_TYPE_HWP) == HOfficeService.EX_DOC_TYPE_HWP) {
				mNeedsConverter.add(3);
			}
			if((type & HOfficeService.EX_DOC_TYPE_PDF) == HOfficeService.EX_DOC_TYPE_PDF) {
				mNeedsConverter.add(4);
			}
		}

		if (Constants.DEBUG) {
			Log.d(TAG,
					" generateNeedsService : type = "
							+ type);
		}

	}
	
	public void setHOfficeListener(HOfficeService.HOfficeListener listener) {
        if(Constants.DEBUG) {
            Log.d(TAG, " setHOfficeListener () ");
        }
		for (Converter convert : mConverter) {
			if (convert != null) {
				convert.setHOfficeListener(listener);
			}
		}
	}

    public void setHOfficeListener(HOfficeService.HOfficeListener listener, HOfficeService.ResourceEnCrypt crypt_callback) {
        if(Constants.DEBUG) {
            Log.d(TAG, " setHOfficeListener () : crypt add");
        }
		for (Converter convert : mConverter) {
			if (convert != null) {
				convert.setHOfficeListener(listener, crypt_callback);
			}
		}
	}

	/**
	 * Synchronized because converter reports may arrive from several threads while this scans
	 * convert_state.
	 */
	protected synchronized void check_state() {
		boolean isReady = true;
		boolean isAnyReady = false;
		if(mNeedsConverter != null && mNeedsConverter.size() > 0)
		{
			// Example with slots [0,4] selected: states {1,…,-1} stop at slot 4 with isReady
			// false; once slot 4 reports 0, the scan completes, isAnyReady is true from slot 0,
			// and the callback gets true.
			for(int i=0; i<mNeedsConverter.size(); i++) {
				if(convert_state[mNeedsConverter.get(i)] == -1) {
					isReady = false;
					break;
				}
				isAnyReady |= (convert_state[mNeedsConverter.get(i)] == 1);
			}
		}
		// Reported once per initialize: success when any selected converter is ready.
		if( isReady && !mInitializeReported && mInitializeCallback != null) {
			mInitializeReported = true;
			mInitializeCallback.run(Constants.DOC_TYPE_ALL, isAnyReady);
		}
	}
	
	protected void reset_state() {
		for(int i = 0; i< convert_state.length; i++) {
			convert_state[i] = -1;
		}
	}
	
	/**
	 * Only the slots from the last initialize are shut down; clearing the states afterwards makes
	 * getConverter and getSaveConverter return null until the next initialize.
	 */
	public void unInitialize() {
        if(Constants.DEBUG) {
            Log.d(TAG, " unInitialize () ");
        }
		if(mNeedsConverter != null && mNeedsConverter.size() > 0)
		{
			for(int i=0; i<mNeedsConverter.size(); i++) {
				Converter converter = mConverter[mNeedsConverter.get(i)];
				if(converter != null) 
				{
					converter.unInitialize();	
				}
			}
		}
		reset_state();
	}
	
	public int getLastError() {
		return mLastError;
	}
	
	public void setLastError(int err) {
		mLastError = err;
	}
	
	private void resetLastError() {
		mLastError = HOfficeService.ERR_NONE;
	}
	
	private Converter getConverter() {
		// Returns null when the document type is unknown or its converter has not reported ready,
		// and every caller treats that null as failure.
		return mDocumentType == Constants.DOC_TYPE_UNKNOWN? null : (convert_state[mDocumentType] == 1)? mConverter[mDocumentType]  : null;
	}

	private Converter getSaveConverter() {
        Converter converter = null;
        
        if(Constants.DEBUG) {
            Log.d(TAG, " getSaveConverter () mSaveDocType = " +  mSaveDocType);
        }
        // Picks the authoring converter the same way as getConverter, but by mSaveDocType instead
        // of the opened document's type.
        converter = mSaveDocType == -1? null : (convert_state[mSaveDocType] == 1)? mConverter[mSaveDocType] : null;
        
        return converter;
	}
	
	public boolean openDocument(String filePath, float zoomRatio, int width, int height) {
        if(Constants.DEBUG) {
            Log.d(TAG, " openDocument () ");
        }		
		// mDocumentType is replaced even if opening then fails, so later queries go to the new
		// type's converter.
		mDocumentType = CommonUtils.getDocumentType(filePath);
		Converter converter = getConverter();
		if( converter != null ) {
			mLastError = converter.openDocument(filePath, zoomRatio, width, height);
		} else {
			mLastError = HOfficeService.ERR_FAIL;
		}
		// Converter results of 0 or more count as success; negative values are error codes and are
		// left in mLastError.
		return mLastError >= 0 ? true : false;
	}
	
	/**
	 * Same as the four-argument openDocument, with the password passed through to the converter.
	 */
	public boolean openDocument(String filePath, float zoomRatio, int width, int height, String password) {
        if(Constants.DEBUG) {
            Log.d(TAG, " openDocument ():with password ");
        }		
		mDocumentType = CommonUtils.getDocumentType(filePath);
		Converter converter = getConverter();
		if( converter != null ) {
			mLastError = converter.openDocument(filePath, zoomRatio, width, height, password);
		} else {
			mLastError = HOfficeService.ERR_FAIL;
		}
		
		return mLastError >= 0 ? true : false;
	}
	
	public void closeDocument() {
		Converter converter = getConverter();
		if( converter != null ) {
			converter.closeDocument();
		} 
	}
	
	public int getTotalPageNum() {
        if(Constants.DEBUG) {
            Log.d(TAG, " getTotalPageNum () ");
        }
		resetLastError();
		int ret = -1;
		Converter converter = getConverter();
		if( converter != null ) {
			ret = converter.getTotalPageNum();
		} 
		
		// The page count itself is stored as the last error, so after a successful call
		// getLastError returns the count; with no ready converter it returns -1.
		mLastError = ret;
		return ret;
	}
	
	public Bitmap getPageBitmap(int width, int height, int page) {
        if(Constants.DEBUG) {
            Log.d(TAG, " getPageBitmap () ");
        }
		resetLastError();
		Bitmap bit = null;
		Converter converter = getConverter();
		if( converter != null ) {
			bit =  converter.getPageBitmap(width, height, page);
		} 
		
		// A null bitmap is the only failure signal, whether it comes from a missing converter or
		// from the converter itself.
		if(bit == null) {
			setLastError(HOfficeService.ERR_FAIL);
		}
		
		return bit;
	}

	public boolean newDocument(int type, int width, int height) {
        if(Constants.DEBUG) {
            Log.d(TAG, " newDocument () ");
        }
		resetLastError();
        // Kept for the encrypted insertImage overload, which sizes its temporary image with these
        // values.
        mNewDocumentWidth = width;
        mNewDocumentHeight = height;
        
		// Only the show type picks HslConverter; every other type, including write or cell, uses
		// the PdfConverter slot.
		if( type == HOfficeService.EX_DOC_TYPE_SHOW) {
			mSaveDocType = 1;
		} else {
			mSaveDocType = 4;
		}
		boolean ret = false;
		Converter converter = getSaveConverter();
		if( converter != null ) {
			ret = converter.newDocument(width, height);
		} 
		
		if(!ret) {
			setLastError(HOfficeService.ERR_FAIL);
		}
		return ret;
	}
	
	public int insertImage(int page, String imagePath, Bitmap bmp) {
        if(Constants.DEBUG) {
            Log.d(TAG, " insertImage () ");
        }
		resetLastError();
		int ret = -1;
		// Nothing to insert when there is neither a usable path nor a bitmap, so no converter is
		// called and -1 is returned.
		if((imagePath == null || imagePath.length() == 0) && bmp == null) {
			setLastError(HOfficeService.ERR_FAIL);
		} else {
			Converter converter = getSaveConverter();
			// For the HslConverter slot a bitmap is written to a temporary file and passed by path
			// with no bitmap; if writing fails, the bitmap is passed as given.
			if(mSaveDocType == 1) {
            	if(bmp != null) {
            		// The temporary file must survive until saveDocument or finish, both of which
            		// delete the temporary image folder.
            		String tmpPath = CommonUtils.makeTemporaryImageFile(bmp);
            		if(tmpPath != null) {
                        if(Constants.DEBUG) {
                            Log.d(TAG, " tmpPath = " + tmpPath);
                        }
            			if( converter != null ) {
                    		ret = converter.insertImage(page, tmpPath, null);
                    	}
            		} else {
                		if( converter != null ) {
                    		ret = converter.insertImage(page, imagePath, bmp);
                    	}
            		}
            	} else if(imagePath != null) {
            		if( converter != null ) {
                		ret = converter.insertImage(page, imagePath, bmp);
                	}
            	}
            } else {
            	// Other authoring slots receive the path and bitmap unchanged and decide for
            	// themselves which to use.
            	if( converter != null ) {
            		ret = converter.insertImage(page, imagePath, bmp);
            	}
            }
					
			if( ret < 0 ) {
				setLastError(HOfficeService.ERR_FAIL);
			} 
		}
		
		return ret;
	}

    /**
     * Works like the three-argument insertImage, but when encrypt is true and the converter holds
     * a ResourceEnCrypt, a path is first turned into a temporary image by CommonUtils using the
     * newDocument size.
     */
    public int insertImage(int page, String imagePath, Bitmap bmp, boolean encrypt) {
        if(Constants.DEBUG) {
            Log.d(TAG, " insertImage () ");
        }
    	int ret = -1;
        resetLastError();
        if((imagePath == null || imagePath.length() == 0) && bmp == null) {
            setLastError(HOfficeService.ERR_FAIL);
            return ret;
        }

        Converter converter = getSaveConverter();
        if(mSaveDocType == 1) {
            // The bitmap route for the HslConverter slot ignores encrypt, because the bitmap is
            // already in memory.
            if(bmp != null) {
                String tmpPath = CommonUtils.makeTemporaryImageFile(bmp);
                if(tmpPath != null) {
                    if(Constants.DEBUG) {
                        Log.d(TAG, " tmpPath = " + tmpPath);
                    }

                    if( converter != null ) {
                        ret = converter.insertImage(page, tmpPath, null);
                    }
                } else {
                    if( converter != null ) {
                        ret = converter.insertImage(page, imagePath, bmp);
                    }
                }
            } else if(imagePath != null) {
                if( converter != null ) {
                    if(converter.mResourceEnCrypt != null && encrypt  == true)	{
                        String decrypt_path = CommonUtils.makeTemporaryImageFile(imagePath, mNewDocumentWidth, mNewDocumentHeight, converter.mResourceEnCrypt  );
                        ret = converter.insertImage(page, decrypt_path, bmp);
                    } else	{
                        ret = converter.insertImage(page, imagePath, bmp);
                    }
                }
            }
        } else {
            // The branch for slots other than HslConverter sets its own error and returns here;
            // the code after it serves only the HslConverter slot.
            if( converter != null ) {
                if(imagePath != null)	{
                    // Before newDocument has run, the size passed here is 0 by 0.
                    if(converter.mResourceEnCrypt != null && encrypt == true)	{
                        String decrypt_path = CommonUtils.makeTemporaryImageFile(imagePath, mNewDocumentWidth, mNewDocumentHeight, converter.mResourceEnCrypt  );
                        ret = converter.insertImage(page, decrypt_path, bmp);
                    }	else	{
                        ret = converter.insertImage(page, imagePath, bmp);
                    }
                }
                else if(bmp != null) {
                    ret = converter.insertImage(page, imagePath, bmp);
                }
            }

            if( ret < 0 ) {
                setLastError(HOfficeService.ERR_FAIL);
            }

            return ret;
        }

        if( ret < 0 ) {
            setLastError(HOfficeService.ERR_FAIL);
        }

        return ret;
    }

    /**
     * Goes to the authoring converter, not the viewing one, so it needs a successful newDocument
     * setup rather than an opened document.
     */
    public int insertHyperLinkInfo(int callpageNum, int pageNum, int linkType, String target, Rect bounds) {
        if(Constants.DEBUG) {
            Log.d(TAG, " insertHyperLinkInfo () ");
        }
        int ret = -1;
        resetLastError();
        Converter converter = getSaveConverter();
        if( converter != null ) {
            ret = converter.insertHyperLinkInfo(callpageNum,pageNum,linkType,target,bounds);	
        }
        
        if( ret < 0 ) {
            setLastError(HOfficeService.ERR_FAIL);
        }
        
        return ret;
    }
    
    /**
     * Negative results, including the -1 used when no converter is ready, mark failure in
     * mLastError.
     */
    public int insertPageAfter(int pageAfter) {
        if(Constants.DEBUG) {
            Log.d(TAG, " insertPageAfter () ");
        }
        int ret = -1;
        resetLastError();
        Converter converter = getSaveConverter();
        if( converter != null ) {
            ret = converter.insertPageAfter(pageAfter);
        }

        if( ret < 0 ) {
            setLastError(HOfficeService.ERR_FAIL);
        }

        return ret;
    }

    public int saveDocument(String fileName) {
        if(Constants.DEBUG) {
            Log.d(TAG, " saveDocument () ");
        }
		int ret = -1;
		resetLastError();
		Converter converter = getSaveConverter();
		if( converter != null ) {
			ret = converter.saveDocument(fileName);	
		}

		// The temporary image folder is removed after the save whether or not it succeeded, so
		// images from insertImage must not be needed again.
		CommonUtils.removeTemporaryImageFileFolder();
		
		if( ret < 0 ) {
			setLastError(HOfficeService.ERR_FAIL);
		}
		
		return ret;
	}
	
	public String getSlideNoteString(int pageIndex){
        if(Constants.DEBUG) {
            Log.d(TAG, " getSlideNoteString () ");
        }
		resetLastError();
		String slideNoteString = null;
		Converter converter = getConverter();

        // Slide notes exist only for presentation documents; for any other type the result is null
        // with ERR_FAIL.
        if ( converter != null && isPresentation() ) {
            slideNoteString = converter.getSlideNoteString(pageIndex);
		}
		
		if( slideNoteString == null ) {
			setLastError(HOfficeService.ERR_FAIL);
		}
		
		return slideNoteString;
	}
	
	public String getSheetName(int pageIndex){
        if(Constants.DEBUG) {
            Log.d(TAG, " getSheetName () ");
        }
		resetLastError();
		String sheetName = null;
		Converter converter = getConverter();

		// Sheet names are only asked of a converter when the opened document is a spreadsheet.
		if ( converter != null && isExcel() ) {
			sheetName = converter.getSheetName(pageIndex);
		}
		
		if( sheetName == null ) {
			setLastError(HOfficeService.ERR_FAIL);
		}
		
		return sheetName;
	}
	
	/**
	 * Logs the value and returns false without calling any converter or changing any state.
	 */
	public boolean setTotalPageNum(int totalPage) {
        if(Constants.DEBUG) {
            Log.d(TAG, " setTotalPageNum () totalPage = " + totalPage);
        }
		return false;
	}

	private boolean isExcel() {
		return mDocumentType == Constants.DOC_TYPE_CELL? true : false;
	}

	private boolean isPresentation() { return mDocumentType == Constants.DOC_TYPE_SHOW? true : false; }
	
	/**
	 * Unlike most queries, this one does not clear mLastError first and sets ERR_FAIL only when no
	 * converter is ready; a null result from the converter leaves the earlier error in place.
	 */
	public HyperLinkInfo[] getHyperLinkInfo(int page) {
        if(Constants.DEBUG) {
            Log.d(TAG, " HyperLinkInfo () ");
        }
        HyperLinkInfo[] hyperLinkInfo = null;
		Converter converter = getConverter();
		if( converter != null ) {
			hyperLinkInfo =  converter.getHyperLinkInfo(page);
		} else {
			setLastError(HOfficeService.ERR_FAIL);
		}
		return hyperLinkInfo;
	}

	/**
	 * Returns -1 with ERR_FAIL when no ready converter exists or the document is not a
	 * spreadsheet; a successful call leaves mLastError as it was.
	 */
	public int getSheetCount() {
        int ret = -1;
		Converter converter = getConverter();
		if( converter != null && isExcel() ) {
			ret = converter.getSheetCount();
		} else {
			setLastError(HOfficeService.ERR_FAIL);
		}
		return ret;
	}

	/**
	 * Maps a flat page number to its sheet number, under the same spreadsheet-only rules as
	 * getSheetCount.
	 */
	public int getSheetNumOfPage(int page) {
        int ret = -1;
		Converter converter = getConverter();
		if( converter != null && isExcel() ) {
			ret = converter.getSheetNumOfPage(page);
		} else {
			setLastError(HOfficeService.ERR_FAIL);
		}
		return ret;
	}

	/**
	 * Maps a flat page number to its page within its sheet, under the same spreadsheet-only rules
	 * as getSheetCount.
	 */
	public int getSheetPageOfPage(int page) {
        int ret = -1;
		Converter converter = getConverter();
		if( converter != null && isExcel() ) {
			ret = converter.getSheetPageOfPage(page);
		} else {
			setLastError(HOfficeService.ERR_FAIL);
		}
		return ret;
	}

	/**
	 * Returns -1 when no ready converter exists and never touches mLastError.
	 */
	public int cancel() {
        int ret = -1;
		Converter converter = getConverter();
		if( converter != null ) {
			ret = converter.cancel();
		}
		return ret;
	}
	
	/**
	 * Temporary images are deleted before the converters are finished, and only the slots from the
	 * last initialize are finished.
	 */
	public void finish() {
		CommonUtils.removeTemporaryImageFileFolder();
		
		if(mNeedsConverter != null && mNeedsConverter.size() > 0)
		{
			for(int i=0; i<mNeedsConverter.size(); i++) {
				Converter converter = mConverter[mNeedsConverter.get(i)];
				if(converter != null) 
				{
	                if(Constants.DEBUG) {
	                    Log.d(TAG, converter.name + " is finish() --> unbinding service");
	                }
					converter.finish();
				}
			}
		}
	}

	/**
	 * Renders a page to a file and returns its path; a null path, whether from the converter or
	 * because none is ready, sets ERR_FAIL.
	 */
	public String getPathPageBitmap( int width, int height, int page, String imagePath )	{
        if(Constants.DEBUG) {
            Log.d(TAG, " getPathPageBitmap () ");
        }
        String path = null;
		resetLastError();
		Converter converter = getConverter();
		if( converter != null ) {
			path = converter.getPathPageBitmap( width, height, page, imagePath );	
		}
		
		if(path == null) {
			setLastError(HOfficeService.ERR_FAIL);
		}
        
		return path;
	}
	
	/**
	 * Same as the four-argument form, with color passed through to the converter.
	 */
	public String getPathPageBitmap( int width, int height, int page, String imagePath, int color)	{
        if(Constants.DEBUG) {
            Log.d(TAG, " getPathPageBitmap () ");
        }
        String path = null;
		resetLastError();
		Converter converter = getConverter();
		if( converter != null ) {
			path = converter.getPathPageBitmap( width, height, page, imagePath, color);
		}
		
		if(path == null) {
			setLastError(HOfficeService.ERR_FAIL);
		}
        
		return path;
	}
	
	/**
	 * Same as the five-argument form, with type also passed through to the converter.
	 */
	public String getPathPageBitmap( int width, int height, int page, String imagePath, int color, int type ) {
        if(Constants.DEBUG) {
            Log.d(TAG, " getPathPageBitmap () ");
        }
		String path = null;
		resetLastError();
		Converter converter = getConverter();
		if( converter != null ) {
			path = converter.getPathPageBitmap( width, height, page, imagePath, color, type);
		}

		if(path == null) {
			setLastError(HOfficeService.ERR_FAIL);
		}

		return path;
	}

	/**
	 * Same contract as getPathPageBitmap, but calls the converter's variant that includes OLE
	 * links in the rendered image.
	 */
	public String getPathPageBitmapIncOleLink( int width, int height, int page, String imagePath ) {	
		if(Constants.DEBUG) {
            Log.d(TAG, " getPathPageBitmapWithOleLink () ");
        }
		String path = null;
		resetLastError();
		Converter converter = getConverter();
		if( converter != null ) {
			path = converter.getPathPageBitmapIncOleLink( width, height, page, imagePath );	
		}
		
		if(path == null) {
			setLastError(HOfficeService.ERR_FAIL);
		}

		return path;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("## Device OS ver = " + Build.VERSION.SDK_INT + "\n");
		// Walks all five slots, not just the selected ones; every slot is filled in the
		// constructor, so none is null here.
		for(Converter converter : mConverter) {
    		str.append(converter.toString());
    		str.append("\n");
		}
	
		return str.toString();
	}

}
