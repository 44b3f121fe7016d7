/*
 * Turns a PDF's pages into PNG files, and a directory of JPG files into a PDF, handing every
 * result to the listener given at construction, which is the only state the methods share.
 * convertPDF(fullPath) splits the path and passes it to the three-argument form, which maps the
 * PDF, renders each page at a fixed width and writes one PNG per page beside it. createFile feeds
 * each directory entry into an iText document as an A4 page. In both, the listener gets the
 * caller's requestCode back with resultCode 1 for success and 0 for failure.
 */
package kr.co.lorsatra.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import net.sf.andpdf.pdfview.PDFFile;
import net.sf.andpdf.pdfview.PDFImage;
import net.sf.andpdf.pdfview.PDFPage;
import net.sf.andpdf.pdfview.PDFPaint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import kr.co.lorsatra.utils.Logger;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

/* converting PDF pages to image files and JPG images to a PDF file */
public class PdfConvert {
	public static final String PPT_URL = "/sdcard/PowerPen/sample";
	private static final String TAG = "PdfConvert";
	
	private onPdfConvertListener mRetListener;

	public interface onPdfConvertListener {
		public void onConvertPDF(int requestCode, int resultCode, Object obj);
		public void onCreateFile(int requestCode, int resultCode, Object obj);
	}

	public PdfConvert(Context context, onPdfConvertListener listener) {
		mRetListener = listener;
	}

	/**
	 * Splits at the last slash and the last dot, so "/sdcard/doc/report.pdf" gives path
	 * "/sdcard/doc" and name "report". A path with no slash or no dot makes substring throw, which
	 * leaves path or name null and reports 0 with no list.
	 */
	public void convertPDF(String fullPath, int requestCode) {
		Logger.d(TAG, "convertPDF() fullPath=" + fullPath);
		String path = null;
		String name = null;
		
		try {
		    path = fullPath.substring(0, fullPath.lastIndexOf("/"));
		    name = fullPath.substring(fullPath.lastIndexOf("/")+1, fullPath.lastIndexOf("."));
		    Logger.d(TAG, "convertPDF() path=" + path + ", name=" + name);
		} catch (Exception e) {
		}
		
		if(path != null && name != null) {
		    convertPDF(path, name, requestCode);
		}
		else {
		    mRetListener.onConvertPDF(requestCode, 0, null);
		}
	}

