/*
 * Reads a local file as a RandomReader, mapping logical positions through an EncryptIndex parsed
 * at open unless skipIndex is set. The mapping matches the content-uri reader: logical bytes below
 * encryptVideoLen sit at videoLen + position and go through b.decrypt, later ones sit at the same
 * offset, and audio mode reads audioAddLen bytes after videoLen + encryptVideoLen.
 * RandomAccessFile seeks directly, so no reopening is needed. read returns -1 until seek sets
 * bytesRemaining.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileDataSource implements RandomReader {

    public RandomAccessFile file;
    public EncryptIndex encryptIndex;
    public boolean isPureAudioMode;

    public long position;
    public long bytesRemaining;

    /**
     * Must be set before open; when true, no index is parsed and the file is read unchanged.
     */
    public boolean skipIndex;

    public RandomAccessFileDataSource(boolean isPureAudioMode) {
        this.isPureAudioMode = isPureAudioMode;
    }

    @Override
    public long available() {
        return bytesRemaining;
    }

    /**
     * Clearing the field makes a second close a no-op; open must run again before reading.
     */
    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public void open(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        if(!skipIndex) {
            // A null result here makes seek and read treat the file as plain bytes.
            encryptIndex = DataSourceUtils.parseIndexFromFile(file);
        }
    }

    @Override
    public long seek(long position) throws IOException {
        if (encryptIndex != null) {
            long skip;
            long remaining;
            if (isPureAudioMode) {
                skip = encryptIndex.getVideoLen() + encryptIndex.getEncryptVideoLen();
                remaining = encryptIndex.getAudioAddLen();
            } else {
                remaining = encryptIndex.getVideoLen();
                if (position < encryptIndex.getEncryptVideoLen()) {
                    skip = encryptIndex.getVideoLen();
                } else {
                    skip = 0;
                }
            }

            skip += position;
            // Offsets past the end are clamped to the file length, so the pointer never moves
            // beyond the end.
            if (skip >= file.length()) {
                file.seek(file.length());
            } else {
                file.seek(skip);
            }
            bytesRemaining = remaining - position;

        } else {
            long newPosition = position < file.length() ? position : file.length();
            file.seek(newPosition);
            bytesRemaining = file.length() - position;
        }
        this.position = position;
        // Unlike the stream and content readers, a seek past the end does not throw.
        // bytesRemaining becomes 0 and position becomes the file length, which is returned, so the
        // next read returns -1.
        if (bytesRemaining < 0) {
            bytesRemaining = 0;
            this.position = file.length();
        }
        return this.position;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }
        int read = 0;
        if (encryptIndex != null && !this.isPureAudioMode) {
            if (buffer != null && file != null) {
                try {
                    if (position < encryptIndex.getEncryptVideoLen()) {
                        if ((position + readLength) < encryptIndex.getEncryptVideoLen()) {
                            read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, readLength);
                        } else {
                            // With videoLen 1000, encryptVideoLen 100 and position 90, 10 bytes
                            // are read from offset 1090, and then the pointer moves to 100 for the
                            // rest.
                            int videoReadLen = (int) (encryptIndex.getEncryptVideoLen() - position);
                            read = file.read(buffer, offset, (int) Math.min(bytesRemaining, videoReadLen));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, videoReadLen);
                            if (read == videoReadLen) {
                                file.seek(encryptIndex.getEncryptVideoLen());
                                offset += videoReadLen;
                                readLength -= videoReadLen;
                                read += file.read(buffer, offset, (int) Math.min(bytesRemaining - read, readLength));
                            }
                        }
                    } else {
                        read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    String log = "readEncryptVideo:" + "currentPosition=" + position + ","
                            + "bytesRemaining=" + bytesRemaining
                            + ",buffer.length=" + buffer.length + ",offset=" + offset + ","
                            + "readLength=" + readLength + ","
                            + "file_length=" + file.length() + ","
                            + "file_pointer=" + file.getFilePointer() + ","
                            + "isPureAudioMode=" + isPureAudioMode + ","
                            + "e=" + LogUtil.stackTraceToString(e);
                    throw new ArrayIndexOutOfBoundsException(log);
                }

            }
        } else {
            read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        }
        // position and bytesRemaining change only for positive counts.
        if (read > 0) {
            position += read;
            bytesRemaining -= read;
        }
        return read;
    }
}
