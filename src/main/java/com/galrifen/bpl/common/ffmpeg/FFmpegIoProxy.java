/*
 * Declares the file-like operations each I/O proxy implements for a named source: open, read,
 * seek, tell, length and close.
 */
package com.galrifen.bpl.common.ffmpeg;

import java.nio.ByteBuffer;

public interface FFmpegIoProxy {
    long readBytes(byte[] buffer, long offset, long size);
    long readBuffer(ByteBuffer buffer, long offset, long size);
    long length();
    int isLocalFile();
    long seek(long off);
    long tell();
    int open(String fileName);
    int close();
}
