/*
 * Writes an Android Bitmap to disk as a PNG or JPEG image, or hands it to a caller-supplied
 * encryptor, and returns the resulting absolute path or null. Each public generate method resolves
 * the output string the same way: an existing directory, a path ending in "/", or a path without
 * an image extension is created as a directory and gets a generated name inside it, while an
 * image-style path is written directly after its parent directories are created. The generate
 * methods then delegate to a makeImageFile overload and always recycle the bitmap afterwards. The
 * extension helpers below drive that directory-or-file decision and accept both '/' and '\\'
 * separators.
 */
package com.lordedor.office.common;

import android.graphics.Bitmap;
import android.util.Log;

import com.lordedor.office.service.HOfficeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

	/** The Unix separator character. */
	private static final char UNIX_SEPARATOR = '/';
	/** The Windows separator character. */
	private static final char WINDOWS_SEPARATOR = '\\';
	/** The extension separator character. */
	private static final char EXTENSION_SEPARATOR = '.';

	private static final String IMAGE_FILE_PNG_EXTENTION = ".png";
	/**
	 * Every type other than HOfficeService.IMG_TYPE_PNG gets this suffix in generated names, so
	 * "jpg" never appears in them.
	 */
	private static final String IMAGE_FILE_JPG_EXTENTION = ".jpeg";

	private static final String IMAGE_FILE_PREFIX = "image";
	private static final String TAG = "ImageUtil";
	
	/**
	 * Writes an unencrypted PNG; for output "/sdcard/out" and page 2 the result is
	 * "/sdcard/out/image02.png", and for "/sdcard/out/a.png" it is that exact path.
	 */
	public static String generateBitmapToPNGFile(Bitmap bitmap, String output, int page) {
		
		if (Constants.DEBUG)
			Log.e(TAG, "generateBitmapToPNGFile() output = " + output + " page = " + page + " bitmap = " + bitmap );
		if (bitmap == null) {
			return null;
		}

		File fileItem = new File(output);
		// "out/dir" has extension "" and is not an existing file, so it becomes a directory, while
		// "out/page.jpg" falls to the else branch and only its parent is created.
		if (fileItem.isDirectory() || output.endsWith("/") || (!fileItem.isFile() && !isImageFileString(output))) {
			fileItem.mkdirs();
		}
		else {
			// mkdirs on an already existing directory leaves it unchanged, so this branch only
			// ensures the parent chain exists before the file is opened.
			if (fileItem.getParentFile().isDirectory() || !fileItem.getParentFile().exists() ) {
				if (Constants.DEBUG)
					Log.e(TAG, " outputFile.getParentFile() = " + fileItem.getParentFile().getAbsolutePath() );
				fileItem.getParentFile().mkdirs();
			}
		}		
						
		try {
			// After the mkdirs above, a directory-style output is still neither a file nor
			// image-named, so a page-numbered file name is appended under it.
			if (!fileItem.isFile() && !isImageFileString(output)) {
				fileItem = new File(output, makeFileNameTempTemplate(page, HOfficeService.IMG_TYPE_PNG));
			}	
			return makeImageFile(fileItem, bitmap);
		} finally {
			// The bitmap is recycled on every path that gets past the null check, including
			// failures, so callers must not draw or reuse it after the call.
			bitmap.recycle();
		}
	}
	
	/**
	 * Like the PNG variant, but image_type selects both the generated extension and the compress
	 * format, and a non-null encrypt replaces the plain file write.
	 */
	public static String generateBitmapToImgFile(Bitmap bitmap, String output, int page,HOfficeService.ResourceEnCrypt encrypt, int image_type ) {
		
		if (Constants.DEBUG)
			Log.e(TAG, "generateBitmapToImgFile() output = " + output + " page = " + page + " bitmap = " + bitmap + " encrypt = " + encrypt + " type = " + image_type);
		if (bitmap == null) {
			return null;
		}

		File fileItem = new File(output);
		if (fileItem.isDirectory() || output.endsWith("/") || (!fileItem.isFile() && !isImageFileString(output))) {
			fileItem.mkdirs();
		}
		else {
			if (fileItem.getParentFile().isDirectory() || !fileItem.getParentFile().exists() ) {
				if (Constants.DEBUG)
					Log.e(TAG, " outputFile.getParentFile() = " + fileItem.getParentFile().getAbsolutePath() );
				fileItem.getParentFile().mkdirs();
			}
		}		
						
		try {
			if (!fileItem.isFile() && !isImageFileString(output)) {
				fileItem = new File(output, makeFileNameTempTemplate(page, image_type));
			}	
			return makeImageFile(fileItem, bitmap, encrypt, image_type );
			
		} finally {
			bitmap.recycle();
		}				
	}
	
	/**
	 * PNG-only form of generateBitmapToImgFile, with encrypt optional.
	 */
	public static String generateBitmapToPNGFile(Bitmap bitmap, String output, int page, HOfficeService.ResourceEnCrypt encrypt) {		
		if (Constants.DEBUG)
			Log.e(TAG, "generateBitmapToPNGFile() output = " + output + " page = " + page + " bitmap = " + bitmap );
		if (bitmap == null) {
			return null;
		}


		File fileItem = new File(output);
		if (fileItem.isDirectory() || output.endsWith("/") || (!fileItem.isFile() && !isImageFileString(output))) {
			fileItem.mkdirs();
		}
		else {
			if (fileItem.getParentFile().isDirectory() || !fileItem.getParentFile().exists() ) {
				if (Constants.DEBUG)
					Log.e(TAG, " outputFile.getParentFile() = " + fileItem.getParentFile().getAbsolutePath() );
				fileItem.getParentFile().mkdirs();
			}
		}		
						
		try {
			if (!fileItem.isFile() && !isImageFileString(output)) {
				fileItem = new File(output, makeFileNameTempTemplate(page, HOfficeService.IMG_TYPE_PNG));
			}	
			return makeImageFile(fileItem, bitmap, encrypt, HOfficeService.IMG_TYPE_PNG );
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Page is zero-padded to at least two digits: page 3 with PNG gives "image03.png", page 123
	 * with a JPEG type gives "image123.jpeg".
	 */
	private static String makeFileNameTempTemplate(int page, int type) {

		return String.format("%s%02d%s", IMAGE_FILE_PREFIX, page, (type == HOfficeService.IMG_TYPE_PNG)? IMAGE_FILE_PNG_EXTENTION : IMAGE_FILE_JPG_EXTENTION );
	}

	/**
	 * Returns the absolute path only when compress reported success and the stream closed without
	 * error; any exception while creating or writing yields null.
	 */
	private static String makeImageFile(File fileItem, Bitmap bitmap) {
		OutputStream out = null;
		boolean written = false;
		
		try {
			// FileOutputStream creates or truncates the file itself, so the result of
			// createNewFile does not affect what follows.
			fileItem.createNewFile();
			out = new FileOutputStream(fileItem);
			// Android ignores the quality value for lossless PNG, so 80 has no effect here.
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
		      if (out != null) {
		        try {
		        	out.close();
		        	if (written)
						return fileItem.getAbsolutePath();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		      }
		}		
		return null;
	}		

	/**
	 * The chosen CompressFormat applies only to the plain write; with a non-null encrypt the
	 * bitmap and target path are passed on unchanged and its return value becomes the result.
	 */
	private static String makeImageFile(File fileItem, Bitmap bitmap, HOfficeService.ResourceEnCrypt encrypt, int type ) {
		OutputStream out = null;

		Bitmap.CompressFormat img_type = Bitmap.CompressFormat.PNG;

		if( type == HOfficeService.IMG_TYPE_PNG ) {
			img_type = Bitmap.CompressFormat.PNG;
		} else {
			img_type = Bitmap.CompressFormat.JPEG;		
		}
		
		// In the encrypt branch, nothing is written here, so whether a file exists afterwards
		// depends entirely on the encryptor.
		if( encrypt != null) 
			return encrypt.enCrypt(bitmap, fileItem.getAbsolutePath());
		else {
			boolean written = false;
		
			try {
				fileItem.createNewFile();
				out = new FileOutputStream(fileItem);
				written = bitmap.compress(img_type, 80, out);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
			      if (out != null) {
			        try {
			        	out.close();
			        	if (written)
							return fileItem.getAbsolutePath();
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
			      }			 
			}
			
		}
		
		return null;
	}

	/**
	 * Only png, jpg, jpeg and bmp count, compared case-insensitively, so "SCAN.PNG" is an image
	 * name and "a.gif" or "a.tar.png/" is not.
	 */
	public static boolean isImageFileString(String filename) {
		String ext = getExtension(filename);
		if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp")) {
			return true;
		}
		return false;
	}
	/**
	 * <p>
	 * Gets the extension of a filename.
	 * </p>
	 * 
	 * <p>
	 * This method returns the textual part of the filename after the last dot.
	 * There must be no directory separator after the dot.
	 * 
	 * <pre>
	 * foo.txt      --&gt; "txt"
	 * a/b/c.jpg    --&gt; "jpg"
	 * a/b.txt/c    --&gt; ""
	 * a/b/c        --&gt; ""
	 * </pre>
	 * 
	 * </p>
	 *
	 * The output will be the same irrespective of the machine that the code is
	 * running on.
	 *
	 * @param filename
	 *            the filename to retrieve the extension of.
	 * @return the extension of the file or an empty string if none exists or
	 *         {@code null} if the filename is {@code null}.
	 */
	public static String getExtension(final String filename) {
		if (filename == null) {
			return null;
		}
		final int index = indexOfExtension(filename);
		if (index == -1) {
			return "";
		} else {
			return filename.substring(index + 1);
		}
	}

	/**
	 * <p>
	 * Returns the index of the last extension separator character, which is a
	 * dot.
	 * </p>
	 *
	 * <p>
	 * This method also checks that there is no directory separator after the
	 * last dot. To do this it uses {@link #indexOfLastSeparator(String)} which
	 * will handle a file in either Unix or Windows format.
	 * </p>
	 * 
	 * <p>
	 * The output will be the same irrespective of the machine that the code is
	 * running on.
	 * <pre>
	 * foo.txt      --&gt; 3
	 * a/b/c.jpg    --&gt; 5
	 * a/b.txt/c    --&gt; -1
	 * a/b/c        --&gt; -1
	 * a.b/c        --&gt; -1
	 * </pre>
	 * </p>
	 *
	 * @param filename
	 *            the filename to find the last path separator in, null returns
	 *            -1
	 * @return the index of the last separator character, or -1 if there is no
	 *         such character
	 */
	public static int indexOfExtension(final String filename) {
		if (filename == null) {
			return -1;
		}
		final int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
		final int lastSeparator = indexOfLastSeparator(filename);
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	/**
	 * <p>
	 * Returns the index of the last directory separator character.
	 * </p>
	 * <p>
	 * This method will handle a file in either Unix or Windows format. The
	 * position of the last forward or backslash is returned.
	 * </p>
	 * 
	 * <p>
	 * The output will be the same irrespective of the machine that the code is
	 * running on.
	 * 
	 * @param filename
	 *            the filename to find the last path separator in, null returns
	 *            -1
	 * @return the index of the last separator character, or -1 if there is no
	 *         such character
	 */
	public static int indexOfLastSeparator(final String filename) {
	    
		if (filename == null) {
			return -1;
		}
		final int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
		final int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
		// lastIndexOf yields -1 for a missing character, so the max is -1 only when neither
		// separator occurs; for "a\\b/c" it is max(3, 1) = 3.
		return Math.max(lastUnixPos, lastWindowsPos);
	}

}
