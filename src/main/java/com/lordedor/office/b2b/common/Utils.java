/*
 * Copies every file in the app's "image" asset folder into the app's private files directory under
 * the same name and reports the names copied.
 */
package com.lordedor.office.b2b.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils{
	
	public static String[] copyTestFiles(Context context) {
		AssetManager am = context.getResources().getAssets();
		try {
			// The listed names are returned even if a single copy fails, because saveAssets prints
			// its errors itself instead of throwing.
			String[] asserts = am.list("image");
			for (String filename : asserts) {
				saveAssets(context, "image/", filename, filename);
			}
			
			return asserts;
		}
		catch( IOException ex ) {
			ex.printStackTrace();

			// Null only when listing the asset folder fails.
			return null;
		}
	}
	
	
	/**
	 * MODE_PRIVATE overwrites an existing file of that name.
	 */
	private static void saveAssets(Context context, String path, String assetFilename, String targetFilename){
	    try {
	        AssetManager am = context.getResources().getAssets();
	        InputStream is = am.open(path + assetFilename);

	        //---------------------------------------------------------------------------
	        // write into the app's files directory
	        //---------------------------------------------------------------------------
	        FileOutputStream fos = context.openFileOutput(targetFilename, Context.MODE_PRIVATE);
	        try{
	            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	            byte[] buff = new byte[1024];
	            int read = 0;
	            while((read=(is.read(buff)))!=-1){
	                fos.write(buff, 0, read);
	            }
	        }catch(IOException e){
	            // Rethrown so the finally block closes both streams before the outer catch prints
	            // the error.
	            throw e;
	        }finally{
	            if(is != null){
	                is.close();
	            }
	            if(fos != null){
	                fos.close();
	            }
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
}
