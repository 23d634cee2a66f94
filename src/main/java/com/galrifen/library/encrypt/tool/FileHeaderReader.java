package com.galrifen.library.encrypt.tool;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.extfile.RandomAccessFileCompat;

import java.io.IOException;

/**
 * Reads where the 272-byte encrypt header at the end of the ad file's ftyp atom starts.
 */
public class FileHeaderReader {

    /**
     * -1 when the file does not start with an ftyp atom; negative when the atom is too short.
     */
    public static long readHeaderLength(RandomAccessFileCompat file) throws IOException {
        byte[] lenBytes = new byte[8];
        file.seek(0);
        if (file.read(lenBytes, 0, 8) < 8 || !"ftyp".equals(CommonUtils.bytesToUtf8(lenBytes, 4, 4))) {
            return -1;
        }
        return CommonUtils.readIntFromBytes(lenBytes) - 272;
    }
}
