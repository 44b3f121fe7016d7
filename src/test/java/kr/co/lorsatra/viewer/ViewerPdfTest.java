package kr.co.lorsatra.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerPdfTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private final Object[] mResult = new Object[2];

	private PdfConvert newConvert() {
		return new PdfConvert(null, new PdfConvert.onPdfConvertListener() {
			@Override
			public void onConvertPDF(int requestCode, int resultCode, Object obj) {
			}

			@Override
			public void onCreateFile(int requestCode, int resultCode, Object obj) {
				mResult[0] = resultCode;
				mResult[1] = obj;
			}
		});
	}

	// P25: a folder of two JPEGs gives a two-page PDF; an empty folder gives 0
	@Test
	public void imagesToPdf() throws Exception {
		File dir = mTmp.newFolder("photos");
		for (int i = 1; i <= 2; i++) {
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p" + i + ".jpg"));
		}
		newConvert().createFile(dir.getPath(), "lesson", 5);
		assertEquals(1, mResult[0]);
		File pdf = new File(dir, "lesson.pdf");
		assertEquals(pdf.getPath(), ((Uri) mResult[1]).getPath());
		PDDocument doc = Loader.loadPDF(pdf);
		assertEquals(2, doc.getNumberOfPages());
		doc.close();

		newConvert().createFile(mTmp.newFolder("empty").getPath(), "none", 5);
		assertEquals(0, mResult[0]);
		assertNull(mResult[1]);
	}
}
