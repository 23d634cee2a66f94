/*
 * Wraps a RandomAccessFileDataSource as an InputStream, so code that expects a plain stream can
 * read the decrypted content of a file. The constructor opens the source at once. Reads, skip and
 * available are forwarded to the source. close drops the source, so later reads report end of
 * stream. getLength takes the total size from the encryption index when one exists, and otherwise
 * from the raw file.
 */
package com.galrifen.player.server;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.RandomAccessFileDataSource;

import java.io.IOException;
import java.io.InputStream;

public class DecryptInputStream extends InputStream {

    public RandomAccessFileDataSource reader;
    public byte[] oneByte = new byte[1];

    public DecryptInputStream(String filePath, boolean isPureAudioMode) throws IOException {
        super();
        reader = new RandomAccessFileDataSource(isPureAudioMode);
        reader.open(filePath);
    }


    /**
     * Picks the index's audio length in pure audio mode and its video length otherwise; with no
     * index it falls back to the file size, and it yields 0 if that lookup throws or the stream is
     * closed.
     */
    public long getLength() {
        long length = 0;
        if (reader != null) {
            EncryptIndex index = reader.encryptIndex;
            if (index != null) {
                if (reader.isPureAudioMode) {
                    length = index.getAudioAddLen();
                } else {
                    length = index.getVideoLen();
                }
            } else {
                try {
                    length = reader.file.length();
                } catch (Exception e) {
                }
            }
        }
        return length;
    }

    @Override
    public int available() {
        if (reader == null) {
            return 0;
        }
        long leftCount = reader.bytesRemaining;
        // Clamps to the int range, for example 3,000,000,000 remaining bytes are reported as
        // 2147483647.
        return leftCount >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) leftCount;
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
            // Clearing the field makes a second close a no-op and turns later reads into -1.
            reader = null;
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public int read() throws IOException {
        int result = -1;
        if (reader != null) {
            int count = reader.read(oneByte, 0, oneByte.length);
            if (count > 0) {
                // Masking turns a byte of 0xFF into 255 instead of -1, which callers would take as
                // end of stream; a count of 0 or less leaves the result at -1.
                result = oneByte[0] & 0xFF;
            }
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (reader == null) {
            return -1;
        }
        return reader.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        if (reader == null) {
            return -1;
        }
        return reader.read(buffer, offset, byteCount);
    }

    @Override
    public synchronized void reset() {
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Without an open reader the requested count is reported as skipped
        long skipCount = byteCount;
        if (reader != null) {
            skipCount = reader.seek(byteCount);
        }
        return skipCount;
    }

}
