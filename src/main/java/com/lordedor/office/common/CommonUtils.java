/*
 * Classifies files into document families by the text after the last dot of their name, and
 * provides the helpers that isolate that extension, temporary PNG files for decoded images, and a
 * check for installed packages. getDocumentType and getExDocumentType share the same extension
 * lists and differ only in the codes they return. Both rely on getExtension, which in turn uses
 * indexOfExtension and indexOfLastSeparator. Temporary images go into one directory under
 * Constants.BASE_PATH and are named by the count of its current entries;
 * removeTemporaryImageFileFolder deletes that directory with everything in it.
 */
package com.lordedor.office.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.service.HOfficeService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class CommonUtils {

	private static final String TAG = "CommonUtils";
	public static final char EXTENSION_SEPARATOR = '.';
	private static final char UNIX_SEPARATOR = '/';
	private static final char WINDOWS_SEPARATOR = '\\';
	/**
	 * Built from Constants.BASE_PATH when the class loads, so it follows the external storage
	 * directory reported at that moment; the trailing slash is harmless because File joins it with
	 * a child name.
	 */
	private static final String TEMPORARY_DIR = Constants.BASE_PATH + "/tmp/";
	private static final String PREFIX_NAME = "image";



	/**
	 * getApplicationInfo throws NameNotFoundException when no package with this name exists, so
	 * reaching the next line means the package is installed; flag 0 asks for no extra information.
	 */
	public static boolean isInstalled(Context context, String name) {
		boolean isInstalled = false;
		try {
			context.getPackageManager().getApplicationInfo(name,0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e){
		}
		return isInstalled;
	}

	/**
	 * Opens the path read-only and closes it at once; a missing file, a directory or an unreadable
	 * file makes the constructor throw, so true means the file could be opened for reading at that
	 * moment. Unlike the other helpers, this is an instance method.
	 */
	public boolean isAccessableFile( String strPath )
	{
		boolean retVal = false;
		try
		{
			RandomAccessFile raf = new RandomAccessFile( strPath, "r" );
			raf.close();
			retVal = true;
		}
		catch( FileNotFoundException e )
		{
			retVal = false;
		}
		catch( IOException e )
		{
			retVal = false;
		}
		return retVal;
	}

	public static int getDocumentType(String filename) {

		// Matching is case-insensitive, and the branches are tried in order: show, cell, write,
		// hwp, pdf. For example, "Report.XLSX" yields "XLSX", matches "xlsx" and gives
		// DOC_TYPE_CELL (0). A null name logs an error and stays DOC_TYPE_UNKNOWN; a name with no
		// extension gives "" and falls through every branch to DOC_TYPE_UNKNOWN without logging.
		int result = Constants.DOC_TYPE_UNKNOWN;

		String extention = getExtension(filename);

		if (extention == null) {
			Log.e(TAG, "filenam = " + filename + " extention is null");
		} else if (extention.equalsIgnoreCase("ppt") || extention.equalsIgnoreCase("pptx") || /* ppt 확장자 */
				extention.equalsIgnoreCase("show") || extention.equalsIgnoreCase("potx") || /* ppt 확장자 */
				extention.equalsIgnoreCase("thmx") || /* 테마 */
				extention.equalsIgnoreCase("hsdt") || extention.equalsIgnoreCase("htheme")) { /* 테마 */
			result = Constants.DOC_TYPE_SHOW;
		} else if (extention.equalsIgnoreCase("xls") || extention.equalsIgnoreCase("xlsx") || /* cell 확장자 */
				extention.equalsIgnoreCase("xlsb") || /* cell 확장자, 엑셀 바이너리 포맷 */
				extention.equalsIgnoreCase("cell") || extention.equalsIgnoreCase("csv") || /* 문자열 구분*/
            extention.equalsIgnoreCase("xlt") || /* Xlt파일  */
				extention.equalsIgnoreCase("hcdt") ||
				extention.equalsIgnoreCase("prn") || /* prn 구분*/
				extention.equalsIgnoreCase("tsv") || /* tsv 구분 */
				extention.equalsIgnoreCase("xlsm") || extention.equalsIgnoreCase("xltm") || extention.equalsIgnoreCase("xltx")) { /* macro cell 확장자 */
			result = Constants.DOC_TYPE_CELL;
		} else if (extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx") || /* doc 확장자 */
				extention.equalsIgnoreCase("txt") || extention.equalsIgnoreCase("TXT") || /* txt 확장자 */
				extention.equalsIgnoreCase("rtf") ||  /* rtf 확장자 */
				extention.equalsIgnoreCase("dot") || /* Dot파일  */
				extention.equalsIgnoreCase("dotx") ||  /* Dotx파일  */
				extention.equalsIgnoreCase("hwdt")) {
			result = Constants.DOC_TYPE_WRITE;
		} else if (extention.equalsIgnoreCase("hwp") || /* hwp 확장자 */
				extention.equalsIgnoreCase("hwt") || /* hwt 확장자 */
				extention.equalsIgnoreCase("hml") || /* xml 확장자 */
        extention.equalsIgnoreCase("hwpx")|| /* hwpx 확장자 */
        extention.equalsIgnoreCase("bak")) { /* bak 확장자 */        
			result = Constants.DOC_TYPE_HWP;	
		}else if(extention.equalsIgnoreCase("pdf")){
			result = Constants.DOC_TYPE_PDF;
		}

		return result;
	}

	// Returns a bit flag per document family: cell 1, show 2, write 4, hwp 8, pdf 16
	public static int getExDocumentType(String filename) {
		// Uses the same extension lists as getDocumentType but maps them to the HOfficeService
		// EX_DOC_TYPE values, so "memo.hwpx" gives EX_DOC_TYPE_HWP; anything unmatched, including
		// a null name, returns Constants.DOC_TYPE_UNKNOWN (-1).
		int result = Constants.DOC_TYPE_UNKNOWN;
		String extention = getExtension(filename);
		
		if (extention == null) {
			result = Constants.DOC_TYPE_UNKNOWN;
			Log.e(TAG, "filenam = " + filename + " extention is null");
		} else if (extention.equalsIgnoreCase("ppt") || extention.equalsIgnoreCase("pptx") || /* ppt 확장자 */
				extention.equalsIgnoreCase("show") || extention.equalsIgnoreCase("potx") || /* ppt 확장자 */
				extention.equalsIgnoreCase("thmx") || /* 테마 */
				extention.equalsIgnoreCase("hsdt") ||
				extention.equalsIgnoreCase("htheme")) { /* 테마 */
			result = HOfficeService.EX_DOC_TYPE_SHOW;
		} else if (extention.equalsIgnoreCase("xls") || extention.equalsIgnoreCase("xlsx") || /* cell 확장자 */
				extention.equalsIgnoreCase("xlsb") || /* cell 확장자, 엑셀 바이너리 포맷 */
				extention.equalsIgnoreCase("cell") || extention.equalsIgnoreCase("csv") || /* 문자열 구분*/
		    extention.equalsIgnoreCase("xlt") || /* Xlt파일  */
				extention.equalsIgnoreCase("hcdt") ||
				extention.equalsIgnoreCase("prn") || /* prn 구분*/
				extention.equalsIgnoreCase("tsv") || /* tsv 구분 */
				extention.equalsIgnoreCase("xlsm") || extention.equalsIgnoreCase("xltm") || extention.equalsIgnoreCase("xltx")) { /* macro cell 확장자 */
			result = HOfficeService.EX_DOC_TYPE_CELL;
		} else if (extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx") || /* doc 확장자 */
				extention.equalsIgnoreCase("txt") || extention.equalsIgnoreCase("TXT") || /* txt 확장자 */
				extention.equalsIgnoreCase("rtf")  || /* rtf 확장자 */
				extention.equalsIgnoreCase("dot")||/* Dot파일  */
				extention.equalsIgnoreCase("dotx")||/* Dotx파일  */
				extention.equalsIgnoreCase("hwdt") ) {
			result = HOfficeService.EX_DOC_TYPE_WRITE;
		} else if (extention.equalsIgnoreCase("hwp") || /* hwp 확장자 */
				extention.equalsIgnoreCase("hwt") || /* hwt 확장자 */
				extention.equalsIgnoreCase("hml") || /* xml 확장자 */
        extention.equalsIgnoreCase("hwpx")|| /* hwpx 확장자 */
        extention.equalsIgnoreCase("bak") /* bak 확장자 */
        ) {
			result = HOfficeService.EX_DOC_TYPE_HWP;
		}else if(extention.equalsIgnoreCase("pdf")){
			result = HOfficeService.EX_DOC_TYPE_PDF;
		}
		
		return result;
	}

	/**
	 * Returns null for null, "" when the name has no dot after its last path separator, and
	 * otherwise everything after the last dot, so "archive.tar.gz" gives "gz" and "notes." gives
	 * "".
	 */
	public static String getExtension(String filename) {
		String retValue;
		
		if (filename == null)
			retValue = null;
		else {
			int index = indexOfExtension(filename);
			if (index == -1)
				retValue = "";
			else
				retValue = filename.substring(index + 1);
		}
		return retValue;
	}
	
	/**
	 * Strips only the extension and its dot and keeps any directory part: "/sdcard/a.pdf" gives
	 * "/sdcard/a", a name without an extension comes back unchanged, and null stays null.
	 */
	public static String getPureFileName(String filename) {
		String retValue;
		
		if (filename == null)
			retValue = null;
		else {
			int index = indexOfExtension(filename);
			if (index == -1)
				retValue = filename;
			else
				retValue = filename.substring(0, index);
		}
		return retValue;
	}

	public static int indexOfExtension(final String filename) {
		int extensionPos;
		int lastSep;

		if (filename == null)
			extensionPos = -1;
		else {
			extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
			lastSep = indexOfLastSeparator(filename);
			// A dot that comes before the last separator belongs to a directory name, not to the
			// file: in "dir.v2/readme" the dot is at 3 and the slash at 6, so the result is -1.
			extensionPos = (lastSep > extensionPos ? -1 : extensionPos);
		}

		return extensionPos;
	}

	/**
	 * Looks for both '/' and '\\' so that Unix-style and Windows-style paths both work; the larger
	 * index wins, and -1 means neither occurs.
	 */
	public static int indexOfLastSeparator(final String filename) {
		int lastUnixPos;
		int lastWindowsPos;
		if (filename == null)
			return -1;
		else {
			lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
			lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
			return Math.max(lastUnixPos, lastWindowsPos);
		}
	}

	/**
	 * Writes the bitmap as PNG into TEMPORARY_DIR and returns its absolute path, or null if the
	 * stream could not be opened or closed or the bitmap could not be written. The quality
	 * argument is ignored for PNG, which is lossless.
	 */
	public static String makeTemporaryImageFile(Bitmap bitmap) {
		// Computing the index first also creates TEMPORARY_DIR if it is missing, so the file below
		// can be created inside it. With three entries already in the directory, the new file is
		// image3.png.
		int index = getImageIndexing(TEMPORARY_DIR);
		String fileName = PREFIX_NAME + index + ".png";
		File file = new File(TEMPORARY_DIR, fileName);

		OutputStream os = null;
		boolean written = false;

		try {
			// The result of createNewFile is ignored; if the file already exists, FileOutputStream
			// truncates and overwrites it.
			file.createNewFile();
			os = new FileOutputStream(file);
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			// Any exception, including the one a null bitmap causes, is printed, and control goes
			// to the finally block with written still false.
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
					// The path is returned only after the image was written and the stream
					// closed without error.
					if (written)
						return file.getAbsolutePath();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
		}

		return null;
	}

	public static String makeTemporaryImageFile(String path, int width,
			int height, HOfficeService.ResourceEnCrypt encrypt) {
		if (Constants.DEBUG)
			Log.d(TAG, "makeTemporaryImageFile: path " + path + " width = "
					+ width + " height" + height + " encrypt = " + encrypt);
		// Returns null without touching the file system when no decryptor is given or when it
		// yields no bitmap.
		if (encrypt == null)
			return null;

		Bitmap bmp = encrypt.deCrypt(path, width, height);
		if (bmp == null) {
			return null;
		}

		String fileName = makeTemporaryImageFile(bmp);
		
		// The decoded bitmap was created here and is not handed out, so it is recycled once its
		// PNG has been written, which frees its pixel memory; the file at the returned path does
		// not depend on it.
		if (bmp != null && bmp.isRecycled() == false) {
			bmp.recycle();
		}

		return fileName;
	}

	/**
	 * Deletes TEMPORARY_DIR and every temporary image in it; the next getImageIndexing call
	 * recreates the directory, and numbering restarts at 0.
	 */
	public static boolean removeTemporaryImageFileFolder() {
		File file = new File(TEMPORARY_DIR);
		return deleteDirectory(file);
	}
	
	/**
	 * Deletes children first because File.delete cannot remove a non-empty directory. The results
	 * of deleting the children are ignored, and the return value only reports whether path itself
	 * was deleted, which is false when it did not exist. If listFiles returns null, as for a plain
	 * file or an unreadable directory, the method returns true without deleting anything.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (File nFile : files) {
				if (nFile.isDirectory()) {
					deleteDirectory(nFile);
				} else {
					nFile.delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Returns the number of entries in the directory as the next index. When the directory does
	 * not exist it is created and 0 is returned; a null listing also gives 0.
	 */
	public static int getImageIndexing(String path) {
		File file = new File(path);
		int index = 0;
		if (file.exists() == false) {
			file.mkdirs();
		} else {
			File[] lst = file.listFiles();
			if (lst != null) {
				index = lst.length;
			}
		}
		return index;
	}
	
	private static void makeNomediaFile(String path) {
		File file = new File(path, ".nomedia");
		file.mkdirs();
	}
}
