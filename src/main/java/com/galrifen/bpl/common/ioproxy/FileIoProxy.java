/*
 * Serves a local path through a read-only RandomAccessFile, which keeps its own position, so seek,
 * tell and length pass straight through to it. Reads, seek, tell and length return -1 while no
 * file is open or when an I/O exception is caught. close nulls the file so a later open can create
 * a new one.
 */
package com.galrifen.bpl.common.ioproxy;

import com.galrifen.bpl.common.ffmpeg.FFmpegIoProxy;
import com.galrifen.bpl.common.util.LogUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class FileIoProxy implements FFmpegIoProxy {
    public RandomAccessFile file;

    @Override
    public int open(String fileName) {
        try {
            // An open file is kept and fileName is ignored. An open failure, such as a missing
            // path, gives -1.
            if (this.file == null) {
                this.file = new RandomAccessFile(fileName, "r");
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int close() {
        try {
            if (this.file != null) {
                this.file.close();
                this.file = null;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int isLocalFile() {
        // Reports 0, where ContentIoProxy reports 2.
        return 0;
    }

    @Override
    public long readBytes(byte[] buffer, long offset, long size) {
        try {
            if (this.file != null) {
                // offset indexes into buffer, and -1 at end of file passes straight through.
                return (long) this.file.read(buffer, (int) offset, (int) size);
            }
            return -1L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    @Override
    public long readBuffer(ByteBuffer buffer, long offset, long size) {
        if (this.file == null) {
            return -1L;
        }
        // Allocates size bytes per call and copies what is read to the buffer's current position.
        // offset is not used, and 0 or -1 is logged and returned.
        byte[] readBuf = new byte[(int) size];
        try {
            int readSize = this.file.read(readBuf, 0, (int) size);
            if (((long) readSize) <= 0) {
                LogUtils.error("FFmpegFileProxyImpl", "proxy_read read=" + readSize);
                return (long) readSize;
            }
            LogUtils.debug("FFmpegFileProxyImpl", "proxy_read read=" + readSize);
            buffer.put(readBuf, 0, readSize);
            return (long) readSize;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    @Override
    public long length() {
        try {
            if (this.file != null) {
                return this.file.length();
            }
            return -1L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    @Override
    public long seek(long off) {
        try {
            if (this.file != null) {
                // RandomAccessFile allows a seek past the end without growing the file; a negative
                // offset throws and yields -1.
                this.file.seek(off);
                return this.file.getFilePointer();
            }
            return -1L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    @Override
    public long tell() {
        try {
            if (this.file != null) {
                return this.file.getFilePointer();
            }
            return -1L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
