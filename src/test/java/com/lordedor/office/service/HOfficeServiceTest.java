/*
 * Runs HOfficeService end to end under Robolectric against an in-process HanOfficeService, with
 * blank PDFs and text files made in a temporary folder. Every listener callback becomes a short
 * string in mEvents, and next() pumps the main looper until one arrives, so each test reads the
 * calls in order and compares them as text. Bitmaps and link arrays reach the test through
 * volatile fields. DocumentExport and DocumentExtract report through a Handler into mLog instead.
 * setUp drops the OfficeServiceInfo instance so each test starts detection afresh.
 */
package com.lordedor.office.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lordedor.office.b2b.common.HncProperties;
import com.lordedor.office.b2b.common.UIUpdateAdaptor;
import com.lordedor.office.b2b.service.DocumentExport;
import com.lordedor.office.b2b.service.DocumentExtract;
import com.lordedor.office.common.CommonUtils;
import com.lordedor.office.common.Constants;
import com.lordedor.office.common.ImageUtil;
import com.lordedor.office.common.OfficeServiceInfo;
import com.lordedor.office.security.EncryptDocumentPolicy;
import com.lordedor.office.service.common.HyperLinkInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HOfficeServiceTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private Application mApp;
	/**
	 * Callbacks may come from threads other than the test's, so the list is synchronized and the
	 * other fields volatile.
	 */
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	private volatile HyperLinkInfo[] mLinks;
	private volatile String mLog = "";
	private volatile Bitmap mPage;

	/**
	 * Each string starts with a fixed word and the callback's numbers, as "page 0 null 200x100"
	 * for page 0 with no file and a 200 by 100 bitmap; onLoadPage leaves the size off when no
	 * bitmap came.
	 */
	private final HOfficeService.HOfficeListener mListener = new HOfficeService.HOfficeListener() {
		public void onInitialize(boolean success) { mEvents.add("init " + success); }
		public void onInsertImage(int page) { mEvents.add("image " + page); }
		public void onInsertHyperLink(int id) { mEvents.add("link " + id); }
		public void onSaveDocument(int result) { mEvents.add("save " + result); }
		public void onOpenDocument(boolean success) { mEvents.add("open " + success); }
		public void onNewDocument(boolean success) { mEvents.add("new " + success); }
		public void onInsertPage(int page) { mEvents.add("insertPage " + page); }
		public void onHyperLinkInfo(HyperLinkInfo[] links) {
			mLinks = links;
			mEvents.add("links " + links.length);
		}
		public void onLoadPage(int page, Bitmap bmp, String path, int sheet, int sheetPage) {
			mPage = bmp;
			mEvents.add("page " + page + " " + path + (bmp != null ? " " + bmp.getWidth() + "x" + bmp.getHeight() : ""));
		}
	};

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		OfficeServiceInfo.getInstance(mApp).destory();
	}

	/**
	 * Gives up silently after 6000 rounds of running the main looper and sleeping 5 ms, at least
	 * 30 s; callers then fail on their own assertion.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Runs about 100 ms of main looper work unconditionally, so late callbacks have time to land
	 * before a test asserts there were none.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The next listener event, or "none" after a while. */
	private String next() throws InterruptedException {
		await(() -> !mEvents.isEmpty());
		// Events are taken first in, first out; "none" makes a missed event fail as a readable
		// string comparison.
		return mEvents.isEmpty() ? "none" : mEvents.remove(0);
	}

	/**
	 * Installs HanOfficeService before the service is made and initialized, and fails at once
	 * unless initialization reports success.
	 */
	private HOfficeService ready(int mask) throws InterruptedException {
		HanOfficeService.install(mApp);
		HOfficeService service = new HOfficeService(mApp);
		service.initialize(mListener, mask);
		assertEquals("init true", next());
		return service;
	}

	private UIUpdateAdaptor adaptor() {
		// Each message replaces mLog with its string, so later checks see only the newest
		// message's text; returning true marks the message handled.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			mLog = (String) msg.obj;
			return true;
		});
		return new UIUpdateAdaptor(null, new TextView(mApp), handler);
	}

	/**
	 * A non-null password becomes the user password, with "owner" as owner password and default
	 * permissions; try-with-resources closes the document after saving.
	 */
	private File pdf(String name, int pages, String password) throws IOException {
		File file = new File(mTmp.getRoot(), name);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				doc.addPage(new PDPage());
			}
			if (password != null) {
				doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			}
			doc.save(file);
		}
		return file;
	}

	private File text(String name, String... lines) throws IOException {
		File file = new File(mTmp.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/**
	 * split with limit -1 keeps trailing empty parts, so n matches give n + 1 parts: "aXbX" split
	 * on "X" is a, b and "", count 2. part is read as a regular expression.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void detectsInstalledServices() {
		assertEquals(0, new HOfficeService(mApp).getAvaliableDocType(mApp));
		// an office app known by its package name
		shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(new ComponentName(Constants.OFFICE_HWP_VIEWER_PACKAGE, Constants.SERVICE_CLASS_NAME));
		// The shadow package manager now lists a service under the viewer package, which alone
		// makes the HWP type available.
		assertEquals(HOfficeService.EX_DOC_TYPE_HWP, new HOfficeService(mApp).getAvaliableDocType(mApp));
		// one found by the extract actions
		HanOfficeService.install(mApp);
		// The instance is dropped again so the next look-up starts with the installed service
		// present.
		OfficeServiceInfo.getInstance(mApp).destory();
		assertEquals(HOfficeService.EX_DOC_TYPE_ALL, new HOfficeService(mApp).getAvaliableDocType(mApp));
	}

	@Test
	public void typesBackupFilesAsHwpAndNoNameAsUnknown() {
		assertEquals(Constants.DOC_TYPE_HWP, CommonUtils.getDocumentType("report.bak"));
		assertEquals(HOfficeService.EX_DOC_TYPE_HWP, CommonUtils.getExDocumentType("report.bak"));
		assertEquals(Constants.DOC_TYPE_UNKNOWN, CommonUtils.getExDocumentType(null));
	}

	@Test
	public void initializeReportsOnceAndFailsWithoutService() throws Exception {
		// No service is installed yet, so initialization reports failure.
		new HOfficeService(mApp).initialize(mListener, HOfficeService.EX_DOC_TYPE_PDF);
		assertEquals("init false", next());
		OfficeServiceInfo.getInstance(mApp).destory();

		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
		// the office app dies: no second report, and the type is no longer served
		shadowOf(mApp).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
		service.openDocumentAsync(pdf("a.pdf", 1, null).getPath(), 1.0f, 100, 100);
		assertEquals("open false", next());
		assertEquals(HOfficeService.ERR_FAIL, service.getLastError());
		assertTrue(mEvents.isEmpty());
		// finished before the office app answers the new bind
		service.initialize(mListener, HOfficeService.EX_DOC_TYPE_PDF);
		service.finish();
		assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void opensDocumentWithPassword() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
		String path = pdf("locked.pdf", 3, "secret").getPath();
		// Without a password the locked file fails with ERR_OPEN_PASSWORD_FAIL, a wrong password
		// gives the same code, and only the right one opens all three pages.
		service.openDocumentAsync(path, 1.0f, 100, 100);
		assertEquals("open false", next());
		assertEquals(HOfficeService.ERR_OPEN_PASSWORD_FAIL, service.getLastError());
		service.openDocumentAsyncWithPassword(path, 1.0f, 100, 100, "wrong");
		assertEquals("open false", next());
		assertEquals(HOfficeService.ERR_OPEN_PASSWORD_FAIL, service.getLastError());
		service.openDocumentAsyncWithPassword(path, 1.0f, 100, 100, "secret");
		assertEquals("open true", next());
		assertEquals(3, service.getTotalPageNum());
		// no service for the type
		service.openDocumentAsync(text("a.abc", "x").getPath(), 1.0f, 100, 100);
		assertEquals("open false", next());
		assertEquals(HOfficeService.ERR_FAIL, service.getLastError());
	}

	@Test
	public void answersSheetsAndSlideNotesByType() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_CELL | HOfficeService.EX_DOC_TYPE_SHOW);
		// Forty-five equal rows fill two pages of the sheet.
		String[] rows = new String[45];
		Arrays.fill(rows, "1,2,3");
		service.openDocumentAsync(text("sheet.csv", rows).getPath(), 1.0f, 100, 100);
		assertEquals("open true", next());
		assertEquals(2, service.getTotalPageNum());
		assertEquals(1, service.getSheetCount());
		assertEquals("sheet", service.getSheetName(1));
		// Asking a sheet document for a slide note gives null and sets ERR_FAIL as the last error.
		assertNull(service.getSlideNoteString(0));
		assertEquals(HOfficeService.ERR_FAIL, service.getLastError());

		// The text of the .pptx file is read back as the note of slide 0, and a document that is
		// not a sheet reports -1 sheets.
		service.openDocumentAsync(text("deck.pptx", "Speaker notes").getPath(), 1.0f, 100, 100);
		assertEquals("open true", next());
		assertEquals("Speaker notes", service.getSlideNoteString(0));
		assertEquals(-1, service.getSheetCount());
	}

	@Test
	public void rendersPageToBitmapAndToFile() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
		service.openDocumentAsync(pdf("a.pdf", 3, null).getPath(), 1.0f, 200, 100);
		assertEquals("open true", next());
		service.getPageBitmapAsync(200, 100, 1);
		// With no folder given the page comes back only as a bitmap, so the path reads null.
		assertEquals("page 1 null 200x100", next());
		// another service's end leaves this one's page alone
		new HOfficeService(mApp).finalize();
		assertFalse(mPage.isRecycled());
		// a folder not made yet, named without a closing slash
		File folder = new File(mTmp.getRoot(), "pages");
		// The folder is created and the file named image plus the page number in two digits.
		service.getPageBitmapAsync(200, 100, 0, folder.getPath());
		assertEquals("page 0 " + new File(folder, "image00.png").getPath(), next());

		File out = new File(mTmp.newFolder(), "image02.jpeg");
		// A trailing slash is accepted too; the colour is an opaque green background in ARGB, and
		// the page is written as JPEG under the name image02.jpeg.
		service.getPageBitmapAsync(200, 100, 2, out.getParent() + "/", 0xff00ff00, HOfficeService.IMG_TYPE_JPG);
		assertEquals("page 2 " + out.getPath(), next());
		BufferedImage image = ImageIO.read(out);
		assertEquals(200, image.getWidth());
		int corner = image.getRGB(0, 0);
		// Shifting by 8 picks the green byte and by 16 the red; the bounds leave room for JPEG
		// loss at the corner pixel.
		assertTrue(((corner >> 8) & 0xff) > 200 && ((corner >> 16) & 0xff) < 60);
	}

	/**
	 * Runs under native graphics; for a recycled bitmap every writer answers null rather than a
	 * path.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageThatCannotBeWrittenGivesNoPath() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.recycle();
		String folder = mTmp.newFolder().getPath() + "/";
		assertNull(ImageUtil.generateBitmapToPNGFile(bitmap, folder, 0));
		assertNull(ImageUtil.generateBitmapToImgFile(bitmap, folder, 1, null, HOfficeService.IMG_TYPE_JPG));
		assertNull(CommonUtils.makeTemporaryImageFile(bitmap));
	}

	@Test
	public void reportsHyperlinksOfPage() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_WRITE);
		// One line of text on a 595 by 842 page.
		service.openDocumentAsync(text("a.txt", "Home: https://example.com/home").getPath(), 1.0f, 595, 842);
		assertEquals("open true", next());
		service.getPageBitmapAsync(595, 842, 0);
		// The links event comes before the page event of the same request.
		assertEquals("links 1", next());
		assertEquals("page 0 null 595x842", next());
		HyperLinkInfo link = mLinks[0];
		assertEquals(HOfficeService.HYPERLINK_URL, link.linkType);
		assertEquals("https://example.com/home", link.target);
		assertEquals(595, link.getImageWidth());
		// The link lies near the top left, where the line is drawn, in the coordinates of the
		// requested image size.
		assertTrue(link.bounds.left > 40 && link.bounds.top > 20 && link.bounds.bottom < 60);

		// Cleared so the next assertion reads the array from the second request, not the first.
		mLinks = null;
		service.getPageHyperLinkInfoAsync(0);
		assertEquals("links 1", next());
		assertEquals(link.bounds, mLinks[0].bounds);
	}

	@Test
	public void exportsImagesToDocument() throws Exception {
		File[] images = new File[3];
		for (int i = 0; i < images.length; i++) {
			images[i] = new File(mTmp.getRoot(), "img" + i + ".png");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", images[i]);
		}
		File out = new File(mTmp.getRoot(), "out/new.pdf");
		HanOfficeService.install(mApp);
		// The out folder does not exist yet; the three 40 by 30 images become the pages of a new
		// PDF.
		new DocumentExport(new HOfficeService(mApp), adaptor()).excute(images, out.getPath(), HOfficeService.EX_DOC_TYPE_PDF);
		await(() -> mLog.contains("onSaveDocument"));
		// Page numbers count from 0, so page 2 is the third image; result 0 is the save's success
		// value.
		assertTrue(mLog.contains("onInsertImage .. page = 2"));
		assertTrue(mLog.contains("onSaveDocument .. result = 0"));
		try (PDDocument doc = Loader.loadPDF(out)) {
			assertEquals(3, doc.getNumberOfPages());
			for (PDPage page : doc.getPages()) {
				// Every page must hold an XObject, the image placed on it.
				assertTrue(page.getResources().getXObjectNames().iterator().hasNext());
			}
		}
	}

	@Test
	public void stopsExportAtImageThatFails() throws Exception {
		// b.png holds text, so its insert is logged with page -1, and the saved PDF has two pages.
		File[] images = {new File(mTmp.getRoot(), "a.png"), text("b.png", "no image"), new File(mTmp.getRoot(), "c.png")};
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", images[0]);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", images[2]);
		File out = new File(mTmp.getRoot(), "new.pdf");
		HanOfficeService.install(mApp);
		new DocumentExport(new HOfficeService(mApp), adaptor()).excute(images, out.getPath(), HOfficeService.EX_DOC_TYPE_PDF);
		await(() -> mLog.contains("onSaveDocument"));
		assertTrue(mLog, mLog.contains("onInsertImage .. page = -1"));
		try (PDDocument doc = Loader.loadPDF(out)) {
			assertEquals(2, doc.getNumberOfPages());
		}
	}

	@Test
	public void reportsHostFailureOnce() throws Exception {
		HanOfficeService.install(mApp);
		// an office app that fails during a render
		ComponentName component = new ComponentName(Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, HanOfficeService.class.getName());
		// Binding the viewer component now reaches this subclass, whose page rendering throws.
		shadowOf(mApp).setComponentNameAndServiceForBindService(component, new HanOfficeService() {
			@Override
			public Bitmap getPageBitmap(int width, int height, int page) {
				throw new IllegalStateException("office app died");
			}
		});
		HOfficeService service = new HOfficeService(mApp);
		service.initialize(mListener, HOfficeService.EX_DOC_TYPE_PDF);
		assertEquals("init true", next());
		service.openDocumentAsync(pdf("a.pdf", 1, null).getPath(), 1.0f, 100, 100);
		assertEquals("open true", next());
		service.getPageBitmapAsync(100, 100, 0);
		// The failed render is reported once, as a page event with no bitmap or path; settle then
		// shows no second report came.
		assertEquals("page 0 null", next());
		settle();
		assertTrue(mEvents.isEmpty());
	}

	@Test
	public void cancelReachesTaskRunningWhenAnEarlierOneEnds() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HanOfficeService.install(mApp);
		ComponentName component = new ComponentName(Constants.INTEGRATION_OFFICE_VIEWER_PACKAGE, HanOfficeService.class.getName());
		shadowOf(mApp).setComponentNameAndServiceForBindService(component, new HanOfficeService() {
			@Override
			public Bitmap getPageBitmap(int width, int height, int page) {
				// Page 1's render blocks on the latch, so it is still running when page 0's event
				// has been read.
				if (page == 1) {
					try {
						release.await();
					} catch (InterruptedException e) {
					}
				}
				return super.getPageBitmap(width, height, page);
			}
		});
		HOfficeService service = new HOfficeService(mApp);
		service.initialize(mListener, HOfficeService.EX_DOC_TYPE_PDF);
		assertEquals("init true", next());
		service.openDocumentAsync(pdf("a.pdf", 2, null).getPath(), 1.0f, 100, 100);
		assertEquals("open true", next());
		service.getPageBitmapAsync(100, 100, 0);
		service.getPageBitmapAsync(100, 100, 1);
		assertEquals("page 0 null 100x100", next());
		// cancel answers true because page 1's task is running; the latch is released before the
		// assertion so the worker is not left waiting if it fails.
		boolean cancelled = service.cancel();
		release.countDown();
		assertTrue(cancelled);
	}

	@Test
	public void savesInsertedHyperlink() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
		service.newDocumentAsync(HOfficeService.EX_DOC_TYPE_PDF, 400, 300);
		assertEquals("new true", next());
		// A missing image file fails with page -1 and ERR_FAIL.
		service.insertImageAsync(0, new File(mTmp.getRoot(), "missing.png").getPath(), null);
		assertEquals("image -1", next());
		assertEquals(HOfficeService.ERR_FAIL, service.getLastError());
		// The page added after page 0 is numbered 1.
		service.insertPageAfterAsync(0);
		assertEquals("insertPage 1", next());
		Rect bounds = new Rect(10, 10, 110, 60);
		// A link on page 0 to page 1 over the given bounds; the event gives the new link's id, 0.
		service.insertHyperLinkInfoAsync(0, 1, HOfficeService.HYPERLINK_GOTO_PAGE, null, bounds);
		assertEquals("link 0", next());
		File out = new File(mTmp.getRoot(), "links.pdf");
		service.saveDocumentAsync(out.getPath());
		assertEquals("save 0", next());

		// Reopening the saved file and reading page 0's links shows type, target page and bounds
		// came through the save unchanged.
		service.openDocumentAsync(out.getPath(), 1.0f, 400, 300);
		assertEquals("open true", next());
		service.getPageHyperLinkInfoAsync(0);
		assertEquals("links 1", next());
		assertEquals(HOfficeService.HYPERLINK_GOTO_PAGE, mLinks[0].linkType);
		assertEquals(1, mLinks[0].pageNum);
		assertEquals(bounds, mLinks[0].bounds);
	}

	@Test
	public void extractsEveryFileToPageImages() throws Exception {
		HanOfficeService.install(mApp);
		// Three PDF pages and one text page make four onLoadPage entries, each with a file path.
		List<String> files = Arrays.asList(pdf("a.pdf", 3, null).getPath(), text("b.txt", "one line").getPath());
		new DocumentExtract(new HOfficeService(mApp), adaptor()).excute(files);
		await(() -> mLog.contains("## Extract end"));
		assertEquals(4, count(mLog, "onLoadPage"));
		assertEquals(0, count(mLog, "path = null"));
		// The PDF's third page is written under the extract path as image02.png, and every
		// connection is unbound once extraction ends.
		assertTrue(new File(HncProperties.getExtractFilePath(), "image02.png").isFile());
		assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void locksOutAfterFailedPasswords() throws Exception {
		// The static flag is restored in finally, so later tests run without it even if this one
		// fails.
		Constants.PASSWORD_ENCRYPTION_POLICY_ENABLE = true;
		try {
			HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
			String path = pdf("locked.pdf", 1, "secret").getPath();
			for (int i = 1; i <= EncryptDocumentPolicy.MAX_FAIL_COUNT; i++) {
				service.openDocumentAsyncWithPassword(path, 1.0f, 100, 100, "wrong");
				assertEquals("open false", next());
				// Each wrong try before the limit gives one error code and the try that reaches it
				// another; the right password is then refused as blocked.
				assertEquals(i < EncryptDocumentPolicy.MAX_FAIL_COUNT ? -12 : -14, service.getLastError());
			}
			service.openDocumentAsyncWithPassword(path, 1.0f, 100, 100, "secret");
			assertEquals("open false", next());
			assertEquals(HOfficeService.ERR_OPEN_PASSWORD_FAIL_BLOCKING, service.getLastError());
		} finally {
			Constants.PASSWORD_ENCRYPTION_POLICY_ENABLE = false;
		}
		// the block ends after its time
		EncryptDocumentPolicy policy = new EncryptDocumentPolicy();
		for (int i = 0; i < EncryptDocumentPolicy.MAX_FAIL_COUNT; i++) {
			policy.reportOpenResult("a.pdf", false);
		}
		long now = System.currentTimeMillis();
		assertFalse(policy.requestOpen("a.pdf", now));
		assertTrue(policy.requestOpen("a.pdf", now + EncryptDocumentPolicy.BLOCK_TIME_MILLIS));
	}

	@Test
	public void cancelSkipsTasksUntilInitializeAndFinishUnbinds() throws Exception {
		HOfficeService service = ready(HOfficeService.EX_DOC_TYPE_PDF);
		ServiceConnection connection = shadowOf(mApp).getBoundServiceConnections().get(0);
		service.openDocumentAsync(pdf("a.pdf", 2, null).getPath(), 1.0f, 100, 100);
		assertEquals("open true", next());
		String dir = mTmp.newFolder().getPath();
		// After cancel, tasks end without work: the page comes back with no path and
		// ERR_USER_CACEL, and the save reports -1.
		service.cancel();
		service.getPageBitmapAsync(100, 100, 0, dir);
		assertEquals("page 0 null", next());
		assertEquals(HOfficeService.ERR_USER_CACEL, service.getLastError());
		service.saveDocumentAsync(new File(dir, "a.pdf").getPath());
		assertEquals("save -1", next());

		// A new initialize lifts the cancel, so page 1 is written to the folder again.
		service.initialize(mListener, HOfficeService.EX_DOC_TYPE_PDF);
		assertEquals("init true", next());
		service.getPageBitmapAsync(100, 100, 1, dir);
		assertEquals("page 1 " + new File(dir, "image01.png").getPath(), next());

		// Closing the document leaves no page count; finish then unbinds the connection made in
		// ready.
		service.closeDocument();
		assertEquals(-1, service.getTotalPageNum());
		service.unInitialize();
		service.finish();
		assertTrue(shadowOf(mApp).getUnboundServiceConnections().contains(connection));
	}
}
