/*
 * Reads big-endian integers and UTF-8 strings one after another from a byte array, moving the
 * public cursor pos forward after each read. The index parsers build one over an index region and
 * must call its reads in the same field order the region was written in.
 */
package com.galrifen.library.encrypt.decryption;

import java.nio.charset.Charset;

public final class ByteReader {

    // 字节数据
    public byte[] data;
    // 当前读取位置
    public int pos;
    /**
     * Set to the array length and used only by callers that move pos by hand, such as the 32-byte
     * skip in PlainIndexParser; the read methods do not check it.
     */
    public int limit;

    public ByteReader(byte[] by) {
        super();
        data = by;
        limit = data.length;
    }

    /**
     * Masking each byte with 0xff stops sign extension, so bytes 00 00 01 2C give 300. Reading
     * past the end throws ArrayIndexOutOfBoundsException, which the parsers catch.
     */
    public int readInt() {
        return (data[pos++] & 0xff) << 24 |
                (data[pos++] & 0xff) << 16 |
                (data[pos++] & 0xff) << 8 |
                data[pos++] & 0xff;
    }

    public long readLong() {
        return (data[pos++] & 0xffL) << 56 |
                (data[pos++] & 0xffL) << 48 |
                (data[pos++] & 0xffL) << 40 |
                (data[pos++] & 0xffL) << 32 |
                (data[pos++] & 0xffL) << 24 |
                (data[pos++] & 0xffL) << 16 |
                (data[pos++] & 0xffL) << 8 |
                data[pos++] & 0xffL;
    }

    /**
     * A len that runs past the array throws before pos moves, so a failed read leaves the cursor
     * where it was.
     */
    public String readString(int len) {
        Charset set = Charset.forName("UTF-8");
        String temp = new String(data, pos, len, set);
        pos += len;
        return temp;
    }
}
