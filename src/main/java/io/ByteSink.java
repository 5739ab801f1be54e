/*
 * Declares a byte sink that is both an okio Sink and an NIO WritableByteChannel. It exposes its
 * Buffer, typed writes for arrays, ByteStrings, numbers and UTF-8 text, and emit,
 * emitCompleteSegments and flush calls. Every write except writeAll is declared to return a
 * ByteSink, so calls can be chained.
 */
package io;

import java.io.IOException;
import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;
import java.nio.channels.WritableByteChannel;

public interface ByteSink extends Sink, WritableByteChannel {
    Buffer buffer();

    ByteSink emit() throws IOException;

    @Override
    void flush() throws IOException;

    ByteSink write(byte[] bytes) throws IOException;

    ByteSink write(byte[] bytes, int offset, int byteCount) throws IOException;

    ByteSink write(ByteString byteString) throws IOException;

    /**
     * Returns a long rather than the sink, so it ends a chain.
     */
    long writeAll(Source source) throws IOException;

    ByteSink writeByte(int value) throws IOException;

    ByteSink writeDecimalLong(long value) throws IOException;

    ByteSink writeHexadecimalUnsignedLong(long value) throws IOException;

    ByteSink writeInt(int value) throws IOException;

    ByteSink writeShort(int value) throws IOException;

    ByteSink writeUtf8(String string) throws IOException;

    ByteSink emitCompleteSegments() throws IOException;
}
