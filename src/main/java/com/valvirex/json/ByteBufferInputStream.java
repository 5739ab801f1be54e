/*
 * Adapts a ByteBuffer to InputStream. Reads take bytes from the buffer's position up to its limit
 * and return -1 once none remain. close clears the buffer's position and limit without freeing it.
 */
package com.valvirex.json;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * an implementation of InputStream with a java.nio.ByteBuffer
 */
public class ByteBufferInputStream extends InputStream {
	private ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer byteBuffer) {
		buffer = byteBuffer;
	}

	@Override
	public int available() throws IOException {
		return buffer.remaining();
	}

	@Override
	public void close() throws IOException {
		buffer.clear();
	}

	@Override
	public int read() throws IOException {
		if (buffer.hasRemaining()) {
			// Masking with 0xFF maps the signed byte to 0..255, so -1 stays reserved for end of
			// stream.
			return buffer.get() & 0xFF;
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (this.buffer.hasRemaining()) {
			int count = Math.min(this.buffer.remaining(), length);
			this.buffer.get(buffer, offset, count);
			return count;
		}
		return -1;
	}
}
