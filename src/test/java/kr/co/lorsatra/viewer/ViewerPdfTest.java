/*
 * Calls PdfConvert directly in both directions, images to PDF and PDF to images, and records what
 * its listener reports. Both callbacks store the result code and the object in mResult, so each
 * check reads the outcome of the last call: 1 with a Uri or a page list on success, and 0 on
 * failure.
 */
package kr.co.lorsatra.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerPdfTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Result code at index 0 and result object at index 1, shared by both listener callbacks.
	 */
	private final Object[] mResult = new Object[2];

	private PdfConvert newConvert() {
		// The first constructor argument is null, so these conversions run without it.
		return new PdfConvert(null, new PdfConvert.onPdfConvertListener() {
			@Override
			public void onConvertPDF(int requestCode, int resultCode, Object obj) {
				mResult[0] = resultCode;
				mResult[1] = obj;
			}

			@Override
			public void onCreateFile(int requestCode, int resultCode, Object obj) {
				mResult[0] = resultCode;
				mResult[1] = obj;
			}
		});
	}

	// P25: a folder of two JPEGs gives a two-page PDF; an empty or missing folder gives 0
	@Test
	public void imagesToPdf() throws Exception {
		File dir = mTmp.newFolder("photos");
		for (int i = 1; i <= 2; i++) {
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p" + i + ".jpg"));
		}
		newConvert().createFile(dir.getPath(), "lesson", 5);
		// Two 80 by 60 JPEGs must give result 1, a Uri of lesson.pdf inside the same folder, and a
		// PDF of two pages.
		assertEquals(1, mResult[0]);
		File pdf = new File(dir, "lesson.pdf");
		assertEquals(pdf.getPath(), ((Uri) mResult[1]).getPath());
		PDDocument doc = Loader.loadPDF(pdf);
		assertEquals(2, doc.getNumberOfPages());
		doc.close();

		newConvert().createFile(mTmp.newFolder("empty").getPath(), "none", 5);
		assertEquals(0, mResult[0]);
		assertNull(mResult[1]);

		// Cleared first so that a 0 left by the empty-folder call cannot pass for the
		// missing-folder result; the loop below clears it each round for the same reason.
		mResult[0] = null;
		newConvert().createFile(new File(mTmp.getRoot(), "missing").getPath(), "none", 5);
		assertEquals(0, mResult[0]);

		// a file that is no JPG, with or without an extension, fails the whole PDF
		for (String name : new String[] { "p3.png", "notes" }) {
			File other = mTmp.newFolder("other-" + name);
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(other, "p1.jpg"));
			new File(other, name).createNewFile();
			mResult[0] = null;
			newConvert().createFile(other.getPath(), "mixed", 5);
			assertEquals(name, 0, mResult[0]);
		}
	}

	private static boolean isOpen(File file) throws Exception {
		// Lists this process's open file descriptors through Linux's /proc, each a symbolic link
		// to the file it holds, and compares each target with the file's canonical path.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
					return true;
				}
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return false;
	}

	// P14: the PDF is closed once its pages are made; one that can't be opened gives 0 and no list
	@Test
	public void pdfToImages() throws Exception {
		File pdf = new File(mTmp.getRoot(), "lesson.pdf");
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.save(pdf);
		doc.close();
		newConvert().convertPDF(pdf.getPath(), 1);
		assertEquals(1, mResult[0]);
		assertEquals(1, ((List<?>) mResult[1]).size());
		// No descriptor may still point at the PDF once its pages are made.
		assertFalse(isOpen(pdf));

		// A folder named notes.pdf cannot be opened as a document, so the result is 0 and no list.
		newConvert().convertPDF(mTmp.newFolder("notes.pdf").getPath(), 1);
		assertEquals(0, mResult[0]);
		assertNull(mResult[1]);
	}
}
