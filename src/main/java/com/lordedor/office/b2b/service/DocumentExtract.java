/*
 * Walks through a list of documents, opening each in turn and rendering its pages one by one,
 * driven by the service's listener callbacks. excute initializes the service, onInitialize opens
 * the first file, onOpenDocument reads the page count and requests page 0, and each onLoadPage
 * shows the result and requests the next page. After the last page, close advances the file index
 * and opens the next file, and once the list is exhausted finish ends the service.
 */
package com.lordedor.office.b2b.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.b2b.common.HncProperties;
import com.lordedor.office.b2b.common.UIUpdateAdaptor;
import com.lordedor.office.common.CommonUtils;
import com.lordedor.office.service.HOfficeService;
import com.lordedor.office.service.common.HyperLinkInfo;

import java.util.List;

public class DocumentExtract implements HOfficeService.HOfficeListener {
	
	final HOfficeService mService;
	private final UIUpdateAdaptor mAdapter;
	
	private List<String> mExtractFileList;
	
	private int mTotalFileCount = 0;
	private int mTotalPageCount = 0;
	private int mCurrentFileIndex = 0;
	private int mCurrentPageIndex = 0;
	

	public DocumentExtract(HOfficeService service, UIUpdateAdaptor adapter) {
		mService = service;
		mAdapter = adapter;
	}
	
	
	public void excute(List<String> fileList) {
		mExtractFileList = fileList;
		
		// fileList must be non-null; an empty list initializes the service, then finishes after a
		// successful onInitialize because no path is found.
		mTotalFileCount = mExtractFileList.size();
		mCurrentFileIndex = 0;

		int docType = 0;
		// The service is initialized once with the bitwise OR of every file's document type, so
		// that one setting covers all of them.
		for (String filepath : fileList) {
			docType |= CommonUtils.getExDocumentType(filepath);
		}
		
		mService.initialize(this, docType);
		mAdapter.setCurrentInfo( "## Extract start ... ##" );
	}
	
	private void extractPage(int index) {
		// For 3 pages, indices 0 to 2 are requested and index 3 closes the document.
		if (index < mTotalPageCount) {
			mService.getPageBitmapAsync(HncProperties.getExtractSizeW(), HncProperties.getExtractSizeH(), 
					index, HncProperties.getExtractFilePath(), HncProperties.isOleObjectExtract());
		}
		else {
			close();
		}
	}
	
	
	private void openDocument(String password) {

		String filepath = getDocumentPath();
		// A null path means every file has been handled, which ends the run.
		if (filepath != null) {
			if (password == null)
				mService.openDocumentAsync(filepath, HncProperties.getRatio(), HncProperties.getExtractSizeW(), HncProperties.getExtractSizeH());
			else
				mService.openDocumentAsyncWithPassword(filepath, HncProperties.getRatio(), HncProperties.getExtractSizeW(), HncProperties.getExtractSizeH(), password);
		
		}
		else {
			finish();
		}
	}

	private void finish() {
		mAdapter.setCurrentInfo( "## Extract end ... ##" );
		mService.unInitialize();
		mService.finish();
	}
	
	
	private void cancel() {
		mService.cancel();
		close();
	}
	
	private void close() {
		mService.closeDocument();
		// On to the next file; openDocument ends the run after the last one.
		mCurrentFileIndex++;
		openDocument(null);
	}
	
	
	private String getDocumentPath() {
		
		if (mCurrentFileIndex < mTotalFileCount) {
			return mExtractFileList.get(mCurrentFileIndex);
		}
		
		return null;
	}

	
// HOfficeListener
	@Override
	public void onInitialize(boolean result) {
		mAdapter.setCurrentInfo( "onInitialize .. result = " + result );
		if (result) {
			openDocument(null);
		}
	}
	
	
	@Override
	public void onOpenDocument(boolean result) {
		// getDocumentPath still names the file just opened, since the index only advances in
		// close.
		mAdapter.setCurrentInfo( "onOpenDocument .. file: " + getDocumentPath() + " result = " + result );
		
		if (result) {
			mTotalPageCount = mService.getTotalPageNum();
			mCurrentPageIndex = 0;
			mAdapter.setCurrentInfo( "totalPage = " + mTotalPageCount );
			extractPage(mCurrentPageIndex);
		}
		else {
			int errorcode = mService.getLastError();
			// -14 ends the run; on any other code the file is skipped.
			switch (errorcode) {
			default:
				close();
				break;
			case HOfficeService.ERR_OPEN_PASSWORD_FAIL_BLOCKING:
				finish();
				break;
			}
		}
	}


	@Override
	public void onLoadPage(int page, Bitmap image, String filepath, int sheetNumOfpage, int sheetPageOfpage) {
		mAdapter.setCurrentInfo( "onLoadPage .. page = " + page +  " bitmap = " + image + " path = " + filepath  );
		
		// Shows the page, preferring the file at filepath over the bitmap when a path is given.
		mAdapter.setPageImage(filepath, image);		
		
		mService.getSlideNoteString(page);
		
		mService.getSheetName(page);
		
		// Pages are requested one at a time; the next request goes out only after this page
		// arrives.
		mCurrentPageIndex++;
		extractPage(mCurrentPageIndex);
	}
	
	@Override
	public void onHyperLinkInfo(HyperLinkInfo[] hyperLinkInfo) {
		// Null or empty lists are ignored; otherwise each link's fields are logged.
		if (hyperLinkInfo != null && hyperLinkInfo.length > 0) {
			mAdapter.setCurrentInfo( "onHyperLinkInfo .. exist hyperlink in this page" );
			
			for (HyperLinkInfo info: hyperLinkInfo) {
				Log.e("HYPERLINK", " onHyperLinkInfo() callpageNum = " + info.callPageNum + " pageNum = " + info.pageNum + " linkType = " + info.linkType + " target = " + info.target + " bounds = " + info.bounds + "width = " + info.getImageWidth() + " height = " + info.getImageHeight() );
			}
		}
	}
	
	@Override
	public void onNewDocument(boolean result) {}
	@Override
	public void onInsertImage(int page) {}
	@Override
	public void onInsertHyperLink(int linkid) {}
	@Override
	public void onInsertPage(int page) {}

	@Override
	public void onSaveDocument(int result) {}

}
