/*
 * Stand-in for net.sf.andpdf.nio.ByteBuffer of the Android PDF renderer (not served): it only
 * wraps the NIO buffer that PdfConvert maps, for com.sun.pdfview.PDFFile to read.
 */
package net.sf.andpdf.nio;

/**
 * The renderer's ByteBuffer also passes get, position and remaining through to the wrapped buffer,
 * but this one has none of them.
 */
public class ByteBuffer {
	private java.nio.ByteBuffer mBuffer;

	private ByteBuffer(java.nio.ByteBuffer buffer) {
		mBuffer = buffer;
	}

	public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
		return new ByteBuffer(buffer);
	}

	/** The remaining bytes, read without moving the buffer's position. */
	public byte[] toBytes() {
		java.nio.ByteBuffer b = mBuffer.duplicate();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		return bytes;
	}
}
