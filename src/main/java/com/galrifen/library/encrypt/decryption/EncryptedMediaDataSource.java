/*
 * Serves a RandomAccessFile to MediaDataSource consumers on API 23 and later, hiding the encrypted
 * layout when an EncryptIndex is given. Every readAt seeks first, so no call depends on the
 * previous file pointer. The reported size is videoLen. Logical bytes below encryptVideoLen come
 * from videoLen + position and are passed to b.decrypt, while later bytes come from the same
 * offset. Without an index the file is read as is, and close leaves the file open.
 */
package com.galrifen.library.encrypt.decryption;

import android.annotation.TargetApi;
import android.media.MediaDataSource;

import com.galrifen.library.encrypt.EncryptIndex;

import java.io.IOException;
import java.io.RandomAccessFile;

@TargetApi(23)
public class EncryptedMediaDataSource extends MediaDataSource {

    public EncryptIndex index;
    public RandomAccessFile file;

    public EncryptedMediaDataSource(EncryptIndex encryptIndex, RandomAccessFile randomAccessFile) {
        this.index = encryptIndex;
        this.file = randomAccessFile;
    }

    @Override
    public void close() {

    }

    @Override
    public long getSize() throws IOException {
        if (index != null) {
            return index.getVideoLen();
        }
        return file == null ? 0 : file.length();
    }

    @Override
    public int readAt(long position, byte[] buf, int offset, int read) throws IOException {
        int readLength = 0;
        // A null file reports 0 bytes rather than end of stream.
        if (file == null) {
            return readLength;
        }
        if (index != null) {
            if (position >= index.getVideoLen()) {
                return -1;
            }
            // Clamps the request to the logical end: with videoLen 1000, readAt(950) for 100 bytes
            // reads 50.
            read = (int) Math.min(read, index.getVideoLen() - position);
        }
        if (index != null && position < index.getEncryptVideoLen()) {
            long videoLen = index.getVideoLen();
            file.seek(videoLen + position);
            if ((position + read) < index.getEncryptVideoLen()) {
                readLength = file.read(buf, offset, read);
                com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(index, buf, offset, read);
            } else {
                // For position 90, encryptVideoLen 100 and videoLen 1000, this reads 10 bytes from
                // offset 1090. The rest comes from file offset 100, but only if all 10 arrived.
                int videoReadLen = (int) (index.getEncryptVideoLen() - position);
                int readVideoLen = file.read(buf, offset, videoReadLen);
                com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(index, buf, offset, videoReadLen);
                if (readVideoLen == videoReadLen) {
                    file.seek(index.getEncryptVideoLen());
                    offset += videoReadLen;
                    int residualReadLen = read - videoReadLen;
                    readLength = readVideoLen + file.read(buf, offset, residualReadLen);
                } else {
                    readLength = readVideoLen;
                }
            }
        } else {
            file.seek(position);

            readLength = file.read(buf, offset, read);
        }
        return readLength;
    }
}
