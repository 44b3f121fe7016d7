/*
 * Stand-in for net.sf.andpdf.refs.HardReference of the Android PDF renderer (not served): only
 * the cache switch that PdfConvert sets. pdfbox keeps no such cache, so nothing reads it.
 */
package net.sf.andpdf.refs;

/**
 * Unlike the renderer's HardReference, this holds no object and has no get().
 */
public class HardReference {
	public static boolean sKeepCaches = true;
}
