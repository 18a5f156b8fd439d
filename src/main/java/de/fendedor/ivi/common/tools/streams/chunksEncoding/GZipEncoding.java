/*
 * Chunk stage that compresses each chunk into its own complete GZIP stream and decompresses it
 * again, using a four-byte marker as its header. No state is kept between chunks.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipEncoding implements ChunksDecoder, ChunksEncoder {

	public static int MAGIG_NUMBER = 460585665;

	public void decode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream, int origSize, int compressedSize) throws IOException {
		GZIPInputStream gzipIn = new GZIPInputStream(inStream);
		outStream.ensureCapacity(origSize);
		int off = 0;
		int s;
		// Reading stops at the end of the GZIP data, or once origSize bytes fill the buffer,
		// because a zero-length read then returns 0.
		while ((s = gzipIn.read(outStream.getBuffer(), off, origSize - off)) > 0) {
			off += s;
		}
		// The count is what was actually inflated, and the caller compares it with the expected
		// size.
		outStream.setCount(off);
		gzipIn.close();
	}

	@Override
	public void initDecodingStream(InputStream inStream) throws IOException {
		if (StreamTools.readIntFromInputStream(inStream) != GZipEncoding.MAGIG_NUMBER)
			throw new IOException("Header uncomplete!");
	}

	@Override
	public void encode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream) throws IOException {
		GZIPOutputStream gzipOut = new GZIPOutputStream(outStream);
		gzipOut.write(inStream.getBuffer(), 0, inStream.getCount());
		// finish writes the GZIP trailer, so each chunk decodes on its own.
		gzipOut.finish();
		gzipOut.close();
	}

	@Override
	public void initEncodedStream(OutputStream outStream) throws IOException {
		StreamTools.writeIntToOutputStream(GZipEncoding.MAGIG_NUMBER, outStream);
	}

	@Override
	public void closeChunksDecoder() {
	}

	@Override
	public void closeChunksEncoder() {
	}

}
