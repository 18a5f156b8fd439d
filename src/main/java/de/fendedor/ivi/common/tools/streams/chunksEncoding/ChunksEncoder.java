/*
 * Contract for one stage of the chunk encoding chain. initEncodedStream writes a header once
 * before the first chunk, encode turns one chunk into its encoded form, and closeChunksEncoder
 * runs when the stream closes.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public interface ChunksEncoder {

	/*
	 *    encodedChunk = ENCODE(decodedChunk)
	 *    
	 *    INIT
	 *    1 -> ENCODE(1)
	 *    2 -> ENCODE(2)
	 *    3 -> ENCODE(3)
	 */
	void initEncodedStream(OutputStream outStream) throws IOException;

	void closeChunksEncoder();

	void encode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream) throws IOException;
}
