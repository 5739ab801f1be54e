/*
 * Declares a readable byte source that is both an okio Source and an NIO ReadableByteChannel. It
 * exposes its Buffer, an exhausted check, and request and require calls that take a byte count. It
 * has typed reads of bytes, arrays, ByteStrings, decimal numbers, and shorts, ints and longs in
 * plain and Le forms, plus charset strings, UTF-8 strings and lines. It also offers indexOf,
 * rangeEquals, skip, readAll into a Sink and an InputStream view.
 */
package io;

import java.io.IOException;
import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface ByteSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted() throws IOException;

    long indexOf(byte b) throws IOException;

    InputStream inputStream();

    byte readByte() throws IOException;

    byte[] readByteArray() throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    long readDecimalLong() throws IOException;

    void readFully(byte[] bytes) throws IOException;

    int readInt() throws IOException;

    int readIntLe() throws IOException;

    long readLong() throws IOException;

    long readLongLe() throws IOException;

    long readAll(Sink sink) throws IOException;

    short readShort() throws IOException;

    short readShortLe() throws IOException;

    String readString(Charset charset) throws IOException;

    String readUtf8(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;

    boolean rangeEquals(long offset, ByteString byteString) throws IOException;

    /**
     * request reports through a boolean while require returns nothing, so a shortfall in require
     * can only surface as the declared IOException.
     */
    boolean request(long byteCount) throws IOException;

    void require(long byteCount) throws IOException;

    void readFully(Buffer sink, long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;
}
