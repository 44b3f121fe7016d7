/*
 * Declares the calls made on one document session: setup and teardown, opening and closing, page
 * and sheet queries, rendering pages to bitmaps or files, editing, saving and hyperlink lookup.
 */
package com.lordedor.office.service.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The document operations of one office service, in process: RpcBase forwards them to the bound
 * service, Converter guards them with its ready state.
 */
public interface IConverter {
	boolean initialize();
	boolean initialize(boolean isThumbnail);
	void unInitialize();
	int openDocument(String filePath, float zoomRatio, int width, int height);
	int openDocument(String filePath, float zoomRatio, int width, int height, String password);
	void closeDocument();
	int getTotalPageNum();
	int getSheetCount();
	int getSheetPageOfPage(int page);
	int getSheetNumOfPage(int page);
	Bitmap getPageBitmap(int width, int height, int page);
	String getPathPageBitmap(int width, int height, int page, String path);
	String getPathPageBitmapIncOleLink(int width, int height, int page, String path);
	/**
	 * The getPathPageBitmap overloads add, in turn, a background colour and an image type, and all
	 * return a String.
	 */
	String getPathPageBitmap(int width, int height, int page, String path, int bgColor);
	String getPathPageBitmap(int width, int height, int page, String path, int bgColor, int imageType);
	boolean newDocument(int width, int height);
	int insertImage(int page, String path, Bitmap bmp);
	int insertHyperLinkInfo(int callPageNum, int pageNum, int linkType, String target, Rect bounds);
	int insertPageAfter(int pageNumber);
	String getSlideNoteString(int page);
	String getSheetName(int page);
	int saveDocument(String savePath);
	/**
	 * Each HyperLinkInfo carries its page numbers and the image size its bounds refer to.
	 */
	HyperLinkInfo[] getHyperLinkInfo(int page);
	void finish();
	int cancel();
}
