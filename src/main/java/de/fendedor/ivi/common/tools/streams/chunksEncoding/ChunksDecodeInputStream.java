/*
 * Reverses ChunksEncodeOutputStream. It reads the decoders' headers once, then for each chunk a
 * list of size ints and the encoded bytes. It runs the decoders from last to first and serves the
 * plain bytes from memory. Two buffers trade arrays after every step: the writer receives a
 * stage's output and the reader exposes it to the next stage. A negative size ends the stream, and
 * decoders must be given in the same order as the encoders were.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ChunksDecodeInputStream extends FilterInputStream {

	/**
	 * This is set on the first fill, and decoders may only be added before that.
	 */
	private boolean inited = false;
	private boolean ended = false;

	private MyByteArrayOutputStream baos;
	private MyByteArrayInputStream bais;
	private ChunksDecoder[] chunksDecoders;
	/**
	 * Index 0 is the plain chunk size and index k is the size after k encoders. The last entry is
	 * the number of bytes stored on the stream.
	 */
	private int[] encodingSizes;

	public ChunksDecodeInputStream(InputStream in) {
		this(in, (ChunksDecoder[]) null);
	}

	public ChunksDecodeInputStream(InputStream in, ChunksDecoder... chunksDecoders) {
		super(in);
		this.chunksDecoders = chunksDecoders != null ? chunksDecoders : new ChunksDecoder[0];
		this.baos = new MyByteArrayOutputStream(ChunksEncodeOutputStream.COUNT_BYTES_DEFAULT + ChunksEncodeOutputStream.COUNT_EXTRA_BYTES);
		// The reader starts empty, so the first read triggers fillBuffer.
		this.bais = new MyByteArrayInputStream(new byte[ChunksEncodeOutputStream.COUNT_BYTES_DEFAULT + ChunksEncodeOutputStream.COUNT_EXTRA_BYTES], 0, 0);
	}

	/**
	 * The reader takes over the writer's array and count, and the writer gets the reader's old
	 * array to fill next.
	 */
	private void swapBuffers() {
		byte[] buf = bais.getBuffer();
		bais.init(baos.getBuffer(), 0, baos.getCount());
		baos.setBuffer(buf);
	}

	public void addChunksDecoder(ChunksDecoder chunksDecoder) {
		if (inited)
			throw new IllegalStateException("Adding of encodes only possible before writing anything!");
		if (chunksDecoders == null)
			chunksDecoders = new ChunksDecoder[1];
		else
			chunksDecoders = Arrays.copyOf(chunksDecoders, chunksDecoders.length + 1);
		chunksDecoders[chunksDecoders.length - 1] = chunksDecoder;
	}

	private boolean fillBuffer() throws IOException {
		if (ended)
			return false;
		// A new chunk is fetched only once the current one is used up. Otherwise the method
		// returns true without touching the stream.
		if (bais.available() == 0) {
			int len = 0;
			if (!inited) {
				inited = true;
				encodingSizes = new int[chunksDecoders.length + 1];
				for (int i = 0; i < chunksDecoders.length; i++)
					chunksDecoders[i].initDecodingStream(in);
			}
			{
				len = -1;
				int i = 0;
				// Example with one gzip decoder: sizes 4096 and 1500 are read. len becomes 4096,
				// the largest size, used for capacity. chunkSize becomes 1500, the number of bytes
				// to read.
				for (; i < encodingSizes.length; i++) {
					encodingSizes[i] = StreamTools.readIntFromInputStream(in);
					// A negative size, such as the -1 written on close, ends the stream for good.
					if (encodingSizes[i] < 0) {
						ended = true;
						return false;
					}
					if (encodingSizes[i] > len)
						len = encodingSizes[i];
				}
				i--;
				int chunkSize = encodingSizes[i];
				// read the chunk
				baos.ensureCapacity(len + ChunksEncodeOutputStream.COUNT_EXTRA_BYTES);
				len = 0;
				byte[] buf = baos.getBuffer();
				while (len < chunkSize) {
					int w = in.read(buf, len, chunkSize - len);
					if (w < 0 && (len < chunkSize))
						throw new IOException("Unexpectec end of stream!  read:" + len + " - expected:" + (chunkSize));
					len += w;
				}
				baos.setCount(chunkSize);
			}
			// Decoder i turns encodingSizes[i+1] bytes into encodingSizes[i] bytes, and any other
			// result size is treated as corruption.
			for (int i = chunksDecoders.length - 1; i >= 0; i--) {
				swapBuffers();
				chunksDecoders[i].decode(bais, baos, encodingSizes[i], encodingSizes[i + 1]);
				if (baos.size() != encodingSizes[i])
					throw new IOException("Corrupt stream: unexpected decompress size! got:" + baos.size() + " - expected:" + encodingSizes[i]);
			}
			// The final swap moves the plain bytes into the reader that the read methods serve
			// from.
			swapBuffers();
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (bais.available() == 0)
			fillBuffer();
		return bais.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = 0;
		while (len > 0) {
			// The loop keeps filling across chunk boundaries until len bytes are copied. -1 is
			// returned only when the stream ended before any byte.
			if (bais.available() == 0 && !fillBuffer())
				return read > 0 ? read : -1;
			int w = bais.read(b, off, len);
			off += w;
			len -= w;
			read += w;
		}
		return read;
	}

	@Override
	public long skip(long len) throws IOException {
		long read = 0;
		while (len > 0) {
			if (bais.available() == 0 && !fillBuffer())
				break;
			long w = bais.skip(len);
			len -= w;
			read += w;
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		// The underlying stream is closed first, and then each decoder's close hook runs.
		super.close();
		for (int i = 0; i < chunksDecoders.length; i++) {
			chunksDecoders[i].closeChunksDecoder();
		}
	}
}
