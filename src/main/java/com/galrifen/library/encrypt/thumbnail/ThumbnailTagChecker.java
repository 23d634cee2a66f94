/*
 * Tells whether a file ends with a fixed 12-character tag by reading its last 12 bytes as UTF-8;
 * an IOException is logged and reported as false.
 */
package com.galrifen.library.encrypt.thumbnail;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.extfile.RandomAccessFileCompat;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.IOException;

/**
 * 缩略图标识检测
 */
public class ThumbnailTagChecker {

    public static final String TAG = "a";

    public static boolean hasThumbnailTag(RandomAccessFileCompat file) {
        try {
            file.seek(file.length() - 12);
            byte[] bytes = new byte[12];
            file.read(bytes, 0, 12);
            String str = CommonUtils.bytesToUtf8(bytes, 0, 12);
            // Calling equals on the literal returns false rather than throwing if bytesToUtf8
            // gives null.
            return "8t654fa4d3c8".equals(str);
        } catch (IOException e) {
            LogUtil.logError(TAG, "get thumbnail tag err=" + e.toString());
        }
        return false;
    }

}
