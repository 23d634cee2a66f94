/*
 * Reads a content uri through a FileInputStream on its asset file descriptor and serves it as a
 * RandomReader that tracks position and bytesRemaining. open parses the path, opens the stream and
 * fetches an EncryptIndex through b.getEncryptIndex. seek must come next: bytesRemaining starts at
 * 0, and read returns -1 until seek sets it. A FileInputStream only skips forward, so seek, and
 * any read that crosses encryptVideoLen, close and reopen the uri before skipping. With an index,
 * logical positions below encryptVideoLen are read from videoLen + position and passed to
 * b.decrypt, and later positions are read from the same offset.
 */
package com.galrifen.library.encrypt.decryption;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.galrifen.library.encrypt.EncryptIndex;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class ContentDataSource implements RandomReader {

    public Context context;

    /**
     * Logical offset in the decrypted view, not the file offset; only positive read counts advance
     * it.
     */
    public long position;
    /**
     * Bytes left from position, set by seek; a value of 0 makes read return -1.
     */
    public long bytesRemaining;

    /**
     * When true, seek targets the audioAddLen bytes that follow videoLen + encryptVideoLen, and
     * read never decrypts.
     */
    public boolean isPureAudioMode;
    public final ContentResolver resolver;

    /**
     * Kept so seek, and a read that crosses encryptVideoLen, can reopen the same uri.
     */
    public Uri uri;
    /**
     * Null when b.getEncryptIndex returns nothing; seek and read then treat the uri as plain
     * bytes, offset by the descriptor's start offset.
     */
    public EncryptIndex encryptIndex;
    public AssetFileDescriptor assetDescriptor;
    public FileInputStream inputStream;

    /**
     * Constructs a new data source.
     *
     * @param isPureAudioMode whether only the audio part is read
     * @param context used to open the content uri
     */
    public ContentDataSource(boolean isPureAudioMode, @NonNull Context context) {
        this.isPureAudioMode = isPureAudioMode;
        this.resolver = context.getContentResolver();
        this.context = context;

    }

    /**
     * Opens a fresh descriptor and stream and overwrites both fields, so callers close the
     * previous pair first. Throws IOException for a null uri and FileNotFoundException when the
     * resolver returns null.
     */
    public final void openUri(Uri _uri) throws IOException {
        if (_uri == null) {
            throw new IOException("Uri is null...");
        }

        assetDescriptor = resolver.openAssetFileDescriptor(_uri, "r");
        if (assetDescriptor == null) {
            throw new FileNotFoundException("Could not open file descriptor for: " + _uri);
        }

        inputStream = new FileInputStream(assetDescriptor.getFileDescriptor());
    }

    @Override
    public long available() {
        return bytesRemaining;
    }

    @Override
    public void close() throws IOException {
        // The descriptor is closed in the finally block, so both fields end up null even when
        // closing the stream fails. Only a stream failure is rethrown; a descriptor failure is
        // printed.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            inputStream = null;
            try {
                if (assetDescriptor != null) {
                    assetDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                assetDescriptor = null;
            }
        }
    }

    @Override
    public void open(@NonNull String path) throws IOException {
        uri = Uri.parse(path);

        openUri(uri);
        // The index is looked up from the path string after the stream is open; a null result
        // switches seek and read to the plain path.
        encryptIndex = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(path, context);
    }


    @Override
    public long seek(long position) throws IOException {

        long remaining;
        long skip;
        // reopen the stream so the skip counts from the start of the uri
        close();
        openUri(uri);
        // Example with videoLen 1000 and encryptVideoLen 100: seek(40) skips 1040 bytes and leaves
        // 960; seek(500) skips 500 and leaves 500; in audio mode seek(0) skips 1100 and leaves
        // audioAddLen.
        if (encryptIndex != null) {
            if (isPureAudioMode) {
                skip = encryptIndex.getVideoLen() + encryptIndex.getEncryptVideoLen();
                remaining = encryptIndex.getAudioAddLen();
            } else {
                skip = position < encryptIndex.getEncryptVideoLen() ?
                        encryptIndex.getVideoLen() : 0;
                remaining = encryptIndex.getVideoLen();
            }

            skip += position;
            inputStream.skip(skip);
            remaining -= position;
        } else {
            // The skip includes the descriptor's start offset, and that offset is then subtracted,
            // so inputStreamSkipped counts only bytes past it. Any value other than position means
            // the stream ended early.
            long assetFileDescriptorOffset = this.assetDescriptor.getStartOffset();
            long inputStreamSkipped = inputStream.skip(assetFileDescriptorOffset + position) - assetFileDescriptorOffset;
            if (inputStreamSkipped != position) {
                throw new EOFException();
            }

            long assetFileDescriptorLength = assetDescriptor.getLength();
            // With an unknown length the channel size is used instead; a size of 0 yields -1,
            // which the check below turns into EOFException.
            if (assetFileDescriptorLength == AssetFileDescriptor.UNKNOWN_LENGTH) {
                FileChannel channel = inputStream.getChannel();
                long channelSize = channel.size();
                remaining = channelSize == 0 ? -1L : channelSize - channel.position();
            } else {
                remaining = assetFileDescriptorLength - inputStreamSkipped;
            }
        }
        bytesRemaining = remaining;

        // Both fields are stored before the check, so after an EOFException they hold the failed
        // target.
        this.position = position;
        if (bytesRemaining < 0) {
            throw new EOFException();
        }
        return position;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 even at the end; an exhausted source returns -1.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }

        int read = 0;
        if (encryptIndex != null && !this.isPureAudioMode) {
            // If the buffer or stream is null, nothing is read and 0 is returned.
            if (buffer != null && inputStream != null) {
                try {
                    if (position < encryptIndex.getEncryptVideoLen()) {
                        // The whole request lies in the encrypted prefix, which seek has
                        // positioned at videoLen + position in the file.
                        if ((position + readLength) < encryptIndex.getEncryptVideoLen()) {

                            read = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, readLength);
                        } else {
                            // Bytes left in the encrypted prefix: position 90 with encryptVideoLen
                            // 100 gives 10, and the remaining bytes then come from file offset
                            // 100.
                            int videoReadLen = (int) (encryptIndex.getEncryptVideoLen() - position);

                            read = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, videoReadLen));
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(encryptIndex, buffer, offset, videoReadLen);

                            // The second read happens only when the whole prefix remainder
                            // arrived; after a short read, just that part is returned.
                            if (read == videoReadLen) {
                                // reopen the stream to continue behind the encrypted part
                                close();
                                openUri(uri);

                                inputStream.skip(encryptIndex.getEncryptVideoLen());
                                offset += videoReadLen;
                                readLength -= videoReadLen;

                                // Bounding by bytesRemaining - read keeps the total within what
                                // seek allowed.
                                read += inputStream.read(buffer, offset, (int) Math.min(bytesRemaining - read, readLength));
                            }
                        }
                    } else {
                        // Past the prefix, logical and file offsets coincide, so reading continues
                        // where seek left the stream.
                        read = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                    }
                } catch (IOException e) {
                    // Failures here are rethrown to the caller.
                    throw e;
                }
            }
        } else {
            read = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        }

        // position and bytesRemaining change only for positive counts.
        if (read > 0) {
            position += read;
            bytesRemaining -= read;
        }

        return read;
    }


}
