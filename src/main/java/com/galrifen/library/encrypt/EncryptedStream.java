package com.galrifen.library.encrypt;

import java.io.Closeable;
import java.io.IOException;

/**
 * A seekable source of encrypted bytes (a local file or a remote download), read like a
 * RandomAccessFile.
 */
public interface EncryptedStream extends Closeable {

    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    void seek(long pos) throws IOException;

    long length() throws IOException;
}
