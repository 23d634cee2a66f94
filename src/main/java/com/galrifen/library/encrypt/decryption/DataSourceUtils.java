/*
 * Static helpers for opening content uris, checking files for a 12-byte marker, and building an
 * EncryptIndex. The marker checks look at the last 12 bytes of a leading ftyp box, then at the
 * last 12 bytes of the file, and return true only when matchesMarker accepts the text. The index
 * parsers let IndexReader produce an EncryptMarker; when that marker is an IndexParser, it reads
 * the index from the same source. Every check and parser retries only after an exception, sleeping
 * 1 ms on the main thread and 10 ms elsewhere, and reports failure as false or null rather than
 * throwing.
 */
package com.galrifen.library.encrypt.decryption;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptMarker;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.EncryptFileAccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class DataSourceUtils {

    /**
     * Closes a non-null descriptor; an IOException is printed, not thrown.
     */
    public static void closeQuietly(AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of throwing in these cases: a null path or context, an Activity that is
     * finishing or destroyed, or any exception while parsing or opening. A non-null result must be
     * closed by the caller.
     */
    public static AssetFileDescriptor openAssetDescriptor(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }

        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        }
        try {
            Uri uri = Uri.parse(path);
            return context.getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads from the stream's current position, which must be the file start for the header check,
     * and needs a FileInputStream for its channel. Any other stream type throws ClassCastException
     * and uses up all five tries. Returns false for files under 12 bytes, a short header, or a
     * first box type other than ftyp.
     */
    public static boolean isMp4Stream(InputStream inputStream) {
        byte[] buf_key = null;
        boolean isMp4 = false;
        int reCount = 0;
        // At most five tries. A try that ends without an exception, whether by break or by falling
        // through, ends the loop.
        while (reCount < 5) {
            boolean hasException = false;
            try {
                long mp4FileLen = 0;
                FileChannel fc = ((FileInputStream) inputStream).getChannel();
                if (fc != null) {
                    mp4FileLen = fc.size();
                }

                if (mp4FileLen < 12) {
                    break;
                }

                byte[] realBuf = new byte[4];
                if (inputStream.read(realBuf) != 4) {
                    break;
                }
                int boxSize = CommonUtils.readIntFromBytes(realBuf);
                if (inputStream.read(realBuf) != 4) {
                    break;
                }
                int boxType = CommonUtils.readIntFromBytes(realBuf);
                // "ftyp"
                if (boxType != 0x66747970) {
                    break;
                }

                buf_key = new byte[12];
                // Eight header bytes are already consumed, so skipping boxContentLen - 8 and
                // reading 12 ends exactly at boxSize. For boxSize 32, 12 bytes are skipped and
                // bytes 20 to 31 are read; boxes of 20 bytes or fewer skip this check.
                long boxContentLen = boxSize - 12;
                if (boxContentLen > 8) {
                    inputStream.skip(boxContentLen - 8);
                    if (inputStream.read(buf_key) != 12) {
                        break;
                    }
                    String indexCode = CommonUtils.bytesToUtf8(buf_key, 0, 12);
                    if (matchesMarker(indexCode)) {
                        isMp4 = true;
                        break;
                    }
                }

                // A FileInputStream's channel shares the stream's position, so this skip lands 12
                // bytes before the end and the read takes the file's last 12 bytes.
                long fallbackSkip = mp4FileLen - 12 - fc.position();
                long skipLen = inputStream.skip(fallbackSkip);
                if (skipLen == fallbackSkip && inputStream.read(buf_key) == 12) {
                    String indexCode = CommonUtils.bytesToUtf8(buf_key, 0, 12);
                    if (matchesMarker(indexCode)) {
                        isMp4 = true;
                    }
                }

            } catch (Exception e) {
                hasException = true;
                e.printStackTrace();
            }

            if (!hasException) {
                break;
            }
            // No sleep after the fifth try, since the loop ends anyway.
            if (reCount < 4) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            reCount++;
        }
        return isMp4;
    }

    /**
     * Runs the same two checks as isMp4Stream on a RandomAccessFile, which must start at offset 0.
     * Here seeks are absolute, so no skip is computed against the current pointer.
     */
    public static boolean isMp4File(RandomAccessFile file) {
        byte[] buf_key = null;
        boolean isMp4 = false;
        int reCount = 0;
        while (reCount < 5) {
            boolean hasException = false;
            try {
                long mp4FileLen = file.length();
                if (mp4FileLen < 12) {
                    break;
                }

                byte[] realBuf = new byte[4];
                file.read(realBuf);
                int boxSize = CommonUtils.readIntFromBytes(realBuf);
                file.read(realBuf);
                int boxType = CommonUtils.readIntFromBytes(realBuf);
                // "ftyp"
                if (boxType != 0x66747970) {
                    break;
                }

                buf_key = new byte[12];
                long boxContentLen = boxSize - 12;
                if (boxContentLen > 8) {
                    // Seeking to boxSize - 12 reads the box's last 12 bytes; for boxSize 32 that
                    // is bytes 20 to 31, the same range isMp4Stream reads.
                    file.seek(boxContentLen);
                    file.read(buf_key);
                    String indexCode = CommonUtils.bytesToUtf8(buf_key, 0, 12);
                    if (matchesMarker(indexCode)) {
                        isMp4 = true;
                        break;
                    }
                }

                // Falls back to the file's last 12 bytes when the box check did not match or was
                // skipped.
                file.seek(mp4FileLen - 12);
                file.read(buf_key);
                String indexCode = CommonUtils.bytesToUtf8(buf_key, 0, 12);
                if (matchesMarker(indexCode)) {
                    isMp4 = true;
                }
            } catch (Exception e) {
                hasException = true;
                e.printStackTrace();
            }

            if (!hasException) {
                break;
            }
            if (reCount < 4) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            reCount++;
        }
        return isMp4;
    }

    /**
     * Exact, case-sensitive comparison against three fixed values; null never matches, because
     * equals is called on the constants.
     */
    public static boolean matchesMarker(String str) {
        boolean result = "56d3fbd2a209".equals(str)
                || "we31to41get0".equals(str) || com.redefine.stringprog.ext.a.a("OFNP!FODSZQU").equals(str);
        return result;
    }

    /**
     * Returns false, without parsing, when c.isNullOrEmpty is true for the path. Otherwise only the exact
     * lowercase scheme "content" counts.
     */
    public static boolean isContentUri(String path) {
        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(path)) {
            return false;
        }
        Uri uri = Uri.parse(path);
        return uri != null && uri.getScheme() != null && "content".equals(uri.getScheme());
    }

    /**
     * Up to three tries, repeated only after an exception. A marker that is not an IndexParser,
     * including null, ends the loop and returns null. An ErrorIndexProvider marker yields its
     * error index rather than null.
     */
    public static EncryptIndex parseIndexFromSource(EncryptedStream source) {
        if (source == null) {
            return null;
        }

        EncryptMarker marker;
        boolean hasException = false;
        for (int reCount = 0; reCount < 3; reCount++) {
            hasException = false;
            try {
                marker = new IndexReader(source).parse();
                if (marker instanceof IndexParser) {
                    return ((IndexParser) marker).parseFile(source);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasException = true;
            }

            if (!hasException) {
                break;
            }
            if (reCount < 2) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * Follows the same retry and marker rules as parseIndexFromSource, handing the stream to
     * parseStream.
     */
    public static EncryptIndex parseIndexFromStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        EncryptMarker marker;
        boolean hasException = false;
        for (int reCount = 0; reCount < 3; reCount++) {
            hasException = false;
            try {
                marker = new IndexReader(inputStream).parse();
                if (marker instanceof IndexParser) {
                    return ((IndexParser) marker).parseStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasException = true;
            }
            if (!hasException) {
                break;
            }
            if (reCount < 2) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Wraps the file in EncryptFileAccess so it goes through the EncryptedStream path.
     */
    public static EncryptIndex parseIndexFromFile(RandomAccessFile file) {
        return parseIndexFromSource(new EncryptFileAccess(file));
    }
}
