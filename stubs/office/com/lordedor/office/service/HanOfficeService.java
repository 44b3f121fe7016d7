/*
 * Stand-in for the office viewer app's bound service (IHanOfficeService), which can't be had here:
 * see the class comment below.
 */
package com.lordedor.office.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.lordedor.office.common.CommonUtils;
import com.lordedor.office.common.Constants;
import com.lordedor.office.common.ImageUtil;
import com.lordedor.office.service.common.HyperLinkInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the office viewer app's bound service, which can't be had here. It opens a readable
 * file: a PDF through pdfbox, any other file as pages of its text lines (links in the text become
 * link areas). It renders pages to Bitmaps or to PNG/JPEG files, pushes the links of each rendered
 * page to the registered callback, builds a new document from images and links and saves it as a
 * PDF, and a cancel() makes a running render give up. Sheets: one per document; slide notes: the
 * page's text. install() lets a Robolectric application find and bind it as a phone finds the app.
 */
public class HanOfficeService extends IHanOfficeService.Stub {
	private static final String PACKAGE = Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE;
	private static final int LINES_PER_PAGE = 40;
	private static final Pattern LINK = Pattern.compile("(https?://|mailto:)\\S+");

	private PDDocument mDocument;
	private String mPath;
	private PDRectangle mNewPageSize;
	private int mImageWidth;
	private int mImageHeight;
	private IServiceCallback mCallback;
	private volatile boolean mCancel;

	/**
	 * Registers the stand-in for bindService and for the ...extract.PICK queries of all five
	 * document types, as the installed office app.
	 */
	public static void install(Application app) {
		ComponentName component = new ComponentName(PACKAGE, HanOfficeService.class.getName());
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		ServiceInfo service = new ServiceInfo();
		service.packageName = PACKAGE;
		service.name = component.getClassName();
		service.nonLocalizedLabel = "Office viewer";
		service.exported = true;
		service.applicationInfo = info.applicationInfo;
		ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		pm.installPackage(info);
		pm.addOrUpdateService(service);
		for (String action : Constants.HOFFICE_EXTRACT_ACTION_LIST) {
			pm.addIntentFilterForService(component, new IntentFilter(action));
		}
		ShadowApplication shadowApp = Shadows.shadowOf(app);
		shadowApp.setComponentNameAndServiceForBindService(component, new HanOfficeService());
		// as on a phone, unbinding tells the client nothing
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
	}

	@Override
	public boolean initialize() {
		return true;
	}

	@Override
	public boolean initializeE(boolean isThumbnail) {
		return true;
	}

	@Override
	public void unInitialize() {
		closeDocument();
	}

	@Override
	public synchronized void registerCallback(IServiceCallback callback, IEncryptInterface crypt) {
		mCallback = callback;
	}

	@Override
	public synchronized void unregisterCallback() {
		mCallback = null;
	}

	@Override
	public int openDocument(String path, float zoomRatio, int screenWidth, int screenHeight) {
		return openEncryptDocument(path, zoomRatio, screenWidth, screenHeight, "");
	}

	@Override
	public synchronized int openEncryptDocument(String path, float zoomRatio, int screenWidth, int screenHeight, String password) {
		closeDocument();
		File file = new File(path);
		if (!file.canRead()) {
			return HOfficeService.ERR_OPEN_UNKNOWN_FAIL;
		}
		try {
			mDocument = (CommonUtils.getDocumentType(path) == Constants.DOC_TYPE_PDF) ? Loader.loadPDF(file, (password != null) ? password : "") : textDocument(file);
		} catch (InvalidPasswordException e) {
			return HOfficeService.ERR_OPEN_PASSWORD_FAIL;
		} catch (IOException | RuntimeException e) {
			return HOfficeService.ERR_OPEN_DAMAGED_DOCUMENT_FAIL;
		}
		mPath = path;
		mImageWidth = 0;
		return HOfficeService.ERR_NONE;
	}

