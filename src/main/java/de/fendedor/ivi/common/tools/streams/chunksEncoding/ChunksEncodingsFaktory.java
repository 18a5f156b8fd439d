/*
 * Supplies a matching encoder and decoder pair for the chunk streams.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;

public interface ChunksEncodingsFaktory {
	Tuple2<ChunksEncoder, ChunksDecoder> createChunksEncodings();
}
