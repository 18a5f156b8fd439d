/*
 * Counterpart of ChunksEncoder. initDecodingStream reads and checks the header once, and decode
 * turns one encoded chunk back into origSize bytes in the output buffer.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;

public interface ChunksDecoder {

	/*
	 *    decodedChunk = DECODE(encodedChunk)
	 *    
	 *    
	 */
	void initDecodingStream(InputStream inStream) throws IOException;

	void closeChunksDecoder();

	void decode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream, int origSize, int encodedSize) throws IOException;
}