	private static PDDocument textDocument(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath());
		PDDocument doc = new PDDocument();
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		for (int first = 0; first == 0 || first < lines.size(); first += LINES_PER_PAGE) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.beginText();
				content.setFont(font, 12);
				content.setLeading(18);
				content.newLineAtOffset(40, 800);
				for (int i = first; i < Math.min(first + LINES_PER_PAGE, lines.size()); i++) {
					String line = lines.get(i).replaceAll("[^\\x20-\\x7e]", "?");
					content.showText(line);
					content.newLine();
					float y = 800 - 18 * (i - first);
					for (Matcher m = LINK.matcher(line); m.find(); ) {
						float x = 40 + font.getStringWidth(line.substring(0, m.start())) * 12 / 1000;
						PDAnnotationLink link = new PDAnnotationLink();
						link.setRectangle(new PDRectangle(x, y - 3, font.getStringWidth(m.group()) * 12 / 1000, 15));
						PDActionURI uri = new PDActionURI();
						uri.setURI(m.group());
						link.setAction(uri);
						page.getAnnotations().add(link);
					}
				}
				content.endText();
			}
		}
		return doc;
	}

	@Override
	public synchronized void closeDocument() {
		if (mDocument != null) {
			try {
				mDocument.close();
			} catch (IOException e) {
			}
		}
		mDocument = null;
		mPath = null;
	}

	@Override
	public synchronized int getTotalPageNum() {
		return (mDocument != null) ? mDocument.getNumberOfPages() : -1;
	}

	private boolean isPage(int page) {
		return mDocument != null && page >= 0 && page < mDocument.getNumberOfPages();
	}

	@Override
	public synchronized int getSheetCount() {
		return (mDocument != null) ? 1 : -1;
	}

	@Override
	public synchronized int getSheetPageOfPage(int page) {
		return isPage(page) ? page : -1;
	}

	@Override
	public synchronized int getSheetNumOfPage(int page) {
		return isPage(page) ? 0 : -1;
	}

	@Override
	public synchronized String getSheetName(int page) {
		return (isPage(page) && mPath != null) ? CommonUtils.getPureFileName(new File(mPath).getName()) : null;
	}

	@Override
	public synchronized String getSlideNoteString(int page) {
		if (!isPage(page)) {
			return null;
		}
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			return stripper.getText(mDocument).trim();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Bitmap getPageBitmap(int width, int height, int page) {
		return render(width, height, page, Color.WHITE);
	}

	/**
	 * The page fitted into width x height over bgColor; then its links go to the callback.
	 */
	private synchronized Bitmap render(int width, int height, int page, int bgColor) {
		mCancel = false;
		if (!isPage(page) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			PDRectangle box = mDocument.getPage(page).getCropBox();
			float scale = Math.min(width / box.getWidth(), height / box.getHeight());
			BufferedImage image = new PDFRenderer(mDocument).renderImage(page, scale, ImageType.ARGB);
			BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = canvas.createGraphics();
			g.setColor(new java.awt.Color(bgColor, true));
			g.fillRect(0, 0, width, height);
			g.drawImage(image, (width - image.getWidth()) / 2, (height - image.getHeight()) / 2, null);
			g.dispose();
			if (mCancel) {
				return null;
			}
			mImageWidth = width;
			mImageHeight = height;
			List<HyperLinkInfo> links = links(page);
			if (mCallback != null && !links.isEmpty()) {
				mCallback.onHyperLink(linkMap(links));
			}
			return Bitmap.createBitmap(canvas.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getPathPageBitmap(int width, int height, int page, String path) {
		return getPathPageBitmapImgType(width, height, page, path, Color.WHITE, HOfficeService.IMG_TYPE_PNG);
	}

	/**
	 * OLE objects are drawn with the page already.
	 */
	@Override
	public String getPathPageBitmapIncOleLink(int width, int height, int page, String path) {
		return getPathPageBitmap(width, height, page, path);
	}

	@Override
	public String getPathPageBitmapWithColor(int width, int height, int page, String path, int bgColor) {
		return getPathPageBitmapImgType(width, height, page, path, bgColor, HOfficeService.IMG_TYPE_PNG);
	}

	@Override
	public String getPathPageBitmapImgType(int width, int height, int page, String path, int bgColor, int imageType) {
		Bitmap bitmap = render(width, height, page, bgColor);
		return (bitmap != null && path != null) ? ImageUtil.generateBitmapToImgFile(bitmap, path, page, null, imageType) : null;
	}

	private List<HyperLinkInfo> links(int page) throws IOException {
		List<HyperLinkInfo> list = new ArrayList<HyperLinkInfo>();
		PDPage pdPage = mDocument.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		int width = (mImageWidth > 0) ? mImageWidth : (int) box.getWidth();
		int height = (mImageWidth > 0) ? mImageHeight : (int) box.getHeight();
		float scale = Math.min(width / box.getWidth(), height / box.getHeight());
		float left = (width - box.getWidth() * scale) / 2;
		float top = (height - box.getHeight() * scale) / 2;
		for (PDAnnotation annotation : pdPage.getAnnotations()) {
			if (!(annotation instanceof PDAnnotationLink)) {
				continue;
			}
			PDAnnotationLink link = (PDAnnotationLink) annotation;
			PDRectangle r = link.getRectangle();
			Rect bounds = new Rect(Math.round(left + (r.getLowerLeftX() - box.getLowerLeftX()) * scale),
					Math.round(top + (box.getUpperRightY() - r.getUpperRightY()) * scale),
					Math.round(left + (r.getUpperRightX() - box.getLowerLeftX()) * scale),
					Math.round(top + (box.getUpperRightY() - r.getLowerLeftY()) * scale));
			PDAction action = link.getAction();
			PDDestination destination = (action instanceof PDActionGoTo) ? ((PDActionGoTo) action).getDestination() : link.getDestination();
			if (action instanceof PDActionURI) {
				String uri = ((PDActionURI) action).getURI();
				int type = uri.startsWith("mailto:") ? HOfficeService.HYPERLINK_EMAIL : HOfficeService.HYPERLINK_URL;
				list.add(new HyperLinkInfo(page, -1, type, uri, bounds, width, height));
			} else if (destination instanceof PDPageDestination) {
				int target = ((PDPageDestination) destination).retrievePageNumber();
				list.add(new HyperLinkInfo(page, target, HOfficeService.HYPERLINK_GOTO_PAGE, null, bounds, width, height));
			} else if (destination instanceof PDNamedDestination) {
				String name = ((PDNamedDestination) destination).getNamedDestination();
				list.add(new HyperLinkInfo(page, -1, HOfficeService.HYPERLINK_BOOKMARK, name, bounds, width, height));
			}
		}
		return list;
	}

	private static Map<String, Object> linkMap(List<HyperLinkInfo> links) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.HYPERLINK_INFO_KEY, links);
		return map;
	}

	@Override
	public synchronized Map getHyperLinkInfo(int page) {
		try {
			return isPage(page) ? linkMap(links(page)) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public synchronized boolean newDocument(int width, int height) {
		closeDocument();
		mNewPageSize = new PDRectangle(width, height);
		mDocument = new PDDocument();
		mDocument.addPage(new PDPage(mNewPageSize));
		mImageWidth = width;
		mImageHeight = height;
		return true;
	}

	/**
	 * The image (the file, else the bitmap) fitted into the page, centred.
	 */
	@Override
	public synchronized int insertImage(int page, String path, Bitmap bmp) {
		if (!isPage(page)) {
			return -1;
		}
		try {
			PDImageXObject image;
			if (path != null) {
				image = PDImageXObject.createFromFile(path, mDocument);
			} else {
				BufferedImage pixels = new BufferedImage(bmp.getWidth(), bmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
				int[] colors = new int[bmp.getWidth() * bmp.getHeight()];
				bmp.getPixels(colors, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
				pixels.setRGB(0, 0, bmp.getWidth(), bmp.getHeight(), colors, 0, bmp.getWidth());
				image = LosslessFactory.createFromImage(mDocument, pixels);
			}
			PDPage pdPage = mDocument.getPage(page);
			PDRectangle box = pdPage.getMediaBox();
			float scale = Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight());
			float w = image.getWidth() * scale;
			float h = image.getHeight() * scale;
			try (PDPageContentStream content = new PDPageContentStream(mDocument, pdPage, PDPageContentStream.AppendMode.APPEND, true)) {
				content.drawImage(image, (box.getWidth() - w) / 2, (box.getHeight() - h) / 2, w, h);
			}
			return page;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/**
	 * bounds are in the page's units from its top left; returns the link's index on its page.
	 */
	@Override
	public synchronized int insertHyperLinkInfo(int callPageNum, int pageNum, int linkType, String target, Rect bounds) {
		if (!isPage(callPageNum) || bounds == null) {
			return -1;
		}
		try {
			PDPage pdPage = mDocument.getPage(callPageNum);
			PDAnnotationLink link = new PDAnnotationLink();
			float top = pdPage.getMediaBox().getHeight();
			link.setRectangle(new PDRectangle(bounds.left, top - bounds.bottom, bounds.width(), bounds.height()));
			if (linkType == HOfficeService.HYPERLINK_GOTO_PAGE) {
				if (!isPage(pageNum)) {
					return -1;
				}
				PDPageFitDestination destination = new PDPageFitDestination();
				destination.setPage(mDocument.getPage(pageNum));
				PDActionGoTo goTo = new PDActionGoTo();
				goTo.setDestination(destination);
				link.setAction(goTo);
			} else {
				PDActionURI uri = new PDActionURI();
				boolean mail = linkType == HOfficeService.HYPERLINK_EMAIL && !target.startsWith("mailto:");
				uri.setURI(mail ? "mailto:" + target : target);
				link.setAction(uri);
			}
			List<PDAnnotation> annotations = pdPage.getAnnotations();
			annotations.add(link);
			pdPage.setAnnotations(annotations);
			return annotations.size() - 1;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	@Override
	public synchronized int insertPageAfter(int pageNumber) {
		if (!isPage(pageNumber) || mNewPageSize == null) {
			return -1;
		}
		mDocument.getPages().insertAfter(new PDPage(mNewPageSize), mDocument.getPage(pageNumber));
		return pageNumber + 1;
	}

	@Override
	public synchronized boolean saveDocument(String savePath) {
		if (mDocument == null || savePath == null) {
			return false;
		}
		try {
			File file = new File(savePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			mDocument.save(file);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int cancel() {
		mCancel = true;
		return 0;
	}
}
