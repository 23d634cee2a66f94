/*
 * Reads an EncryptedStream as a RandomReader, using the same logical-to-stored mapping as the file
 * reader together with the stream's own seek and length. open always throws, so stream and
 * encryptIndex are assigned directly before seek and read; a null encryptIndex means the stream is
 * read unchanged. read returns -1 until seek sets bytesRemaining.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.EOFException;
import java.io.IOException;

public class StreamDataSource implements RandomReader {

    /**
     * Once assigned, the stream belongs to this reader: close closes it and clears the field.
     */
    public EncryptedStream stream;
    public EncryptIndex encryptIndex;
    public boolean isPureAudioMode;

    public long position;
    public long bytesRemaining;

    public StreamDataSource(boolean isPureAudioMode) {
        this.isPureAudioMode = isPureAudioMode;
    }

    @Override
    public long available() {
        return bytesRemaining;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    @Override
    @Deprecated
    public void open(String path) throws IOException {
        throw new RuntimeException("please call setDataInput method");
    }

    @Override
    public long seek(long position) throws IOException {
        // No clamping here: the computed offset goes straight to stream.seek. With videoLen 1000
        // and encryptVideoLen 100, seek(40) targets 1040 with 960 bytes remaining.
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
            stream.seek(skip);
            bytesRemaining = remaining - position;

        } else {
            stream.seek(position);
            bytesRemaining = stream.length() - position;
        }

        this.position = position;
        // A negative remainder, such as seek(1200) with videoLen 1000, throws EOFException after
        // position has already been stored.
        if (bytesRemaining < 0) {
            throw new EOFException();
        }
        return position;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }
        int read = 0;
        // In audio mode or without an index, bytes pass through without b.decrypt, bounded only by
        // bytesRemaining.
        if (encryptIndex != null && !this.isPureAudioMode) {
            if (buffer != null && stream != null) {
                try {
                    if (position < encryptIndex.getEncryptVideoLen()) {
                        if ((position + readLength) < encryptIndex.getEncryptVideoLen()) {
                            read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, readLength);
                        } else {
                            // Bytes left in the encrypted prefix. Only when all of them arrive
                            // does the stream jump to encryptVideoLen, where logical and stored
                            // offsets coincide, to read the rest.
                            int videoReadLen = (int) (encryptIndex.getEncryptVideoLen() - position);
                            read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, videoReadLen));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, videoReadLen);
                            if (read == videoReadLen) {
                                stream.seek(encryptIndex.getEncryptVideoLen());
                                offset += videoReadLen;
                                readLength -= videoReadLen;
                                read += stream.read(buffer, offset, (int) Math.min(bytesRemaining - read, readLength));
                            }
                        }
                    } else {
                        read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    String log = "readEncryptVideo:" + "currentPosition=" + position + ","
                            + "bytesRemaining=" + bytesRemaining
                            + ",buffer.length=" + buffer.length + ",offset=" + offset + ","
                            + "readLength=" + readLength + ","
                            + "file_length=" + stream.length() + ","
                            + "isPureAudioMode=" + isPureAudioMode + ","
                            + "e=" + LogUtil.stackTraceToString(e);
                    throw new ArrayIndexOutOfBoundsException(log);
                }

            }
        } else {
            read = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        }
        // position and bytesRemaining change only for positive counts.
        if (read > 0) {
            position += read;
            bytesRemaining -= read;
        }
        return read;
    }
}
