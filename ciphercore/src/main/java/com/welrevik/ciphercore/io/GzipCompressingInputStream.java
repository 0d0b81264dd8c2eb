/*
 * read hands out bytes from a buffer, and refill replaces that buffer once it is used up. refill
 * pushes up to 8192 source bytes into the GZIPOutputStream and takes whatever compressed bytes it
 * has produced so far. At source end it closes the gzip stream and marks the stream finished.
 */
package com.welrevik.ciphercore.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Yields, as it is read, the gzip form of the stream it wraps. Each refill compresses the next
 * chunk of the source; the gzip trailer follows once the source ends.
 */
public class GzipCompressingInputStream extends InputStream {

	private static final int CHUNK_SIZE = 8192;

	private final InputStream source;
	private final ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
	private final GZIPOutputStream gzipStream;
	private byte[] buffer = new byte[0];
	private int position;
	private boolean finished;

	public GzipCompressingInputStream(InputStream source) throws IOException {
		this.source = source;
		this.gzipStream = new GZIPOutputStream(compressedBytes);
	}

	@Override
	public int read() throws IOException {
		byte[] single = new byte[1];
		return read(single, 0, 1) < 0 ? -1 : single[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A refill can produce no bytes because the deflater may hold input back, so the loop
		// keeps refilling until bytes appear or the stream is finished.
		while (position == buffer.length) {
			if (finished) {
				return -1;
			}
			refill();
		}
		int count = Math.min(len, buffer.length - position);
		System.arraycopy(buffer, position, b, off, count);
		position += count;
		return count;
	}

	private void refill() throws IOException {
		byte[] chunk = new byte[CHUNK_SIZE];
		int count = source.read(chunk);
		if (count < 0) {
			// Closing flushes the remaining deflate output and the gzip trailer into
			// compressedBytes before finished is set.
			gzipStream.close();
			finished = true;
		} else {
			gzipStream.write(chunk, 0, count);
		}
		buffer = compressedBytes.toByteArray();
		// Resetting ensures each refill hands out only bytes that no earlier refill returned.
		compressedBytes.reset();
		position = 0;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
