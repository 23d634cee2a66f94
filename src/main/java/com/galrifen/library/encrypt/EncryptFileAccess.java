/*
 * Implements EncryptedStream by delegating every call to one RandomAccessFile, so reads, seeks and
 * length come straight from the file.
 */
package com.galrifen.library.encrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptFileAccess implements EncryptedStream {

    public final RandomAccessFile file;

    /**
     * mode follows RandomAccessFile, such as "r" or "rw"; throws FileNotFoundException if the file
     * cannot be opened.
     */
    public EncryptFileAccess(File file, String mode) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, mode);
    }

    /**
     * close() closes the wrapped file, so this object takes ownership of it.
     */
    public EncryptFileAccess(RandomAccessFile file) {
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return file.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    @Override
    public long length() throws IOException {
        return file.length();
    }
}
