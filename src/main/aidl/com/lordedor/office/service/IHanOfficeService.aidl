package com.lordedor.office.service;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.lordedor.office.service.IEncryptInterface;
import com.lordedor.office.service.IServiceCallback;

// The office viewer app's bound service. Pages are 0-based; a negative int or null is a failure.
interface IHanOfficeService {
	boolean initialize();
	boolean initializeE(boolean isThumbnail);
	void unInitialize();
	void registerCallback(IServiceCallback callback, IEncryptInterface crypt);
	void unregisterCallback();
	int openDocument(String path, float zoomRatio, int screenWidth, int screenHeight);
	int openEncryptDocument(String path, float zoomRatio, int screenWidth, int screenHeight, String password);
	void closeDocument();
	int getTotalPageNum();
	int getSheetCount();
	int getSheetPageOfPage(int page);
	int getSheetNumOfPage(int page);
	Bitmap getPageBitmap(int width, int height, int page);
	// path: a folder (the service names the file) or an image file; returns the file written
	String getPathPageBitmap(int width, int height, int page, String path);
	String getPathPageBitmapIncOleLink(int width, int height, int page, String path);
	String getPathPageBitmapWithColor(int width, int height, int page, String path, int bgColor);
	String getPathPageBitmapImgType(int width, int height, int page, String path, int bgColor, int imageType);
	boolean newDocument(int width, int height);
	int insertImage(int page, String path, in Bitmap bmp);
	int insertHyperLinkInfo(int callPageNum, int pageNum, int linkType, String target, in Rect bounds);
	// returns the index of the new page
	int insertPageAfter(int pageNumber);
	String getSlideNoteString(int page);
	String getSheetName(int page);
	boolean saveDocument(String savePath);
	Map getHyperLinkInfo(int page);
	int cancel();
}
