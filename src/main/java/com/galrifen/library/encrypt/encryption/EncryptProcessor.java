/*
 * Assembles an encrypted video container in stages that share one EncryptIndex and one output file
 * handle. Each stage takes its seek offset from lengths that earlier stages recorded in the index.
 * It writes its piece into the output file at encryptPath, or into the ad temp file for the ad
 * index, then records a new length and a state number in the index. After success, all stages but
 * encryptIndexWithRetry serialize the index through writeIndexFile and return that call's result.
 * Each stage tries up to five times, 10 ms apart, and success is signalled by the message
 * "encrypt_success".
 */
package com.galrifen.library.encrypt.encryption;

import com.euler.engine.EngineTool;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.extfile.RandomAccessFileCompat;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.log.LogUtil;
import com.galrifen.library.encrypt.tool.FileHeaderReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class EncryptProcessor {

    public static final String TAG = "b";
    /**
     * Shared progress record; nothing in this class assigns it, so the caller must set it before
     * any stage runs, otherwise the stages fail on the first index call.
     */
    public EncryptIndex index;
    /**
     * Opened lazily by openEncryptFile and kept open across stages; closeEncryptFile closes it and
     * nulls it so the next attempt reopens it.
     */
    public RandomAccessFileCompat encryptFile;
    public EncryptOptions.ResolvedOptions options;

    /**
     * Only a ResolvedOptions gets through; a plain EncryptOptions or null (instanceof is false for
     * null) is rejected with a RuntimeException.
     */
    public EncryptProcessor(EncryptOptions options) {
        if (!(options instanceof EncryptOptions.ResolvedOptions)) {
            throw new RuntimeException("Encrypt config must not be null!");
        }
        this.options = (EncryptOptions.ResolvedOptions) options;
    }

    /**
     * Copies the start of the ad temp file to offset 0 of the output file, up to
     * index.getEncryptVideoLen() bytes, in chunks of at most 8 KB. With a limit of 20000 the reads
     * are 8192 and 8192, then the chunk shrinks to 3616 and the loop stops at 20000. A shorter ad
     * file stops at end of file. On success the count becomes adAddLen and the state becomes 6.
     * After five failures it returns code 111 with the last stack trace.
     */
    public final EncryptResult encryptAdVideo() {
        //encrypt ad file
        String message = "Add AD file fail!";
        for (int i = 0; i < 5; i++) {
            FileInputStream adStream = null;
            try {
                openEncryptFile();
                encryptFile.seek(0);
                adStream = new FileInputStream(getAdFilePath());
                int len = Math.min(index.getEncryptVideoLen(), 8 * 1024);
                byte[] buffer = new byte[len];
                int readLen = 0;
                int totalLen = 0;
                while ((readLen = adStream.read(buffer, 0, len)) != -1) {
                    encryptFile.write(buffer, 0, readLen);
                    totalLen += readLen;
                    if (totalLen >= index.getEncryptVideoLen()) {
                        break;
                    }
                    if ((index.getEncryptVideoLen() - totalLen) < len) {
                        len = index.getEncryptVideoLen() - totalLen;
                    }
                }
                index.setAdAddLen(totalLen);
                index.setState(6);
                message = "encrypt_success";
            } catch (Exception e) {
                // Dropping the handle after an error makes openEncryptFile create a fresh one on
                // the next attempt instead of reusing a possibly broken one.
                closeEncryptFile();
                message = LogUtil.stackTraceToString(e);
            } finally {
                CommonUtils.closeQuietly(adStream);
            }

            if ("encrypt_success".equals(message)) {
                break;
            }
            // No pause after the fifth and last attempt.
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"encrypt_success".equals(message)) {
            return buildFailure(111, message);
        }
        // The final result comes from writeIndexFile, so a failed index save reports code 104 even
        // though the ad bytes were written.
        EncryptResult result = writeIndexFile(index);
        return result;
    }

    /**
     * Writes a 256-byte block into the ad temp file itself, 4 bytes past the header length that
     * FileHeaderReader reports. The index's encrypt version is set to 4 first. The index and a
     * 260-byte buffer then go to EngineTool.playJni, and only bytes 4 to 259 of that buffer are
     * written. On success indexAddLen is 256 and the state is 5; after five failures the code is
     * 110.
     */
    public final EncryptResult encryptAdIndex() {
        String message = "Add index to ad fail!";
        int len = 0;
        for (int i = 0; i < 5; i++) {
            RandomAccessFileCompat adFile = null;
            try {
                adFile = new RandomAccessFileCompat(options.appContext, new File(getAdFilePath()), "rw");
                long offset = FileHeaderReader.readHeaderLength(adFile);
                adFile.seek(offset + 4);
                len = 256;
                index.setEncryptVersion(4);
                byte[] buffer = new byte[4 + len];
                EngineTool.playJni(index, buffer);
                adFile.write(buffer, 4, len);
                message = "encrypt_success";
            } catch (Exception e) {
                message = LogUtil.stackTraceToString(e);
            } finally {
                CommonUtils.closeQuietly(adFile);
            }
            if ("encrypt_success".equals(message)) {
                break;
            }
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"encrypt_success".equals(message)) {
            return buildFailure(110, message);
        }
        index.setIndexAddLen(len);
        index.setState(5);
        EncryptResult result = writeIndexFile(index);
        return result;
    }

    /**
     * Writes the header from buildHeader into the output file at encryptVideoLen + videoLen +
     * audioAddLen + thumbnailAddLen. For example, lengths 8192, 1000000, 0 and 30000 put it at
     * 1038192. On success indexAddLen becomes the header length and the state becomes 5; after
     * five failures the code is 110.
     */
    public final EncryptResult encryptIndexPayload() {
        // Built once before the retries, so every attempt writes the same bytes.
        byte[] buffer = buildHeader(index);
        String message = "Add index fail!";
        for (int i = 0; i < 5; i++) {
            try {
                openEncryptFile();
                long offset = index.getEncryptVideoLen() + index.getVideoLen() + index.getAudioAddLen()
                        + index.getThumbnailAddLen();
                encryptFile.seek(offset);
                encryptFile.write(buffer, 0, buffer.length);
                message = "encrypt_success";
            } catch (Exception e) {
                closeEncryptFile();
                message = LogUtil.stackTraceToString(e);
            }
            if ("encrypt_success".equals(message)) {
                break;
            }
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"encrypt_success".equals(message)) {
            return buildFailure(110, message);
        }
        index.setIndexAddLen(buffer.length);
        index.setState(5);
        EncryptResult result = writeIndexFile(index);
        return result;
    }

    /**
     * Performs the same header write as encryptIndexPayload but rebuilds the header on each
     * attempt. It leaves the index lengths and state untouched, writes no index file, and returns
     * nothing, so a final failure is not reported.
     */
    public final void encryptIndexWithRetry() {
        String message;
        for (int i = 0; i < 5; i++) {
            try {
                byte[] buffer = buildHeader(index);
                openEncryptFile();
                long offset = index.getEncryptVideoLen() + index.getVideoLen() + index.getAudioAddLen()
                        + index.getThumbnailAddLen();
                encryptFile.seek(offset);
                encryptFile.write(buffer, 0, buffer.length);
                message = "encrypt_success";
            } catch (Exception e) {
                closeEncryptFile();
                message = LogUtil.stackTraceToString(e);
            }
            if ("encrypt_success".equals(message)) {
                break;
            }
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends the whole thumbnail temp file to the output file at startOffset + encryptVideoLen +
     * audioAddLen, in 8 KB reads with no length cap. The byte count becomes thumbnailAddLen and
     * the state becomes 4; after five failures the code is 108.
     */
    public final EncryptResult encryptThumbnail() {
        //encrypt thumbnail file
        String message = "Add thumbnail file fail!";
        for (int i = 0; i < 5; i++) {
            FileInputStream thumbStream = null;
            try {
                openEncryptFile();
                encryptFile
                        .seek(options.startOffset + index.getEncryptVideoLen()
                                + index.getAudioAddLen());
                thumbStream = new FileInputStream(getThumbnailFilePath());
                byte[] buffer = new byte[8 * 1024];
                int len = 0;
                int totalLen = 0;
                while ((len = thumbStream.read(buffer, 0, buffer.length)) != -1) {
                    encryptFile.write(buffer, 0, len);
                    totalLen += len;
                }
                index.setThumbnailAddLen(totalLen);
                index.setState(4);
                message = "encrypt_success";
            } catch (Exception e) {
                closeEncryptFile();
                message = LogUtil.stackTraceToString(e);
            } finally {
                CommonUtils.closeQuietly(thumbStream);
            }

            if ("encrypt_success".equals(message)) {
                break;
            }
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"encrypt_success".equals(message)) {
            return buildFailure(108, message);
        }
        EncryptResult result = writeIndexFile(index);
        return result;
    }

    /**
     * Chooses the layout from getEncryptVersion, which reads the options, not the index: 1 gives
     * HeaderFormatV1, 2 HeaderFormatV2, 3 FullHeaderEncoder, 4 ShortHeaderEncoder. A null index
     * returns null.
     */
    public final byte[] buildHeader(EncryptIndex index) {
        if (index == null) {
            return null;
        }
        Object builder = null;
        int ev = getEncryptVersion();
        if (1 == ev) {
            builder = new HeaderFormatV1();
        } else if (2 == ev) {
            builder = new HeaderFormatV2();
        } else if (3 == ev) {
            builder = new FullHeaderEncoder();
        } else if (4 == ev) {
            builder = new ShortHeaderEncoder();
        }
        if (builder instanceof HeaderEncoder) {
            return ((HeaderEncoder) builder).encode(index);
        }
        return null;
    }

    public final void closeEncryptFile() {
        CommonUtils.closeQuietly(encryptFile);
        encryptFile = null;
    }

    /**
     * The non-short-circuit & makes all three deletions run even when one fails; the result is
     * true only if all three files were deleted.
     */
    public boolean deleteTempFiles() {
        return new File(getAdFilePath()).delete()
                & new File(getThumbnailFilePath()).delete()
                & new File(getIndexFilePath()).delete();
    }

    /**
     * Judges by the message, not the code; a null result throws NullPointerException.
     */
    public final boolean isSuccess(EncryptResult result) {
        return "encrypt_success".equals(result.message);
    }

    public final String getAdFilePath() {
        return options.basePath + ".encrypt_ad";
    }

    /**
     * Also used for success: writeIndexFile returns code 0 through it. The result carries whatever
     * the index field holds at call time.
     */
    public final EncryptResult buildFailure(int defaultCode, String defaultMsg) {
        return new EncryptResult(defaultCode, defaultMsg, index);
    }

    /**
     * Values outside 1 to 4 fall back to 3; for example 0 or 7 gives 3, while 4 stays 4.
     */
    public final int getEncryptVersion() {
        int version = options.encryptVersion;
        if (version < 1 || version > 4) {
            version = 3;
        }
        return version;
    }

    public final String getIndexFilePath() {
        return options.basePath + ".encrypt_index";
    }

    public final String getThumbnailFilePath() {
        return options.basePath + ".encrypt_thumb";
    }

    /**
     * Reuses an open handle, so offsets from earlier stages apply to the same open file.
     */
    public final void openEncryptFile() {
        if (encryptFile == null) {
            encryptFile = new RandomAccessFileCompat(options.appContext, new File(options.encryptPath), "rw");
        }
    }

    /**
     * Acts only when the version is 4, the one value at or above 4 after clamping. It reads the ad
     * file's header length and treats -1 as not an ad file and any other negative value as a
     * version mismatch. It then reads 4 bytes at that offset, storing byte 2 as the index type and
     * byte 3 as its key. Below version 4 it does nothing. Errors reach the caller, and the ad file
     * is closed either way.
     */
    public final void readEncryptHeader() throws IOException {
        RandomAccessFileCompat encryptAd = null;
        if (getEncryptVersion() >= 4) {
            try {
                encryptAd = new RandomAccessFileCompat(options.appContext, new File(getAdFilePath()), "rw");
                long offset = FileHeaderReader.readHeaderLength(encryptAd);
                if (offset == -1) {
                    throw new IOException("Not a AD file!");
                }
                if (offset < 0) {
                    throw new IOException("AD don't match with encrypt version!");
                }
                encryptAd.seek(offset);
                byte[] buffer = new byte[4];
                encryptAd.read(buffer, 0, 4);
                index.setType(buffer[2]);
                index.setKey(buffer[3]);
            } finally {
                CommonUtils.closeQuietly(encryptAd);
            }
        }
    }

    /**
     * Serializes the index with Java object serialization into the index temp file, rewriting it
     * from the start on each attempt. writeObject throws if the index is not Serializable, which
     * after five tries ends as code 104 with the stack trace; success gives code 0.
     */
    public final EncryptResult writeIndexFile(EncryptIndex index) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String message = "encrypt_success";
        for (int i = 0; i < 5; i++) {
            try {
                String path = getIndexFilePath();
                fos = new FileOutputStream(path);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(index);
                oos.flush();
                message = "encrypt_success";
            } catch (Exception e) {
                message = LogUtil.stackTraceToString(e);
            } finally {
                CommonUtils.closeQuietly(fos);
                CommonUtils.closeQuietly(oos);
            }
            if ("encrypt_success".equals(message)) {
                break;
            }
            if (i < 4) {
                try {
                    Thread.sleep(10l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!"encrypt_success".equals(message)) {
            return buildFailure(104, message);
        }
        return buildFailure(0, message);
    }
}