	/**
	 * Whatever extension the caller's file had, this looks for filename + ".pdf", so "report.PDF"
	 * given to the one-argument form is searched as "report.pdf". It reports 1 with one PNG path
	 * per page, 0 with null when the file is absent or unreadable, and 0 with the pages written so
	 * far when a page fails.
	 */
	public void convertPDF(String path, String filename, int requestCode) {
		boolean conv_result = false;
		ArrayList<String> imagesPath = new ArrayList<String>();
		PDFFile pdffile = null;
		
		// These are set through the library classes, so they are static and hold for every later
		// rendering in the process, not only this call.
		PDFImage.sShowImages = true;
		PDFPaint.s_doAntiAlias = true;
		HardReference.sKeepCaches = false;
		
		int pageTotalcount = 0;
		
		String fullPath = path + File.separator + filename + ".pdf";

		Logger.d(TAG, "fullPath=" + fullPath);
		File file = new File(fullPath);

		if (file.exists()) {
			Logger.d(TAG, "convertPDF() - exist!!");
			
			try {
			    FileChannel channel = new RandomAccessFile(file, "r").getChannel();
			    ByteBuffer bb = ByteBuffer.NEW(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
			    // The mapping stays valid once the channel, and with it the file, is closed.
			    channel.close();

			    pdffile = new PDFFile(bb);
			    
                pageTotalcount = pdffile.getNumPages();
            } catch (FileNotFoundException e1) {
                // The file could not be opened after exists() passed.
                mRetListener.onConvertPDF(requestCode, 0, null);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                mRetListener.onConvertPDF(requestCode, conv_result ? 1 : 0, null);
                return;
            }
			
			
			for (int i = 0; i < pageTotalcount; i++) {
				try {
					// PDFFile numbers pages from 1, hence i + 1.
					PDFPage page = pdffile.getPage(i + 1, true);

					int wi = (int) page.getWidth();
					int hei = (int) page.getHeight();
					// Width is fixed at 987 pixels and height keeps the page's aspect ratio by
					// integer division: a 612 x 792 page gives 987 * 792 / 612 = 1277.
					int wantWidth = 987;
					int wantHeight = wantWidth * hei / wi;
					Logger.d(TAG, "convertPDF() - wi=" + wi + ", hei=" + hei+ "===> wantWidth=" + wantWidth+ ", wantHeight=" + wantHeight);

					// The clip is the full page in page units, so the whole page is scaled into
					// the wantWidth x wantHeight bitmap.
					RectF rect = new RectF(0, 0, (int) page.getWidth(), (int) page.getHeight());
					
					Bitmap image = page.getImage(wantWidth, wantHeight, rect, true, true);

					// Page 1 of "report" in "/sdcard/doc" becomes "/sdcard/doc/report_img_1.png";
					// an older file of that name is deleted first, so the new image replaces it.
					String image_path = path + "/" + filename + "_img_" + Integer.toString(i + 1) + ".png";
					
					File imageFile = new File(image_path);
					
					if(imageFile.exists()) {
						imageFile.delete();
					}
					
					imageFile.createNewFile();
					
					FileOutputStream fos = new FileOutputStream(imageFile);
					image.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					
					// The list keeps page order, so entry k holds page k + 1.
					imagesPath.add(image_path);

					
				} catch (IOException ioe) {
					Logger.d(TAG, "convertPDF() - IOException="+ ioe);
					// Stops at the first page that fails, reporting 0 but passing the paths of the
					// pages already written.
					mRetListener.onConvertPDF(requestCode, conv_result ? 1 : 0, imagesPath);
					return;
				}
			}
			
			conv_result = true;
			
			if(imagesPath != null) {
				Logger.d(TAG, "convertPDF() - imagesPath.size=" + imagesPath.size());
			}
			
			mRetListener.onConvertPDF(requestCode, conv_result ? 1 : 0, imagesPath);
		} else {
			Logger.d(TAG, "convertPDF() - no exist!!");
			mRetListener.onConvertPDF(requestCode, conv_result ? 1: 0, null);
		}
	}


	/**
	 * Builds "<workName>.pdf" inside workDir from the directory's entries, one A4 page per image.
	 * It reports 0 when the directory has no entries or does not exist, or holds a file that is no
	 * JPG.
	 */
	public void createFile(String workDir, String workName, int requestCode) {
	    int resultCode = 0;
		File file = new File(workDir);
		File[] files = file.listFiles();
		
		// listFiles gives null when workDir is no readable directory.
		if(files == null || files.length <= 0) {
		    Logger.d(TAG, "createFile() - no files in " + workDir);
		    mRetListener.onCreateFile(requestCode, resultCode, null);
		    return;
		}

        Logger.d(TAG, "createFile() - files.length <= 0");
        
		Document document = new Document();
		String rsltDir = workDir;
		String pdfFullPath = rsltDir + File.separator + workName;

		try {
		    // The PDF is written into workDir itself after files was listed, so it is not among
		    // this run's entries; a PDF left there by an earlier run is listed, and being no JPG
		    // it ends the loop.
		    PdfWriter.getInstance(document, new FileOutputStream(pdfFullPath+".pdf"));
		    
		    // open() must come after the writer is bound and before any add().
		    document.open();

		    String fileName;
		    String fileFullPath;
		    String pdfTempPath;
		    
	        // Pages follow the order listFiles returns, which File does not guarantee to be
	        // sorted.
	        for (int i = 0; i < files.length; i++) {
	            fileName = files[i].getName();
	            
	            if (fileName == null) {
	                Logger.d(TAG, "createFile() - fileName == null");
	            }
                else {
                    Logger.d(TAG, "createFile() - fileName=" + fileName);
                }

                fileFullPath = workDir + File.separator + fileName;

                try {
	                // A name with no dot has no extension, and so is no JPG.
	                String nameWOExtension = fileName.indexOf('.') < 0 ? fileName : fileName.substring(0, fileName.indexOf('.'));
	                pdfTempPath = rsltDir + File.separator + nameWOExtension;

	                // The extension is everything after the first dot, so "scan.01.jpg" gives
	                // "01.jpg" and is rejected, while "page1.JPG" passes since the test ignores
	                // case.
	                String extension = fileName.substring(fileName.indexOf('.') + 1, fileName.length());

	                if (!extension.equalsIgnoreCase("jpg")) {
	                	Logger.e(TAG, fileFullPath + " -> fail...");
	                	// the listener hears of the failure
	                	resultCode = 0;
	                    // The loop stops at the first entry that is no JPG; pages already added
	                    // stay in the PDF, which is still closed and reported.
	                    break;
	                }

	                Logger.d(TAG, fileFullPath + " -> process...(" + pdfTempPath + ")");

	                document.setPageCount(i+1);
	                document.setPageSize(PageSize.A4);

	                Image jpg = Image.getInstance(fileFullPath);

	                //초과된 jpg영억을 PageSize의영억에 마추어서 조정한다.
	                jpg.scaleAbsolute(PageSize.A4.getWidth()*0.9f, PageSize.A4.getHeight()*0.9f);
	                // Scaling to 90% of A4 (595 x 842 points) gives a 535.5 x 757.8 image whatever
	                // its own size, so its aspect ratio is not kept.
	                document.add(jpg);
	                
	                Logger.d(TAG, "document.getPageNumber()=" + document.getPageNumber());
	                // Once one image is added, the result stays 1 even if later images fail to load.
	                // Only a file that is no JPG, an outer failure or a failed close() resets it to 0.
	                resultCode = 1;
	            } catch (DocumentException de) {
	            // An image that fails to load or add is only logged, and the loop goes on to the
	            // next entry.
	            Logger.e(TAG, "DocumentException=" + de);
	            } catch (IOException ioe) {
	                Logger.e(TAG, "IOException=" + ioe);
	            }
	        }
		} catch (DocumentException de) {
		    resultCode = 0;
		    Logger.e(TAG, "DocumentException=" + de);
		} catch (IOException ioe) {
		    resultCode = 0;
		    Logger.e(TAG, "IOException=" + ioe);
		} finally {
            try {
                // close() runs on every path, including after break or an outer failure, and
                // finishes the PDF; a failure here turns the result to 0.
                document.close();
            } catch (Exception e) {
                Logger.e(TAG, "Exception=" + e);
                resultCode = 0;
            }
        }
		
	    Logger.d(TAG, "total " + files.length + " finish..");
	    
	    // The Uri is sent whatever resultCode is, and it is parsed from a plain path, so it has no
	    // scheme.
	    mRetListener.onCreateFile(requestCode, resultCode, Uri.parse(pdfFullPath + ".pdf"));
	}
}
