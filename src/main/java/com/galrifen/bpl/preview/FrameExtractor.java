/*
 * Opens a media file both as a RandomAccessFile and through a MediaExtractor, then selects its
 * first video track for PreviewHandler's decoder to read. Encrypted files go through an
 * EncryptedMediaDataSource over the open file when possible, otherwise through the given
 * dataSource string. Failures are logged, not thrown, so file and extractor may be null or
 * unconfigured afterwards.
 */
package com.galrifen.bpl.preview;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.EncryptedMediaDataSource;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FrameExtractor {
    private static final String TAG = "QT_FrameExtractor";
    public MediaExtractor extractor;
    /**
     * Null when the path cannot be opened; PreviewHandler's input loop then feeds no samples, as
     * it requires this file.
     */
    public RandomAccessFile file;
    public byte[] buffer;
    public EncryptIndex encryptIndex;
    public static final byte[] NAL_START_CODE = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01
    };

    public FrameExtractor(String uriPath, boolean isEncrypted, EncryptIndex encryptIndex, String dataSource) {
        if (uriPath == null || uriPath.isEmpty()) {
            return;
        }

        this.encryptIndex = encryptIndex;
        try {
            file = new RandomAccessFile(uriPath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // On OutOfMemoryError the constructor returns before any MediaExtractor exists.
            buffer = new byte[1024 * 128];
        } catch (OutOfMemoryError oom) {
            MediaLog.error(TAG, "malloc memory error=" + oom.toString());
            return;
        }
        MediaLog.debug(TAG, "initMediaExtractor uriPath=" + uriPath);
        try {
            extractor = new MediaExtractor();
            if (isEncrypted) {
                // setDataSource(MediaDataSource) exists only from API 23, hence the M check; the
                // index and the open file are needed too, and the brand check forces the other
                // path.
                if (this.encryptIndex != null && !needsVivoWorkaround() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && file != null) {
                    MediaLog.debug(TAG, "encrypted video, use decryptMediaSource...");
                    EncryptedMediaDataSource encryptedMediaDataSource = new EncryptedMediaDataSource(this.encryptIndex, file);
                    extractor.setDataSource(encryptedMediaDataSource);
                } else {
                    MediaLog.debug(TAG, "encrypted video, use localHttpProxy...");
                    extractor.setDataSource(dataSource);
                }
            } else {
                MediaLog.debug(TAG, "normal video, use normal path...");
                extractor.setDataSource(uriPath);
            }

            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first video track is selected; with none, readSampleData returns -1.
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
        } catch (Exception e) {
            MediaLog.error(TAG, "mediaExtractor setDataSource error=" + e.toString());
        }
    }

    /**
     * True when the lowercased Build.BRAND contains the checked name and the SDK is M through
     * N_MR1 (API 23 to 25); a null or empty brand gives false.
     */
    public static boolean needsVivoWorkaround() {
        String brand = Build.BRAND;
        brand = !TextUtils.isEmpty(brand) ? brand.toLowerCase() : "";
        return brand.contains("vivo") && Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }
}
