/*
 * Splits written bytes into chunks of at most chunkSize and passes each one through a chain of
 * ChunksEncoders before writing it to the wrapped stream. The first chunk is preceded by each
 * encoder's header. Every chunk carries its plain size and each encoder's output size as four-byte
 * ints, followed by the final bytes. Encoders must be added before the first chunk goes out.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ChunksEncodeOutputStream extends FilterOutputStream {

	/**
	 * Room beyond the chunk size in both buffers; the decoding side uses it too.
	 */
	public static final int COUNT_EXTRA_BYTES = 128;
	public static final int COUNT_BYTES_DEFAULT = 1024 * 4;
	private boolean inited = false;
	private final int chunkSize;
	private final MyByteArrayOutputStream baos;
	private final MyByteArrayInputStream bais;
	private ChunksEncoder[] chunksEncoders;

	/**
	 * The bytes just produced become the next encoder's input, and the writer gets the reader's
	 * old array as fresh output.
	 */
	private void swapBuffers() {
		byte[] buf = bais.getBuffer();
		bais.init(baos.getBuffer(), 0, baos.getCount());
		baos.setBuffer(buf);
	}

	public ChunksEncodeOutputStream(OutputStream out) {
		this(out, (ChunksEncoder[]) null);
	}

	public ChunksEncodeOutputStream(OutputStream out, ChunksEncoder... chunksEncoders) {
		this(out, COUNT_BYTES_DEFAULT, chunksEncoders);
	}

	public ChunksEncodeOutputStream(OutputStream out, int size, ChunksEncoder... chunksEncoders) {
		super(out);
		this.chunksEncoders = chunksEncoders == null ? new ChunksEncoder[0] : chunksEncoders;
		if (size <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		this.chunkSize = size;
		this.baos = new MyByteArrayOutputStream(size + COUNT_EXTRA_BYTES);
		this.bais = new MyByteArrayInputStream(new byte[size + COUNT_EXTRA_BYTES]);
	}

	public void addChunksEncoder(ChunksEncoder chunksEncoder) {
		if (inited)
			throw new IllegalStateException("Adding of encodes only possible before writing anything!");
		if (chunksEncoders == null)
			chunksEncoders = new ChunksEncoder[1];
		else
			chunksEncoders = Arrays.copyOf(chunksEncoders, chunksEncoders.length + 1);
		chunksEncoders[chunksEncoders.length - 1] = chunksEncoder;
	}

	private void flushBuffer() throws IOException {
		// An empty buffer writes nothing, so headers appear only with the first non-empty chunk.
		if (baos.getCount() > 0) {
			if (!inited) {
				inited = true;
				for (int i = 0; i < chunksEncoders.length; i++)
					chunksEncoders[i].initEncodedStream(out);
			}
			// Example with one gzip encoder and a full chunk: 4096 is written, then the compressed
			// size such as 1500, then those 1500 bytes.
			StreamTools.writeIntToOutputStream(baos.getCount(), out);
			for (int i = 0; i < chunksEncoders.length; i++) {
				swapBuffers();
				chunksEncoders[i].encode(bais, baos);
				StreamTools.writeIntToOutputStream(baos.size(), out);
			}
			baos.writeTo(out);
			out.flush();
			baos.reset();
		}
	}

	@Override
	public void write(int b) throws IOException {
		// A full chunk is sent only when another byte arrives, or on flush or close.
		if (baos.getCount() >= chunkSize)
			flushBuffer();
		baos.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (baos.getCount() >= chunkSize)
				flushBuffer();

			// Writing 10000 bytes at the default size sends two chunks of 4096 and keeps 1808
			// bytes buffered until flush or close.
			int w = Math.min(chunkSize - baos.getCount(), len);
			baos.write(b, off, w);
			off += w;
			len -= w;
		}
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
		out.flush();
	}

	@Override
	public void close() throws IOException {
		// The last chunk goes out first, then a negative size as the end marker.
		flushBuffer();
		StreamTools.writeIntToOutputStream(-1, out);
		super.close();
		// The encoders' close hooks run after the wrapped stream is closed.
		for (int i = 0; i < chunksEncoders.length; i++) {
			chunksEncoders[i].closeChunksEncoder();
		}
	}

}
