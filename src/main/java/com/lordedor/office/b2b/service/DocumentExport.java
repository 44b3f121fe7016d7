/*
 * Builds a new document with one page per image file by chaining asynchronous service calls
 * through its listener callbacks. excute starts the run with initialize, and each callback issues
 * the next request: create the document, insert an image, add a page after it, and after the last
 * image save, then uninitialize and finish the service. The current image index is the shared
 * state that decides whether another page is added or the document is saved.
 */
package com.lordedor.office.b2b.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.b2b.common.HncProperties;
import com.lordedor.office.b2b.common.UIUpdateAdaptor;
import com.lordedor.office.service.HOfficeService;
import com.lordedor.office.service.common.HyperLinkInfo;

import java.io.File;

public class DocumentExport implements HOfficeService.HOfficeListener {
	final HOfficeService mService;
	private final UIUpdateAdaptor mAdapter;
	
	private int mTotalCount = 0;
	private int mDocSaveType = HncProperties.getExportDocType();
	
	private String mFilePathName = null;
	
	private File[] mImageFiles = null;
	private int mCurrentImageIndex = 0;
	
	

	public DocumentExport(HOfficeService service, UIUpdateAdaptor adapter) {
		
		
		mService = service;
		mAdapter = adapter;
	}
	
	
	public void excute(File[] files, String filepath, int docType) {
		// Only the show and PDF types are accepted; any other value falls back to the default
		// export type.
		mDocSaveType = (docType == HOfficeService.EX_DOC_TYPE_SHOW || docType == HOfficeService.EX_DOC_TYPE_PDF) ? docType : HncProperties.getExportDocType();
		mFilePathName = (filepath != null) ? filepath : HncProperties.getExportFilePathName(mDocSaveType);
		
		// With a null or empty array nothing is started and no callback follows.
		if (files != null && files.length > 0) {
			mImageFiles = files;
			mCurrentImageIndex = 0;
			
			mTotalCount = mImageFiles.length;
			
			mService.initialize(this, mDocSaveType);
			mAdapter.setCurrentInfo( "## Export start ... ##" );
		}	
	}
	
	
	private void insertImage() {
		mService.insertImageAsync(mCurrentImageIndex, getCurrentImagePath(), null, false);
	}
	
	private void addPage() {
		// With 3 images, a page is added after index 0 and after index 1; at index 2, which is not
		// below 2, the document is saved instead.
		if (mCurrentImageIndex < mTotalCount - 1 ) {
			mService.insertPageAfterAsync(mCurrentImageIndex);
		}
		else { 
			save();
		}
	}

	private void save() {
		
		Log.e("TEST", "mFilePathName = "+mFilePathName);
		
		mService.saveDocumentAsync(mFilePathName);
		
	}
	
	private void finish() {
		mService.unInitialize();
		mService.finish();
	}
	
	private String getCurrentImagePath() {
		// Null once the index passes the last file.
		if (mImageFiles != null && mTotalCount > 0 && mCurrentImageIndex < mTotalCount) {
			return mImageFiles[mCurrentImageIndex].getAbsolutePath();
		}
		
		return null;
	}
	
	
// HOfficeListener	
	@Override
	public void onInitialize(boolean result) {
		mAdapter.setCurrentInfo( "onInitialize .. result = " + result );
		
		if (result) {
			mService.newDocumentAsync( mDocSaveType, HncProperties.getExtractSizeW(), HncProperties.getExtractSizeH());
		}
	}
	
	@Override
	public void onOpenDocument(boolean isSuccess) {
	}

	@Override
	public void onNewDocument(boolean result) {
		mAdapter.setCurrentInfo( "onNewDocument .. result = " + result );
		
		if (result) {
			mService.setTotalPageNum(mTotalCount);
			insertImage();
		}
	}
	
	@Override
	public void onLoadPage(int page, Bitmap image, String filepath, int sheetNumOfpage, int sheetPageOfpage) {
	}
	
	@Override
	public void onHyperLinkInfo(HyperLinkInfo[] hyperLinkInfoList) {}

	@Override
	public void onInsertImage(int page) {
		mAdapter.setCurrentInfo( "onInsertImage .. page = " + page );
		// A negative page skips the remaining images and saves what was built so far.
		if (page >= 0) {
			addPage();
		}
		else {
			save();
		}
	}
	
	@Override
	public void onInsertHyperLink(int linkid) {}
	@Override
	public void onInsertPage(int page) {
		mAdapter.setCurrentInfo( "onInsertPage .. newPage = " + page );
		
		if (page >= 0) {
		// The image index follows the page number the service returns, so the next image goes onto
		// the new page.
		mCurrentImageIndex = page;
			insertImage();
		}
		else {
			save();
		}
	}

	@Override
	public void onSaveDocument(int result) {
		mAdapter.setCurrentInfo( "onSaveDocument .. result = " + result );
		finish();
	}
	
}
