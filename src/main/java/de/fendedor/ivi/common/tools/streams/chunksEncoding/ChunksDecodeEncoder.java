/*
 * A single type for objects that act as both the encoding and the decoding side of a stage.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

public interface ChunksDecodeEncoder extends ChunksEncoder, ChunksDecoder {
}
