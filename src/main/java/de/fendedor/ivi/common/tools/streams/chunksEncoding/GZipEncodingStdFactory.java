/*
 * Returns one new GZipEncoding object per call, used as both encoder and decoder.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;

public class GZipEncodingStdFactory implements ChunksEncodingsFaktory {

	@Override
	public Tuple2<ChunksEncoder, ChunksDecoder> createChunksEncodings() {
		GZipEncoding x = new GZipEncoding();
		return new Tuple2<ChunksEncoder, ChunksDecoder>(x, x);
	}

}
